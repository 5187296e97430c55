package toast;

import android.content.Context;
import android.widget.Toast;

/** Makes the empty toasts that ToastHelper and the rating dialog fill with their own views. */
public class ToastFactory {

    public static Toast create(Context context) {
        return new Toast(context);
    }
}
