// Stand-in for the Vungle ads SDK (vungle-ads, not served): why an init or ad failed.
package com.vungle.ads;

public class VungleError extends Exception {
    public static final int NETWORK_UNREACHABLE = 10034;

    private final int code;

    public VungleError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
