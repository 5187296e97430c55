/*
 * Maps a source name to at most one Descriptor per call, building it with SourceFactory from the
 * candidate list and appending it to results. Each method checks the name against fixed constants.
 * An exact match builds the descriptor under a fixed name, a prefix match keeps the given name,
 * and any other name adds nothing. The methods differ in the type key they pass: addPrimarySources
 * chooses between the banner and interstitial keys, and the other two use one key each.
 */
package ads2;

import app.base.StringDecoder;

import ads.model.Descriptor;

import java.util.ArrayList;

import sources.SourceFactory;

public class SourceFilters {
    public SourceFilters() {
    }

    /**
     * name must be non-null, since equals and startsWith are called on it directly.
     */
    public static void addPrimarySources(String name, ArrayList<Descriptor> candidates, ArrayList<Descriptor> results) {
        Descriptor descriptor = null;
        if(name.equals(StringDecoder.decode("", ""))) {
            descriptor = SourceFactory.create(AdsManager.bannerTypeKey, StringDecoder.decode("", ""), candidates);

        } else if(name.equals(StringDecoder.decode("", ""))) {
            descriptor = SourceFactory.create(AdsManager.bannerTypeKey, StringDecoder.decode("", ""), candidates);

        } else if(name.equals(StringDecoder.decode("", ""))) {
            descriptor = SourceFactory.create(AdsManager.bannerTypeKey, StringDecoder.decode("", ""), candidates);

        } else if(name.equals(StringDecoder.decode("", ""))) {
            descriptor = SourceFactory.create(AdsManager.interstitialTypeKey, StringDecoder.decode("", ""), candidates);

        } else if(name.equals(StringDecoder.decode("", ""))) {
            descriptor = SourceFactory.create(AdsManager.interstitialTypeKey, StringDecoder.decode("", ""), candidates);

        } else if(name.equals(StringDecoder.decode("", ""))) {
            descriptor = SourceFactory.create(AdsManager.interstitialTypeKey, StringDecoder.decode("", ""), candidates);

        } else if(!(name.startsWith(StringDecoder.decode("", ""))) && !(name.startsWith(StringDecoder.decode("", "")))) {
            // Reached only when the name starts with neither of the two prefixes tested above; one
            // of two further prefixes then selects the banner key, and any other name adds
            // nothing.
            if(name.startsWith(StringDecoder.decode("", "")) || name.startsWith(StringDecoder.decode("", ""))) {
                descriptor = SourceFactory.create(AdsManager.bannerTypeKey, name, candidates);
            }

        } else {
            // Here the name starts with one of the two earlier prefixes, so it keeps its own name
            // under the interstitial key.
            descriptor = SourceFactory.create(AdsManager.interstitialTypeKey, name, candidates);
        }

        // A null descriptor is skipped, so an unmatched name leaves results unchanged.
        if(descriptor != null) {
            results.add(descriptor);
        }
    }

    /**
     * Same matching pattern as addPrimarySources, but every match uses the reward type key; a name
     * matching no constant or prefix adds nothing.
     */
    public static void addSecondarySources(String name, ArrayList<Descriptor> candidates, ArrayList<Descriptor> results) {
        Descriptor descriptor = null;
        if(name.equals(StringDecoder.decode("", ""))) {
            descriptor = SourceFactory.create(AdsManager.rewardTypeKey, StringDecoder.decode("", ""), candidates);

        } else if(name.equals(StringDecoder.decode("", ""))) {
            descriptor = SourceFactory.create(AdsManager.rewardTypeKey, StringDecoder.decode("", ""), candidates);

        } else if(name.equals(StringDecoder.decode("", ""))) {
            descriptor = SourceFactory.create(AdsManager.rewardTypeKey, StringDecoder.decode("", ""), candidates);

        } else if(name.startsWith(StringDecoder.decode("", "")) || name.startsWith(StringDecoder.decode("", ""))) {
            descriptor = SourceFactory.create(AdsManager.rewardTypeKey, name, candidates);
        }

        if(descriptor != null) {
            results.add(descriptor);
        }
    }

    /**
     * Same pattern again, with every match using AdsManager.otherTypeKey.
     */
    public static void addTertiarySources(String name, ArrayList<Descriptor> candidates, ArrayList<Descriptor> results) {
        Descriptor descriptor = null;
        if(name.equals(StringDecoder.decode("", ""))) {
            descriptor = SourceFactory.create(AdsManager.otherTypeKey, StringDecoder.decode("", ""), candidates);

        } else if(name.equals(StringDecoder.decode("", ""))) {
            descriptor = SourceFactory.create(AdsManager.otherTypeKey, StringDecoder.decode("", ""), candidates);

        } else if(name.equals(StringDecoder.decode("", ""))) {
            descriptor = SourceFactory.create(AdsManager.otherTypeKey, StringDecoder.decode("", ""), candidates);

        } else if(name.startsWith(StringDecoder.decode("", "")) || name.startsWith(StringDecoder.decode("", ""))) {
            descriptor = SourceFactory.create(AdsManager.otherTypeKey, name, candidates);
        }

        if(descriptor != null) {
            results.add(descriptor);
        }
    }
}
