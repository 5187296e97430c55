/*
 * Turns ad lifecycle events plus optional AdConfig settings into Descriptor entries appended to a
 * list the caller owns. Every add method has the same shape. It does nothing unless the event is
 * non-null with a non-empty name. Otherwise it builds a NamedBundle named after the event, copies
 * selected AdConfig values into its Bundle, and appends one Descriptor holding an AdsManager type
 * key, the given adValue and that bundle. AdConfig's prepare, refresh and reset calls run before
 * getValue is read, so the stored value reflects them, and their order differs per method.
 */
package ads2;

import app.base.StringDecoder;

import android.text.TextUtils;

import ads.model.Descriptor;
import ads.model.NamedBundle;

import java.util.ArrayList;

import ads.event.AdEventSource;
import ads.event.AdEventLoad;
import ads.event.AdEventShow;
import ads.event.AdEventClick;
import ads.event.AdEventImpression;
import ads.event.AdEventExtra;
import ads.config.AdConfig;

//广告事件的封装类
public class AdEventBuilder {
    /**
     * Adds at most one entry. Payload must be non-null whenever the event passes the name check,
     * since add is called on it. The count is written only when positive, so a zero or negative
     * count leaves that key out.
     */
    public static void addBannerEntry(ArrayList<Descriptor> payload, AdEventSource loadEvent, String adValue, AdConfig adConfig) {
        if(loadEvent != null && !TextUtils.isEmpty(loadEvent.getName())){
            NamedBundle bundle = new NamedBundle(loadEvent.getName());
            if(adConfig != null){
                // Both calls run before getValue below, so the value copied is the one left after
                // prepare and then refresh.
                adConfig.prepare();
                adConfig.refresh();
                if (adConfig.getCount() > 0) bundle.getBundle().putInt(StringDecoder.decode("", ""), adConfig.getCount());
                // A null or empty value is left out of the bundle rather than stored as an empty
                // string.
                if(adConfig.getValue() != null && !adConfig.getValue().equals(""))
                    bundle.getBundle().putString(StringDecoder.decode("", ""), adConfig.getValue());
            }

            payload.add(new Descriptor(AdsManager.bannerTypeKey, adValue, bundle));
        }
    }

    /**
     * The extra's value is stored whenever an extra is supplied, even if that value is null or
     * empty. The config value is stored only when it is non-empty.
     */
    public static void addInterstitialEntry(ArrayList<Descriptor> payload, AdEventLoad loadEvent, String adValue, AdEventExtra adExtra, AdConfig adConfig) {
        if(loadEvent != null && !TextUtils.isEmpty(loadEvent.getName())){
            NamedBundle bundle = new NamedBundle(loadEvent.getName());
            if(adExtra != null) bundle.getBundle().putString(StringDecoder.decode("", ""), adExtra.getValue());
            if(adConfig != null){
                adConfig.refresh();
                adConfig.prepare();
                if(adConfig.getValue() != null && !adConfig.getValue().equals("")) bundle.getBundle().putString(StringDecoder.decode("", ""), adConfig.getValue());
            }

            payload.add(new Descriptor(AdsManager.rewardTypeKey, adValue, bundle));

        }
    }

    /**
     * Level is read before reset runs, so the bundle keeps the level from before the reset. Value,
     * status and the enabled flag are read afterwards, once reset, refresh and prepare have run.
     */
    public static void addRewardEntry(ArrayList<Descriptor> payload, AdEventShow showEvent, String adValue, AdConfig adConfig) {
        if(showEvent != null && !TextUtils.isEmpty(showEvent.getName())){
            NamedBundle bundle = new NamedBundle(showEvent.getName());
            if(adConfig != null){
                if(adConfig.getLevel() != 0) bundle.getBundle().putInt(StringDecoder.decode("", ""), adConfig.getLevel());
                adConfig.reset();
                adConfig.refresh();
                adConfig.prepare();
                if(adConfig.getValue() != null && !adConfig.getValue().equals(""))
                    bundle.getBundle().putString(StringDecoder.decode("", ""), adConfig.getValue());

                // Status and the enabled flag are written whenever a config exists, unlike the
                // optional keys above.
                bundle.getBundle().putInt(StringDecoder.decode("", ""), mapStatus(adConfig.getStatus()));
                bundle.getBundle().putBoolean(StringDecoder.decode("", ""), adConfig.isEnabled());
            }

            payload.add(new Descriptor(AdsManager.nativeTypeKey, adValue, bundle));
        }
    }

    /**
     * Level and index are each written only when non-zero, and both are read before prepare and
     * refresh. Status goes through mapStatus and is written whenever a config exists.
     */
    public static void addNativeEntry(ArrayList<Descriptor> payload, AdEventShow loadEvent, String adValue, AdConfig adConfig) {
        if(loadEvent != null && !TextUtils.isEmpty(loadEvent.getName())){
            NamedBundle bundle = new NamedBundle(loadEvent.getName());
            if(adConfig != null){
                if(adConfig.getLevel() != 0) bundle.getBundle().putInt(StringDecoder.decode("", ""), adConfig.getLevel());
                if(adConfig.getIndex() != 0) bundle.getBundle().putInt(StringDecoder.decode("", ""), adConfig.getIndex());
                adConfig.prepare();
                adConfig.refresh();
                if(adConfig.getValue() != null && !adConfig.getValue().equals(""))
                    bundle.getBundle().putString(StringDecoder.decode("", ""), adConfig.getValue());

                bundle.getBundle().putInt(StringDecoder.decode("", ""), mapStatus(adConfig.getStatus()));
            }

            payload.add(new Descriptor(AdsManager.interstitialTypeKey, adValue, bundle));
        }
    }

    /**
     * Only the config value is copied here, read after refresh and then prepare.
     */
    public static void addSplashEntry(ArrayList<Descriptor> payload, AdEventClick showEvent, String adValue, AdConfig adConfig) {
        if(showEvent != null && !TextUtils.isEmpty(showEvent.getName())){
            NamedBundle bundle = new NamedBundle(showEvent.getName());
            if(adConfig != null){
                adConfig.refresh();
                adConfig.prepare();
                if(adConfig.getValue() != null && !adConfig.getValue().equals(""))
                    bundle.getBundle().putString(StringDecoder.decode("", ""), adConfig.getValue());
            }

            payload.add(new Descriptor(AdsManager.otherTypeKey, adValue, bundle));

        }
    }

    /**
     * Takes an impression event and calls prepare before refresh. Only the non-empty config value
     * is copied.
     */
    public static void addOpenEntry(ArrayList<Descriptor> payload, AdEventImpression loadEvent, String adValue, AdConfig adConfig) {
        if(loadEvent != null && !TextUtils.isEmpty(loadEvent.getName())){
            NamedBundle bundle = new NamedBundle(loadEvent.getName());
            if(adConfig != null){
                adConfig.prepare();
                adConfig.refresh();
                if(adConfig.getValue() != null && !adConfig.getValue().equals(""))
                    bundle.getBundle().putString(StringDecoder.decode("", ""), adConfig.getValue());
            }

            payload.add(new Descriptor(AdsManager.appOpenTypeKey, adValue, bundle));
        }
    }

    /**
     * Keeps 0, 1, 2 and 3 unchanged and folds every other input into 1. For example, 7 and -1 both
     * become 1, while 3 stays 3.
     */
    private static int mapStatus(int origin){
        switch(origin){
            case 0: return 0;
            case 1: return 1;
            case 2: case 3: return origin;
            default: return 1;
        }
    }
}
