/*
 * Builds and starts Android intents that open a package page, open or share a file, or share text.
 * Most starts sit in try/catch chains that log a failure and fall back to a different intent, and
 * none returns a result to the caller. File intents expose the file through a FileProvider
 * authority made from the app's package name plus ProviderConfig.authoritySuffix, with a read
 * grant and the grantUriExtra and filePathExtra markers. showInstallDialog sends a file straight
 * to an enabled target package and otherwise shows a dialog whose buttons call openPackageUri or
 * open the file. isPackageEnabled decides which branch both of those take.
 */
package app.capture;

import app.base.StringDecoder;
import app.resources.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;

public class AppIntentHelper {
    /**
     * Marker extra keys, decoded once at class initialisation. A file intent gets grantUriExtra
     * set to true and filePathExtra set to the file's path next to its content URI.
     */
    public static final String grantUriExtra = StringDecoder.a("", "");
    public static final String filePathExtra = StringDecoder.a("", "");
    private static final String defaultShareSuffix = StringDecoder.a("", "");
    /**
     * Appended after a newline to every message sent by shareText.
     */
    public static final String shareSuffix = StringDecoder.a("",
            "");

    /**
     * Compares the decoded model name with Build.MODEL exactly and case-sensitively, so any other
     * model, including one differing only in case, gives true.
     */
    public static boolean isNotSpecialDevice() {
        return !StringDecoder.a("", "").equals(Build.MODEL);
    }

    /**
     * Creates five directories under one root. Each is made with mkdirs only when absent, so
     * repeated calls do nothing once they exist and missing parent folders are created on the way.
     * The method does not report whether creation worked.
     */
    public static void createStorageDirs() {
        // Every directory path is plain string concatenation onto this root, so each decoded
        // segment must carry its own path separators.
        String rootStorage = Environment.getExternalStorageDirectory().getAbsolutePath() + StringDecoder.a("", "");
        File throat = new File(rootStorage + StringDecoder.a("", ""));
        if (!throat.exists()) {
            throat.mkdirs();
        }
        File dance = new File(rootStorage + StringDecoder.a("", ""));
        if (!dance.exists()) {
            dance.mkdirs();
        }
        File legs = new File(rootStorage + StringDecoder.a("", ""));
        if (!legs.exists()) {
            legs.mkdirs();
        }
        File smallBrain = new File(rootStorage + StringDecoder.a("", ""));
        if (!smallBrain.exists()) {
            smallBrain.mkdirs();
        }
        File championBrain = new File(rootStorage + StringDecoder.a("", ""));
        if (!championBrain.exists()) {
            championBrain.mkdirs();
        }
    }

    /**
     * Passing null parameters means neither URI gets a suffix.
     */
    public static void openPackageUri(Context context, String packageName) {
        openPackageUriWithParams(context, packageName, null);
    }

    /**
     * Both URIs are a decoded prefix followed by packageName, and parameters is appended verbatim
     * to both. For example, parameters "&x=1" ends up at the end of each. An enabled check package
     * allows up to three attempts; otherwise only one is made. Every failure is printed and
     * logged, never rethrown.
     */
    public static void openPackageUriWithParams(Context context, String packageName, String parameters) {
        String primaryUri = StringDecoder.a("", "") + packageName;
        String fallbackUri = StringDecoder.a("", "") + packageName;
        if (parameters != null) {
            primaryUri += parameters;
            fallbackUri += parameters;
        }
        // The enabled check only decides whether the pinned-component attempt is tried first.
        // FLAG_ACTIVITY_NEW_TASK is set on every attempt because context need not be an Activity.
        if (isPackageEnabled(context, StringDecoder.a("", ""))) {
            // try the primary uri on a fixed component first, then fall back to the other uri
            try {
                Uri uri = Uri.parse(primaryUri);
                Intent intent = new Intent(StringDecoder.a("", ""));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // An explicit component means the start fails if that exact class is absent, which
                // sends control to the first fallback.
                intent.setClassName(StringDecoder.a("", ""), StringDecoder.a("", ""));
                intent.setData(uri);
                context.startActivity(intent);
            } catch(Exception e) {
                e.printStackTrace();
                Log.e(StringDecoder.a("", ""), StringDecoder.a("", ""));

                // Second attempt: the fallback URI, restricted with setPackage so only the decoded
                // package's activities can resolve it.
                try {
                    Uri uri = Uri.parse(fallbackUri);
                    Intent intent = new Intent(StringDecoder.a("", ""));
                    intent.setPackage(StringDecoder.a("", ""));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch(Exception newE) {
                    newE.printStackTrace();
                    Log.e(StringDecoder.a("", ""), StringDecoder.a("", ""));
                    // Last attempt: the same fallback URI with no package restriction, so any
                    // installed handler may take it.
                    try {
                        Uri uri = Uri.parse(fallbackUri);
                        Intent intent = new Intent(StringDecoder.a("", ""));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } catch(Exception finalE) {
                        finalE.printStackTrace();
                        Log.e(StringDecoder.a("", ""), StringDecoder.a("", ""));
                    }
                }
            }
        }
        else {
            // The check package is missing or disabled, so the method goes straight to the
            // unrestricted fallback URI.
            try {
                Uri uri = Uri.parse(fallbackUri);
                Intent intent = new Intent(StringDecoder.a("", ""));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                context.startActivity(intent);
            } catch(Exception e) {
                e.printStackTrace();
                Log.e(StringDecoder.a("", ""), StringDecoder.a("", ""));
            }
        }
    }

    /**
     * Returns false for a null argument, for a package that is not installed
     * (IllegalArgumentException), or for any other throwable. Only the ENABLED and DEFAULT states
     * count, so every disabled state, including disabled-until-used, yields false.
     */
    public static boolean isPackageEnabled(final Context context, final String packageName) {
        if(context == null || packageName == null)
            return false;
        final PackageManager packageManager = context.getApplicationContext().getPackageManager();
        final int enabledSetting;
        try {
            enabledSetting = packageManager.getApplicationEnabledSetting(packageName);
        } catch(final IllegalArgumentException e) {
            // App is not installed on device!
            e.printStackTrace();
            return false;
        } catch(final Throwable e) {
            // some obscure error occured ...
            e.printStackTrace();
            return false;
        }
        return enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
    }

    public static void openFile(Context context, File file, String packageName,
                                Bundle intentExtras, String mimeType) {
        Intent intent = new Intent(StringDecoder.a("", ""));
        intent.setDataAndType(Uri.fromFile(file), mimeType);

        if (packageName != null) {
            intent.setPackage(packageName);
        }

        if (intentExtras != null) {
            intent.putExtras(intentExtras);
        }

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // getUriForFile throws IllegalArgumentException for a file outside the provider's
                // configured paths, which falls through to the chooser.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + app.provider.ProviderConfig.authoritySuffix, file);
                Intent myintent = new Intent(StringDecoder.a("", ""));
                myintent.setDataAndType(uri, mimeType);
                if (packageName != null) {
                    myintent.setPackage(packageName);
                }

                if (intentExtras != null) {
                    myintent.putExtras(intentExtras);
                }

                myintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                myintent.putExtra(grantUriExtra, true);
                myintent.putExtra(filePathExtra, file.getAbsolutePath());

                context.startActivity(myintent);
            } catch (Exception inner) {
                inner.printStackTrace();
                // Final fallback: no package, extras or grant flag, and a null chooser title.
                Intent chooserIntent = new Intent(StringDecoder.a("", ""));
                chooserIntent.setDataAndType(Uri.fromFile(file), mimeType);
                try {
                    context.startActivity(Intent.createChooser(chooserIntent, null));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * If the content URI cannot be built, the intent is still started, carrying only the marker
     * extras and no data. Only ActivityNotFoundException is caught on start.
     */
    public static void shareFile(Activity activity, final String path) {
        final Intent sendIntent = new Intent(StringDecoder.a("", ""));
        File file = new File(path);

        Log.e(StringDecoder.a("", ""), StringDecoder.a("", "") + activity.getApplicationContext().getPackageName());

        try {

            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + app.provider.ProviderConfig.authoritySuffix, file);
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setDataAndType(uri, StringDecoder.a("", ""));
            // The same URI goes both into the data and into a decoded extra key, so receivers
            // reading either one find it.
            sendIntent.putExtra(StringDecoder.a("", ""), uri);
        } catch (IllegalArgumentException e) {
            Log.e(StringDecoder.a("", ""), StringDecoder.a("", "") + file.toString(), e);
        }

        sendIntent.putExtra(grantUriExtra, true);
        sendIntent.putExtra(filePathExtra, path);
        try {
            activity.startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The body is message, a newline, then shareSuffix; a message "Hi" becomes "Hi\n" followed by
     * the suffix. A null message becomes the text "null" through string concatenation. Any
     * exception is printed and logged at debug level.
     */
    public static void shareText(Context context, String title, String message) {
        try {
            Intent shareIntent = new Intent(StringDecoder.a("", ""));
            shareIntent.setType(StringDecoder.a("", ""));
            shareIntent.putExtra(StringDecoder.a("", ""), message + "\n" + shareSuffix);
            context.startActivity(Intent.createChooser(shareIntent, title));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("", e.toString());
        }
    }


    /**
     * Unlike shareFile, the marker extras are added only when the content URI was built. Request
     * code 4 is shared with the non-primary branch of showInstallDialog.
     */
    public static void sendFileForResult(Activity activity, String path) {
        Intent sendIntent = new Intent(StringDecoder.a("", ""));
        File file = new File(path);

        try {
            Uri uri = FileProvider.getUriForFile(
                    activity,
                    activity.getPackageName() + app.provider.ProviderConfig.authoritySuffix,
                    file);
            Log.e(StringDecoder.a("", ""), StringDecoder.a("", "") + uri);

            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.setDataAndType(uri, StringDecoder.a("", ""));
            sendIntent.putExtra(StringDecoder.a("", ""), uri);
            sendIntent.putExtra(grantUriExtra, true);
            sendIntent.putExtra(filePathExtra, path);

        } catch (IllegalArgumentException e) {
            Log.e(StringDecoder.a("", ""), StringDecoder.a("", "") + file.toString(), e);
        }

        try {
            activity.startActivityForResult(sendIntent, 4);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null or empty path does nothing at all. Otherwise the file goes straight to packageName
     * when that package is enabled; if it is not, or no activity accepts the intent, a dialog is
     * shown instead.
     */
    public static void showInstallDialog(
            final Activity activity, final String packageName,
            String path) {
        boolean isPrimaryTarget = TextUtils.equals(packageName, StringDecoder.a("", ""));

        // Example: a packageName equal to the decoded primary name gives request code 5; any other
        // name, including null, gives 4.
        int requestCode = isPrimaryTarget ? 5 : 4;

        Intent sendIntent = new Intent(StringDecoder.a("", ""));
        boolean handledBySendIntent = false;

        if (isPackageEnabled(activity, packageName) && !TextUtils.isEmpty(path)) {
            sendIntent.setPackage(packageName);
            File file = new File(path);
            try {
                Uri uri = FileProvider.getUriForFile(
                        activity,
                        activity.getPackageName() + app.provider.ProviderConfig.authoritySuffix,
                        file);
                Log.e(StringDecoder.a("", ""), StringDecoder.a("", "") + uri);

                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sendIntent.setDataAndType(uri, StringDecoder.a("", ""));
                sendIntent.putExtra(StringDecoder.a("", ""), uri);

            } catch (IllegalArgumentException e) {
                Log.e(StringDecoder.a("", ""), StringDecoder.a("", "") + file.toString(), e);
            }

            // The storage directories are created before the activity starts, and only for the
            // primary target.
            if (isPrimaryTarget) {
                createStorageDirs();
            }

            // Set even when the content URI failed, so the intent can start without data.
            handledBySendIntent = true;
        }

        if (handledBySendIntent) {
            try {
                activity.startActivityForResult(sendIntent, requestCode);

            } catch (ActivityNotFoundException ex) {
                // Reset so that a missing receiving activity still leads to the dialog below.
                handledBySendIntent = false;
            }
        }

        // the package could not take the file, so show a dialog instead
        if (!handledBySendIntent && !TextUtils.isEmpty(path)) {
            final File file;

            file = new File(path);

            Intent installIntent = new Intent(StringDecoder.a("", ""));
            try {

                Uri uri =
                        FileProvider.getUriForFile(
                                activity,
                                activity.getPackageName() + app.provider.ProviderConfig.authoritySuffix,
                                file);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(uri, StringDecoder.a("", ""));
                installIntent.putExtra(StringDecoder.a("", ""), uri);

            } catch (IllegalArgumentException e) {
                Log.e(StringDecoder.a("", ""), StringDecoder.a("", "") + file.toString());
            }

            // The layout must contain views message, submessage, ok, cancel and open_file; the
            // lookups below cast them to TextView or attach listeners without null checks.
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.install_test_app_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            // set the dialog texts
            String appName = "";
            // packageName must be non-null here. A name matching none of the five decoded names
            // leaves appName empty, so the formatted texts get an empty name.
            if (packageName.equals(StringDecoder.a("", ""))) {
                appName = StringDecoder.a("", "");
            } else if (packageName.equals(StringDecoder.a("", ""))) {
                appName = StringDecoder.a("", "");
            } else if (packageName.equals(StringDecoder.a("", ""))) {
                appName = StringDecoder.a("", "");
            } else if (packageName.equals(StringDecoder.a("", ""))) {
                appName = StringDecoder.a("", "");
            } else if (packageName.equals(StringDecoder.a("", ""))) {
                appName = StringDecoder.a("", "");
            }


            String message = String.format(activity.getString(R.string.install_dialog_message), appName);
            String subMessage = String.format(activity.getString(R.string.install_dialog_submessage), appName);
            // toUpperCase() with no argument uses the default locale, while the cancel label below
            // uses the resources' configured locale.
            String buttonTitle = String.format(activity.getString(R.string.install_dialog_button_title), appName.toUpperCase());

            TextView messageTextView = (TextView) dialog.findViewById(R.id.message);
            TextView subTextView = (TextView) dialog.findViewById(R.id.submessage);
            TextView buttonTextView = (TextView) dialog.findViewById(R.id.ok);

            setUpperCaseText((TextView) dialog.findViewById(R.id.cancel), activity);

            messageTextView.setText(message);
            subTextView.setText(subMessage);
            buttonTextView.setText(buttonTitle);

            dialog.show();

            // Final copy so the listener can capture it; it carries no data if the provider URI
            // failed above.
            final Intent finalInstallIntent = installIntent;

            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The ok button leaves the file aside and opens the target package through
                    // openPackageUri instead.
                    AppIntentHelper.openPackageUri(activity, packageName);
                }
            });

            dialog.findViewById(R.id.open_file).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog is dismissed whether or not an activity was found.
                        activity.startActivity(finalInstallIntent);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Does nothing if either argument is null. Otherwise it replaces the view's current text with
     * its uppercase form in the locale from the context's resource configuration.
     */
    public static void setUpperCaseText(TextView tv, Context cxt) {
        if (tv != null && cxt != null) {
            String upperCaseText = tv.getText().toString().toUpperCase(cxt.getResources().getConfiguration().locale);
            tv.setText(upperCaseText);
        }
    }

}
