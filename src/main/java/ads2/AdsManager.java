/*
 * Holds process-wide Google Mobile Ads state that the ad providers share. It registers provider
 * classes, runs MobileAds initialization and fans its one result out to queued callbacks, and logs
 * paid-revenue events. initialize either answers a callback at once or queues it; the first queued
 * call starts MobileAds.initialize. Its completion listener, or a thrown error, then delivers one
 * result to every queued callback and empties the queue. The initialized flag also decides whether
 * setMuted reaches the SDK.
 */
package ads2;

import app.base.StringDecoder;

import ads.util.SdkInitializer;
import prefs.PrefsReader;
import ads.base.AdRegistry;
import ads.tracking.CrashReporter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdsManager {
	public static final String eventNameAdImpression = StringDecoder.decode("", "");
	public static final String eventNameAdPaid = StringDecoder.decode("", "");

	public static final String paramAdUnit = StringDecoder.decode("", "");
	public static final String paramAdFormat = StringDecoder.decode("", "");
	public static final String paramNetwork = StringDecoder.decode("", "");
    /**
     * Each of the six provider classes is registered with AdRegistry when this class is first
     * loaded, and each key holds the value register returns for that class.
     */
    public static final String bannerTypeKey = AdRegistry.register(AdmobBannerAd.class, AdmobBannerAd::new);
	public static final String interstitialTypeKey = AdRegistry.register(NativeAdLoader.class, NativeAdLoader::new);
	public static final String nativeTypeKey = AdRegistry.register(NativeAdSettings.class, NativeAdSettings::new);
	public static final String rewardTypeKey = AdRegistry.register(AdMobInterstitial.class, AdMobInterstitial::new);
	public static final String appOpenTypeKey = AdRegistry.register(InterstitialAdProvider.class, InterstitialAdProvider::new);
	public static final String otherTypeKey = AdRegistry.register(AppOpenAdProvider.class, AppOpenAdProvider::new);

    //flags
	private static boolean initializing = false;
	/**
	 * initializing is true from the start of MobileAds.initialize until it completes or throws;
	 * initialized becomes true only on completion and is never reset here.
	 */
	private static boolean initialized = false;

    //pending callbacks, notified once initialized
	private static ArrayList<LoadCallback> pendingCallbacks = new ArrayList<>();

	/**
	 * Keeps at most five waiting callbacks. When five are already queued, the oldest is told false
	 * and dropped before the new one is added, so a sixth request evicts the first. A null
	 * callback is queued as well and skipped by notifyCallbacks.
	 */
	private static synchronized void enqueueCallback(Context ctx,LoadCallback callback){
		if (pendingCallbacks != null) {
			if (pendingCallbacks.size() >= 5) {
				//there is too much pending requests
				//notify fail for oldest and clear it
				pendingCallbacks.get(0).onComplete(false);
				pendingCallbacks.remove(0);
			}
			pendingCallbacks.add(callback);
		}
	}

    /**
     * Queues the callback for SDK initialization.
     */
	public static void initialize(final Context ctx, boolean respectRegion, final LoadCallback callback) {
		// Answers at once when the SDK is already initialized, or when respectRegion is set and
		// the region is not restricted. With a null callback this shortcut is skipped and the code
		// below runs instead.
		if (((respectRegion && !SdkInitializer.isRegionRestricted(ctx)) || initialized) && callback != null) {
			callback.onComplete(true);
			return;
		}

		// Only a caller arriving while no initialization is running starts MobileAds.initialize;
		// callers arriving during a run are queued and answered by its completion.
		if (!initializing) {
			initializing = true;
			enqueueCallback(ctx,callback);

			try {

				MobileAds.initialize(ctx, new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(InitializationStatus status) {
						// The flags change before callbacks are notified, so a callback that calls
						// initialize again takes the immediate path instead of being queued.
						initializing = false;
						initialized = true;
						notifyCallbacks(ctx, true);
					}
				});

			} catch (Throwable e) {
				// If initialize throws synchronously, initializing is cleared so that a later call
				// can retry, and every queued callback receives false.
				e.printStackTrace();
				initializing = false;

				notifyCallbacks(ctx, false);
			}

		} else {
			enqueueCallback(ctx, callback);
		}
	}


	/**
	 * Returns true only when format equals a key of registeredFormats. A null map, no match, or a
	 * throwable during the scan (which is logged) gives false, and a null format simply never
	 * matches.
	 */
	static boolean isFormatRegistered(Context context, String format) {
		try {
			if (registeredFormats != null) {
				for (String availableFormat : registeredFormats.keySet()) {
					if (availableFormat.equals(format)) {
						//it is already registered format, yes it is supported
						return true;
					}
				}
			}
		} catch (Throwable e) {
			CrashReporter.getInstance().logException(context, e);
		}
		return false;
	}

	private static HashMap<String, AdFormat> registeredFormats;

	/**
	 * Gives the same result to every queued callback in queue order, then empties the queue. A
	 * throwable from one callback ends the loop before clear and is only printed.
	 */
	private static synchronized void notifyCallbacks(Context ctx, boolean result) {
		// finish all pending requests
		try {
			if (pendingCallbacks != null) {
				for (LoadCallback callback : pendingCallbacks) {
					if (callback != null) {
						callback.onComplete(result);
					}
				}
				pendingCallbacks.clear();
			}
		} catch (Throwable ee) {
			ee.printStackTrace();
		}
	}
	/**
	 * -1 means not yet read. The first logPaidEvent call caches it process-wide, so that call's
	 * placementId decides the mode for all later calls; only mode 0 logs anything.
	 */
	private static int paidEventMode = -1;
	/**
	 * Throwables from preference reads, Firebase or the other reporters are printed and swallowed,
	 * so paid-event logging never fails the caller.
	 */
	public static void logPaidEvent(Context ctx, AdValue value, String adUnitId, String source, String format,String placementId) {
		try {
			if (paidEventMode == -1) {

				//read from the placement settings when a placement id is given
				if (TextUtils.isEmpty(placementId))
					paidEventMode = PrefsReader.getInt(ctx,StringDecoder.decode("", ""),0);
				else paidEventMode = PrefsReader.getPlacementInt(ctx, placementId, StringDecoder.decode("", ""), 0);
			}
			if (paidEventMode == 0){
				Bundle bundle = new Bundle();
				// Micros are converted to whole currency units: 2,500,000 micros becomes 2.5.
				bundle.putDouble(StringDecoder.decode("", ""), value.getValueMicros() / 1000000d);
				bundle.putString(StringDecoder.decode("", ""),StringDecoder.decode("", ""));
				bundle.putString(StringDecoder.decode("", ""), adUnitId);
				bundle.putString(StringDecoder.decode("", ""),format);
				bundle.putString(StringDecoder.decode("", ""), String.valueOf(value.getPrecisionType()));
				bundle.putString(StringDecoder.decode("", ""), source);
				FirebaseAnalytics.getInstance(ctx).logEvent(StringDecoder.decode("", ""), bundle);

				// The same bundle is logged under a second event name only while
				// SdkInitializer.enabled is set, and it is then passed on to the revenue and
				// session reporters.
				if (SdkInitializer.enabled) {
					FirebaseAnalytics.getInstance(ctx).logEvent(StringDecoder.decode("", ""), bundle);
				}
				AnalyticsReporter.logRevenue(ctx, bundle);
				SdkInitializer.checkSession(ctx, bundle);
			}
		} catch (Throwable r) {
			r.printStackTrace();
		}
	}

	/**
	 * Every request is logged, but it reaches MobileAds only after initialization has completed;
	 * calls made earlier do not affect the SDK.
	 */
	public static void setMuted(Context ctx, boolean muted) {
		try {
			CrashReporter.getInstance().logMessage(ctx, StringDecoder.decode("", "") + muted);
			if (initialized) MobileAds.setAppMuted(muted);
		} catch (Throwable e) {

			e.printStackTrace();
		}
	}

	/**
	 * Starts from the current global configuration, so settings not touched here are kept. It
	 * marks requests as child-directed, sets a maximum content rating, replaces the test device
	 * ids with an empty list, and installs the result.
	 */
	public static void applyRequestConfiguration() {
		RequestConfiguration configuration = MobileAds.getRequestConfiguration();
		RequestConfiguration.Builder configurationBuilder = configuration.toBuilder();
		configurationBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
		configurationBuilder.setMaxAdContentRating(StringDecoder.decode("", ""));
		List<String> testDevices = new ArrayList<>();
		configurationBuilder.setTestDeviceIds(testDevices);
		MobileAds.setRequestConfiguration(configurationBuilder.build());
	}
}
