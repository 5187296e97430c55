// Stand-in for the Google Mobile Ads API (com.google.android.gms:play-services-ads-api, not
// served; play-services-ads 25.5.0 holds only the SDK internals).
// Why an ad failed to load or show.
package com.google.android.gms.ads;

public class AdError {
    public static final String UNDEFINED_DOMAIN = "undefined";

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return code + " " + domain + ": " + message;
    }
}
