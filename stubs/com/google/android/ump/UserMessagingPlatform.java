// Stand-in for Google's User Messaging Platform consent SDK
// (com.google.android.ump:user-messaging-platform, not served by any registry). Without a network
// no consent information or form can be fetched: updates and form loads fail with
// FormError.ErrorCode.INTERNET_ERROR, and the consent status stays UNKNOWN.
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static final Handler mainThread = new Handler(Looper.getMainLooper());
    private static OfflineConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new OfflineConsentInformation();
        }
        return consentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
            OnConsentFormLoadFailureListener failureListener) {
        mainThread.post(() -> failureListener.onConsentFormLoadFailure(
                new FormError(FormError.ErrorCode.INTERNET_ERROR, "No consent form: the network is unavailable.")));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private static final class OfflineConsentInformation implements ConsentInformation {
        @Override
        public int getConsentStatus() {
            return ConsentStatus.UNKNOWN;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
        }

        @Override
        public void requestConsentInfoUpdate(android.app.Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
            mainThread.post(() -> failureListener.onConsentInfoUpdateFailure(
                    new FormError(FormError.ErrorCode.INTERNET_ERROR, "Consent information could not be updated: the network is unavailable.")));
        }

        /** Forgets the stored consent; nothing was ever stored. */
        @Override
        public void reset() {
        }
    }
}
