package ads.base;

import android.app.Activity;

import ads.model.Descriptor;
import ads.model.Token;

public abstract class AdFallbackProvider extends AdProvider {

    /** The network's SDK isn't in the app: the request fails, so the waterfall goes on. */
    @Override
    public void loadAd(Activity activity, Descriptor descriptor, AdListener2 listener) {
        if (listener != null) {
            listener.onAdFailed(activity, new Token(getAdUnitId() + " unavailable"));
        }
    }

    @Override
    public void showAd(Activity activity) {
    }
}
