/*
 * Base for ad network providers: subclasses supply the unit id, loading and showing, and report
 * results through AdListener2. Each log method forwards one event for getAdUnitId() to the
 * AdEventLogger singleton. Each is gated by its own allowance check, so impressions, clicks,
 * requests, failures and closes can be enabled separately.
 */
package ads.base;

import app.base.StringDecoder;

import ads.model.AdInfo;
import ads.model.Descriptor;
import ads.model.Token;

import ads.support.AdEventLogger;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

public abstract class AdProvider {
    public Object lock = new Object();

    public abstract String getAdUnitId();

    public abstract void loadAd(Activity activity, Descriptor descriptor, AdListener2 listener);

    /**
     * A null context skips logging entirely, as in every log method below.
     */
    public void logImpression(Context context) {
        if (context != null && AdEventLogger.getInstance().isImpressionAllowed(context)) {
            AdEventLogger.getInstance().logEvent(context, getAdUnitId(), StringDecoder.decode("", ""));
        }
    }

    /**
     * Unlike the others, this sends adValue along through logEventWithValue.
     */
    public void logClick(Context context, String adValue) {
        if (context != null && AdEventLogger.getInstance().isClickAllowed(context)) {
            AdEventLogger.getInstance().logEventWithValue(context, getAdUnitId(), StringDecoder.decode("", ""), adValue);
        }
    }

    public void logRequest(Context context) {
        if (context != null && AdEventLogger.getInstance().isRequestAllowed(context)) {
            AdEventLogger.getInstance().logEvent(context, getAdUnitId(), StringDecoder.decode("", ""));
        }
    }

    public void logFailure(Context context) {
        if (context != null && AdEventLogger.getInstance().isFailureAllowed(context)) {
            AdEventLogger.getInstance().logEvent(context, getAdUnitId(), StringDecoder.decode("", ""));
        }
    }

    public void logClosed(Context context) {
        if (context != null && AdEventLogger.getInstance().isClosedAllowed(context)) {
            AdEventLogger.getInstance().logEvent(context, getAdUnitId(), StringDecoder.decode("", ""));
        }
    }

    /**
     * Keeps at most the last five characters. "AdmobAdapter" gives "apter", "Fb" stays "Fb", and
     * null or empty gives "".
     */
    protected String getSuffix(String adapterName) {
        if (!TextUtils.isEmpty(adapterName)) {
            return adapterName.length() < 5 ? adapterName : adapterName.substring(adapterName.length() - 5);
        } else {
            return "";
        }
    }

    public abstract void showAd(Activity activity);

    /**
     * Callbacks a provider invokes during loadAd and showAd. A failure carries a Token, so the
     * waterfall can move to the next provider.
     */
    public interface AdListener2 {
        void onAdLoaded(Context context, AdInfo adinfo);

        void onAdShown(Context context, View adview, AdInfo adInfo);

        void onAdClicked(Context context);

        void onAdClosed(Context context);

        void onAdSkipped(Context context);

        void onAdFailed(Context context, Token token);
    }
}
