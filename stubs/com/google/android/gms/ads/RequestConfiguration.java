// Stand-in for the Google Mobile Ads API (com.google.android.gms:play-services-ads-api, not
// served; play-services-ads 25.5.0 holds only the SDK internals).
// Settings that apply to every ad request.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the child-directed tag, content rating and test device IDs, copying the ID list at build;
 * unlike the SDK class it has no getters, so only toBuilder reads them back.
 */
public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    private final int tagForChildDirectedTreatment;
    private final String maxAdContentRating;
    private final List<String> testDeviceIds;

    private RequestConfiguration(Builder builder) {
        tagForChildDirectedTreatment = builder.tagForChildDirectedTreatment;
        maxAdContentRating = builder.maxAdContentRating;
        testDeviceIds = new ArrayList<>(builder.testDeviceIds);
    }

    public Builder toBuilder() {
        return new Builder().setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
                .setMaxAdContentRating(maxAdContentRating).setTestDeviceIds(testDeviceIds);
    }

    public static class Builder {
        private int tagForChildDirectedTreatment = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        private String maxAdContentRating = "";
        private final List<String> testDeviceIds = new ArrayList<>();

        public Builder setTagForChildDirectedTreatment(int tagForChildDirectedTreatment) {
            this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
            return this;
        }

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            this.maxAdContentRating = maxAdContentRating == null ? "" : maxAdContentRating;
            return this;
        }

        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            this.testDeviceIds.clear();
            if (testDeviceIds != null) {
                this.testDeviceIds.addAll(testDeviceIds);
            }
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
