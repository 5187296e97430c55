/*
 * Drives the User Messaging Platform consent flow through a lazily created singleton.
 * requestConsent or requestConsentUpdate fetches fresh consent info and classifies it with
 * resolveConsentState. It then checks the result against ConsentOptions and, if allowed and a form
 * is available, loads the form and stores it. showConsentForm must come after that load, or it
 * reports an error. The listener passed to the request is kept in callback and reused by
 * showConsentForm. resolveConsentState combines the UMP status with three strings and an int read
 * from a package-scoped SharedPreferences file.
 */
package consent;

import app.base.StringDecoder;

import ads.tracking.CrashReporter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {

  static final String logTag = StringDecoder.decode("", "");

  private static final String prefsSuffix = StringDecoder.decode("", "");
  private static final String statusKey = StringDecoder.decode("", "");
  private static final String consentStringKey = StringDecoder.decode("", "");
  private static final String purposesKey = StringDecoder.decode("", "");
  private static final String vendorsKey = StringDecoder.decode("", "");
  /**
   * getInstance creates this lazily and reset clears it, so the next getInstance builds a fresh
   * manager.
   */
  private static ConsentManager instance;
  private ConsentInformation consentInformation;
  private ConsentForm consentForm;
  /**
   * The listener from the latest request. showConsentForm reports only through it, so calling
   * showConsentForm before any request reports nothing.
   */
  private ConsentListener callback;

  private ConsentManager() {}

  /**
   * Maps the three named UMP statuses to log text; any other value, including UNKNOWN, falls to
   * the default.
   */
  public static String statusToString(final int status) {
    return switch (status) {
      case ConsentInformation.ConsentStatus.OBTAINED -> StringDecoder.decode("", "");
      case ConsentInformation.ConsentStatus.REQUIRED -> StringDecoder.decode("", "");
      case ConsentInformation.ConsentStatus.NOT_REQUIRED -> StringDecoder.decode("", "");
      default -> StringDecoder.decode("", "");
    };
  }

  /**
   * A null status is reported as the name of ConsentStatus.a.
   */
  public static String describeState(final ConsentStatus status) {
    return status == null ? ConsentStatus.a.name() : status.name();
  }

  public static ConsentManager getInstance() {
    if (ConsentManager.instance == null) {
      ConsentManager.instance = new ConsentManager();
    }
    return ConsentManager.instance;
  }

  /**
   * A missing key reads as an empty string, which resolveConsentState treats as absent data.
   */
  private static String getStringPref(final SharedPreferences prefs, final String key) {
    return prefs.getString(key, "");
  }

  /**
   * On success the form is stored for showConsentForm before onFormLoaded fires. A load failure or
   * a thrown exception is logged and sent to onError. The listener may be null.
   */
  private void loadConsentForm(final Context context, final ConsentListener listener) {
    try {
      com.google.android.ump.UserMessagingPlatform.loadConsentForm(context,
          new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(final ConsentForm consentForm) {
              ConsentManager.this.consentForm = consentForm;
              if (listener != null) {
                listener.onFormLoaded();
              }
            }
          }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(final FormError formError) {
              var error = StringDecoder.decode("", "");
              if (formError != null) {
                error = StringDecoder.decode("", "")
                    + formError.getMessage();
              }
              CrashReporter.getInstance().logMessage(context, error);
              if (listener != null) {
                listener.onError(error);
              }
            }
          });
    } catch (final Throwable e) {
      CrashReporter.getInstance().logException(context, e);
      if (listener != null) {
        listener.onError(StringDecoder.decode("", "") + e.getMessage());
      }
    }
  }

  /**
   * Clears all state and drops the singleton. A reference to this object that is already held
   * stays usable but empty.
   */
  public void reset() {
    this.consentInformation = null;
    this.consentForm = null;
    this.callback = null;
    ConsentManager.instance = null;
  }

  /**
   * Classification order: UMP UNKNOWN gives a, NOT_REQUIRED gives b, REQUIRED gives c. Only
   * OBTAINED or any other value goes on to the preference checks. Any exception is logged and
   * gives a.
   */
  public ConsentStatus resolveConsentState(Context context) {
    try {
      // Falls back to the given context when it has no application context.
      var appContext = context.getApplicationContext();
      if (appContext == null) {
        appContext = context;
      }
      final ConsentInformation consentInformationFetched =
          UserMessagingPlatform.getConsentInformation(appContext);
      if (consentInformationFetched == null) {
        return ConsentStatus.a;
      }
      final var formStatus = consentInformationFetched.getConsentStatus();
      // The file name is the package name plus a suffix, opened in mode 0, which is private. A
      // missing int status reads as -1.
      final var prefs =
          appContext.getSharedPreferences(appContext.getPackageName() + ConsentManager.prefsSuffix, 0);
      final var tcfStatus = prefs.getInt(ConsentManager.statusKey, -1);
      final var consentString =
          ConsentManager.getStringPref(prefs, ConsentManager.consentStringKey);
      final var purposes = ConsentManager.getStringPref(prefs, ConsentManager.purposesKey);
      final var vendors = ConsentManager.getStringPref(prefs, ConsentManager.vendorsKey);
      var google = StringDecoder.decode("", "");
      // The character at index 754 is taken here only for the log line. A vendors string of 754
      // characters or fewer leaves google at its default.
      if (vendors.length() > 754) {
        google = String.valueOf(vendors.charAt(754));
      }
      CrashReporter.getInstance().logMessage(appContext,
          StringDecoder.decode("", "") + ConsentManager.statusToString(formStatus) + StringDecoder.decode("", "") + tcfStatus
              + StringDecoder.decode("", "") + consentString + StringDecoder.decode("", "") + purposes
              + StringDecoder.decode("", "") + vendors + StringDecoder.decode("", "") + google);


      if (formStatus == ConsentInformation.ConsentStatus.UNKNOWN) {
        return ConsentStatus.a;
      }
      if (formStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
        return ConsentStatus.b;
      }
      if (formStatus == ConsentInformation.ConsentStatus.REQUIRED) {
        return ConsentStatus.c;
      }
      // With OBTAINED status, a stored status of 0 gives b, and status 1 with an empty consent
      // string gives c.
      if (tcfStatus == 0) {
        return ConsentStatus.b;
      }
      // missing TC string
      if (consentString.isEmpty() && tcfStatus == 1) {
        return ConsentStatus.c;
      }
      // Any other incomplete data gives a: a status other than 1, empty purposes, or a vendors
      // string too short to hold index 754.
      if (tcfStatus != 1 || consentString.isEmpty() || purposes.isEmpty()
          || vendors.length() <= 754) {
        return ConsentStatus.a;
      }
      // vendor consent flag at index 754
      final var googleChar = vendors.charAt(754);
      if (googleChar != '0' && googleChar != '1') {
        return ConsentStatus.a;
      }
      final var googleFlag = googleChar == '1';
      var rejectedPurposes = false;
      var acceptedPurposes = false;
      // Every purposes character must be '0' or '1', otherwise the result is a. Examples: "0000"
      // with vendor flag '0' gives d. "1111" with '1' gives f. "1011" with '1', "0000" with '1' or
      // "1111" with '0' give e.
      for (var i = 0; i < purposes.length(); ++i) {
        final var c = purposes.charAt(i);
        if (c == '1') {
          acceptedPurposes = true;
        } else {
          if (c != '0') {
            return ConsentStatus.a;
          }
          rejectedPurposes = true;
        }
      }
      if (!acceptedPurposes && !googleFlag) {
        return ConsentStatus.d;
      }
      if (!rejectedPurposes && googleFlag) {
        return ConsentStatus.f;
      }
      return ConsentStatus.e;
    } catch (final Throwable e) {
      CrashReporter.getInstance().logException(context, e);
      return ConsentStatus.a;
    }
  }

  /**
   * Uses ConsentOptions with the builder's default settings, which allow only c.
   */
  public void requestConsent(final Activity activity, final ConsentListener listener,
      final ConsentDebugSettings settings) {
    this.requestConsentUpdate(activity, listener, settings,
        new ConsentOptions.OptionsBuilder().build());
  }

  /**
   * The listener is stored as callback before anything else, so showConsentForm can report to it
   * even if this request fails. Under-age tagging is always false, and debug settings are applied
   * only when given.
   */
  public void requestConsentUpdate(final Activity activity, final ConsentListener listener,
      final ConsentDebugSettings settings, final ConsentOptions options) {
    final var context = activity.getApplicationContext();
    this.callback = listener;
    try {
      CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", ""));
      final var paramsBuilder =
          new ConsentRequestParameters.Builder();
      paramsBuilder.setTagForUnderAgeOfConsent(false);
      if (settings != null) {
        paramsBuilder.setConsentDebugSettings(settings);
      }
      this.consentInformation =
          com.google.android.ump.UserMessagingPlatform.getConsentInformation(context);
      this.consentInformation.requestConsentInfoUpdate(activity, paramsBuilder.build(),
          new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
              // If reset ran before this callback arrives, consentInformation is null and the
              // update is dropped without notifying the listener.
              if (ConsentManager.this.consentInformation != null) {
                final var state = ConsentManager.this.resolveConsentState(context);
                CrashReporter.getInstance().logMessage(context,
                    StringDecoder.decode("", "") + ConsentManager.statusToString(
                        ConsentManager.this.consentInformation.getConsentStatus())
                        + StringDecoder.decode("", "") + ConsentManager.describeState(state));
                // A state the options reject stops the flow with onError, and no form is loaded.
                if (!options.isAllowed(state)) {
                  if (listener != null) {
                    listener.onError(
                        StringDecoder.decode("", ""));
                  }
                  return;
                }
                CrashReporter.getInstance().logMessage(context,
                    StringDecoder.decode("", "") + ConsentManager.this.consentInformation.isConsentFormAvailable());
                // When no form is available, nothing further is called on the listener.
                if (ConsentManager.this.consentInformation.isConsentFormAvailable()) {
                  ConsentManager.this.loadConsentForm(context, listener);
                }
              }
            }
          }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(final FormError formError) {
              final var message =
                  StringDecoder.decode("", "") + formError.getMessage();
              CrashReporter.getInstance().logMessage(context, message);
              if (listener != null) {
                listener.onError(message);
              }
            }
          });
    } catch (final Throwable e) {
      CrashReporter.getInstance().logException(context, e);
      if (listener != null) {
        listener.onError(StringDecoder.decode("", "") + e.getMessage());
      }
    }
  }

  /**
   * Requires a form stored by an earlier successful load; without one, onError goes to callback.
   * onFormRequested fires before the form is shown.
   */
  public void showConsentForm(final Activity activity) {
    final var context = activity.getApplicationContext();
    try {
      if (this.consentForm == null) {
        if (this.callback != null) {
          this.callback.onError(StringDecoder.decode("", ""));
        }
        return;
      }
      if (this.callback != null) {
        this.callback.onFormRequested();
      }
      this.consentForm.show(activity, new ConsentForm.OnConsentFormDismissedListener() {
        @Override
        public void onConsentFormDismissed(final FormError formError) {
          // A dismissal without error reports the current UMP status to onDismissed. If reset
          // cleared consentInformation in the meantime, a dismissal without error produces no
          // callback at all.
          if (formError == null && ConsentManager.this.consentInformation != null) {
            CrashReporter.getInstance().logMessage(context,
                StringDecoder.decode("", "") + ConsentManager.statusToString(ConsentManager.this.consentInformation.getConsentStatus()));
            if (ConsentManager.this.callback != null) {
              ConsentManager.this.callback
                  .onDismissed(ConsentManager.this.consentInformation.getConsentStatus());
            }
            return;
          }
          if (formError == null) {
            return;
          }
          final var error = StringDecoder.decode("", "") + formError.getMessage();
          CrashReporter.getInstance().logMessage(context, error);
          if (ConsentManager.this.callback != null) {
            ConsentManager.this.callback.onError(error);
          }
        }
      });
    } catch (final Throwable e) {
      CrashReporter.getInstance().logException(context, e);
      if (this.callback != null) {
        this.callback.onError(
            StringDecoder.decode("", "") + e.getMessage());
      }
    }
  }
}
