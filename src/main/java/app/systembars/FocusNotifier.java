package app.systembars;

import app.base.BaseActivity;

/**
 * Hands a screen's window focus changes on: when the window gets its focus back an immersive
 * screen hides its bars again; when it loses it, {@link WindowFocusHelper} checks a moment later
 * and shows the bars if the focus stayed away.
 */
public class FocusNotifier {

    private final FocusListener listener;
    private final WindowFocusHelper helper;

    public FocusNotifier(FocusListener listener, WindowFocusHelper helper) {
        this.listener = listener;
        this.helper = helper;
    }

    public void notifyFocusChanged(BaseActivity activity, boolean hasFocus) {
        helper.dispatchFocusCallback(activity, hasFocus, () -> {
            if (listener.isActive() && listener.isImmersiveMode()) {
                listener.setImmersiveMode(true);
            }
        }, () -> helper.scheduleFocusCheck(activity));
    }
}
