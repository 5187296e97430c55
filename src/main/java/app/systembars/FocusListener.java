package app.systembars;

/**
 * A screen whose immersive mode follows its window focus (see {@link FocusNotifier}).
 */
public interface FocusListener {

    boolean isActive();

    boolean isImmersiveMode();

    void setImmersiveMode(boolean immersive);
}
