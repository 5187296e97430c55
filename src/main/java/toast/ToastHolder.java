package toast;

public final class ToastHolder {
}
