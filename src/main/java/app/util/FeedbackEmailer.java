/*
 * Collects debug log files from the logger's directory, wraps each one it can attach in a
 * FileProvider content URI, adds any URIs passed by the caller, and opens an email composer
 * addressed to the support address with a device and version summary as the body.
 * sendFeedbackEmail drives the flow and calls createAttachmentUri once per log file; both first
 * swap the given context for MyFileProvider.getLocalContext. When the first email intent finds no
 * handler, a second intent is built without a package restriction. If that also fails, or anything
 * else throws, the error goes to ErrorReporter and a toast is shown instead.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import app.base.StringDecoder;
import app.compat.ApiLevelCheck;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.provider.MyFileProvider;

public class FeedbackEmailer {

    /**
     * Public decoded text constants; none of textA through textV is read inside this class.
     */
    public final static String textA = StringDecoder.decode("", "");
    /**
     * Sole recipient, put into the address extra of both the first and the fallback intent.
     */
    private final static String supportEmail = StringDecoder.decode("", "");
    public final static String textC = StringDecoder.decode("", "");
    public final static String textD = StringDecoder.decode("", "");
    public final static String textE = StringDecoder.decode("", "");
    public final static String textF = StringDecoder.decode("", "");
    public final static String textG = StringDecoder.decode("", "");
    public final static String textH = StringDecoder.decode("", "");
    public final static String textI = StringDecoder.decode("", "");
    public final static String textJ = StringDecoder.decode("", "");
    public final static String textK = StringDecoder.decode("", "");
    public final static String textL = StringDecoder.decode("", "");
    public final static String textM = StringDecoder.decode("", "");
    public final static String textN = StringDecoder.decode("", "");
    public final static String textO = StringDecoder.decode("", "");
    public final static String textP = StringDecoder.decode("", "");
    public final static String textQ = StringDecoder.decode("", "");
    public final static String textR = StringDecoder.decode("", "");
    public final static String textS = StringDecoder.decode("", "");
    public final static String textT = StringDecoder.decode("", "");
    public final static String textU = StringDecoder.decode("", "");
    public final static String textV = StringDecoder.decode("", "");


    /**
     * Returns a content URI for a log file that the mail app may read, or null so the caller
     * leaves the file out. A file under the app cache dir counts when it exists at all; a file
     * elsewhere counts only when it exists and hasExternalAccess is true.
     */
    private static Uri createAttachmentUri(Context context, File file, boolean isInternalDir, boolean hasExternalAccess) {
        File exFile;

        context  = MyFileProvider.getLocalContext(context);

        boolean isAccessible = false;

        if (isInternalDir) {
            if (file.exists()) {
                isAccessible = true;
                // With external access, a background copy of the internal file is started: to the
                // external cache dir on Android 10 (API 29) and later, otherwise to the logger's
                // log dir.
                if (hasExternalAccess) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        exFile = new File(context.getExternalCacheDir(), file.getName());
                        FileCache.copyFileAsync(file,exFile);
                    }
                    else {
                        exFile = new File(DebugLogger.getLogDir(), file.getName());
                        FileCache.copyFileAsync(file,exFile);
                    }
                }

            }
        } else {
            if (hasExternalAccess && file.exists()) {
                isAccessible = true;
            }
        }

        // Each accessible file is served through FileProvider under the decoded authority, which
        // must match a provider declared in the manifest, or getUriForFile throws
        // IllegalArgumentException.
        if (isAccessible) {
                if (isAccessible) {
                    return  FileProvider.getUriForFile(context,  StringDecoder.decode("", ""), file);
                }
                return Uri.fromFile(file);
        }


        return null;
    }

    /**
     * tag may be null or empty, and then the title gets no suffix; attachments may be null, and
     * null entries inside it are skipped.
     */
    public static void sendFeedbackEmail(Context context,String subject, List<Uri> attachments, String tag) {
        context = MyFileProvider.getLocalContext(context);
        boolean hasExternalAccess = FileCache.hasCacheStorageAccess(context);
        ArrayList<Uri> uriList = new ArrayList<>();
        String appVersionInfo = "";
        StringBuilder topTextBuilder = new StringBuilder();
        Uri fileUri;

        String debugLogDirPath;

        debugLogDirPath = DebugLogger.getLogDirPath(context);

        boolean isInternalDir;

        // The log dir counts as internal when its path starts with the app cache dir path, and
        // that choice decides how createAttachmentUri treats every log file.
        isInternalDir = debugLogDirPath.startsWith(context.getCacheDir().getAbsolutePath());

        // Each fixed log name below is appended to the dir path and attached only when
        // createAttachmentUri returns a URI, so missing files simply drop out of the list.
        File cacheFile = new File(debugLogDirPath + StringDecoder.decode("", ""));

        fileUri = createAttachmentUri(context, cacheFile,isInternalDir, hasExternalAccess);
        if (fileUri != null) {
            uriList.add(fileUri);
        }


        cacheFile = new File(debugLogDirPath + StringDecoder.decode("", ""));

        fileUri = createAttachmentUri(context, cacheFile,isInternalDir, hasExternalAccess);
        if (fileUri != null) {
            uriList.add(fileUri);
        }

        cacheFile = new File(debugLogDirPath + StringDecoder.decode("", ""));

        fileUri = createAttachmentUri(context, cacheFile,isInternalDir, hasExternalAccess);
        if (fileUri != null) {
            uriList.add(fileUri);
        }


        cacheFile = new File(debugLogDirPath + StringDecoder.decode("", ""));

        fileUri = createAttachmentUri(context, cacheFile,isInternalDir, hasExternalAccess);
        if (fileUri != null) {
            uriList.add(fileUri);
        }

        File file = new File(debugLogDirPath + StringDecoder.decode("", ""));
        // the last log is attached only when the file checked above is missing
        if(!file.exists()) {

            cacheFile = new File(debugLogDirPath + StringDecoder.decode("", ""));

            fileUri = createAttachmentUri(context, cacheFile, isInternalDir, hasExternalAccess);
            if (fileUri != null) {
                uriList.add(fileUri);
            }
        }

        // Caller attachments follow the log files, in their given order.
        if (attachments != null) {
            for (Uri uri : attachments) {
                if (uri != null) {
                    uriList.add(uri);
                }
            }
        }

        // prepare email content

        // app version
        try {
            // The build number comes from a properties asset; if the asset cannot be opened the
            // error is only printed and buildNumber stays empty, as it also does when the key is
            // absent.
            Properties properties = new Properties();

            try {
                properties.load(context.getAssets().open(StringDecoder.decode("", "")));
            } catch (IOException e) {
                e.printStackTrace();
            }


            String buildNumber = "";
            if (properties.containsKey(StringDecoder.decode("", ""))) {
                buildNumber = properties.getProperty(StringDecoder.decode("", ""));
            }
            String appVersionName;

            appVersionName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            // The version line joins versionName, the fixed text 164 and the build number with
            // decoded separators. If the package lookup throws NameNotFoundException, the error is
            // reported and appVersionInfo stays empty, but the body is still built.
            appVersionInfo = StringDecoder.decode("", "")
                    + appVersionName
                    + StringDecoder.decode("", "")
                    + "164"
                    + StringDecoder.decode("", "")
                    + buildNumber;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.reportException(context,StringDecoder.decode("", ""),e,false);
            e.printStackTrace();
        }


        // The body holds the subject, a blank line, the feedback label, then version info,
        // Build.MODEL, the OS release, screen width and height in pixels, density dpi, locale
        // language and country, and the default time zone name, joined by decoded separators.
        topTextBuilder.append(subject);
        topTextBuilder.append("\n\n");
        topTextBuilder.append(context.getString(R.string.txt_feedback_btn_label)) ;
        topTextBuilder.append(StringDecoder.decode("", ""));
        topTextBuilder.append(appVersionInfo);
        topTextBuilder.append(StringDecoder.decode("", ""));
        topTextBuilder.append(android.os.Build.MODEL);
        topTextBuilder.append(StringDecoder.decode("", ""));
        topTextBuilder.append(Build.VERSION.RELEASE);
        topTextBuilder.append(StringDecoder.decode("", ""));
        topTextBuilder.append(context.getResources().getDisplayMetrics().widthPixels + StringDecoder.decode("", ""));
        topTextBuilder.append(context.getResources().getDisplayMetrics().heightPixels);
        topTextBuilder.append(StringDecoder.decode("", ""));
        topTextBuilder.append(context.getResources().getDisplayMetrics().densityDpi + StringDecoder.decode("", ""));
        topTextBuilder.append(StringDecoder.decode("", ""));
        Locale l = context.getResources().getConfiguration().locale;

        topTextBuilder.append(l.getLanguage() + StringDecoder.decode("", "") + l.getCountry()); // language / country
        topTextBuilder.append(StringDecoder.decode("", ""));
        // Passing false asks for the standard-time short name even while daylight saving is in
        // effect.
        topTextBuilder.append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        topTextBuilder.append(StringDecoder.decode("", ""));

        System.out.println(topTextBuilder.toString());
        // compose
        try {
            // The title is the feedback subject formatted with the app name, plus a space and the
            // tag when tag is non-empty; the collected URIs travel as a parcelable array list
            // extra.
            Intent i = new Intent(StringDecoder.decode("", ""));

            i.setType(StringDecoder.decode("", ""));
            i.putExtra(StringDecoder.decode("", ""), new String[]{supportEmail});
            String topTitle = context.getString(R.string.txt_feedback_subject,  context.getString(R.string.app_name));
            if (!TextUtils.isEmpty(tag)) {
                topTitle += " " + tag;
            }
            i.putExtra(StringDecoder.decode("", ""), topTitle);
            i.putExtra(StringDecoder.decode("", ""), topTextBuilder.toString());
            i.putParcelableArrayListExtra(StringDecoder.decode("", ""), uriList);

            // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, and
            // starting an activity from a non-Activity context without it throws.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The intent is pinned to a package only when ApiLevelCheck.isSupported() is true and
            // one of the FlagChecker flags is set, with the first flag taking precedence. If that
            // package has no matching activity, startActivity throws ActivityNotFoundException and
            // the fallback below runs.
            if (ApiLevelCheck.isSupported()) {
                if(FlagChecker.getInstance().isFirstFlagSet(context)) {
                    i.setPackage(StringDecoder.decode("", ""));
                } else if(FlagChecker.getInstance().isSecondFlagSet(context)){
                    i.setPackage(StringDecoder.decode("", ""));
                }
            }

            // Asks the system to give the receiving app read access to the content URIs the intent
            // carries.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            // No activity accepted the first intent; the failure is reported before the retry.
            ErrorReporter.reportException(context,StringDecoder.decode("", ""),anfe,false);
            anfe.printStackTrace();
            try {
                // The fallback is assembled like the first intent but never calls setPackage, so
                // any app that handles it can receive it.
                Intent i = new Intent(StringDecoder.decode("", ""));

                i.setType(StringDecoder.decode("", ""));
                i.putExtra(StringDecoder.decode("", ""), new String[]{supportEmail});
                String topTitle = context.getString(R.string.txt_feedback_subject,  context.getString(R.string.app_name));
                if (!TextUtils.isEmpty(tag)) {
                    topTitle += " " + tag;
                }
                i.putExtra(StringDecoder.decode("", ""), topTitle);
                i.putExtra(StringDecoder.decode("", ""), topTextBuilder.toString());

                i.putParcelableArrayListExtra(StringDecoder.decode("", ""), uriList);

                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                context.startActivity(i);
            } catch (ActivityNotFoundException anfek) {
                // If the fallback also finds no handler, the user sees the
                // cannot-find-email-client toast; the same toast follows any other exception in
                // the retry.
                ErrorReporter.reportException(context,StringDecoder.decode("", ""),anfek,false);
                anfek.printStackTrace();

                Toast.makeText(context.getApplicationContext(),
                        context.getString(R.string.err_cannot_find_email_client),
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                ErrorReporter.reportException(context,StringDecoder.decode("", ""),e,false);
                Toast.makeText(context.getApplicationContext(),
                        context.getString(R.string.err_cannot_find_email_client),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any other exception from the first attempt, such as a failed resource lookup, skips
            // the fallback and goes straight to reporting and the toast.
            ErrorReporter.reportException(context,StringDecoder.decode("", ""),e,false);
            Toast.makeText(context.getApplicationContext(),
                    context.getString(R.string.err_cannot_find_email_client),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
