/*
 * Shares report files to a chosen app and opens a link for that app when it cannot receive the
 * share. shareWithProgress is the entry point. For one specific package it first uploads the file
 * with FileUploader under a progress dialog, and the callback runnables re-enter through
 * shareWithFallback with the uploaded path. Every other package goes straight to shareToPackage,
 * which targets the package directly when it is installed. When the targeted share cannot go out,
 * shareToPackage shows a reminder dialog whose buttons either open a link for the package or fall
 * back to a generic chooser via shareFile.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Locale;

import ads.policy.PackageUtil;
import app.base.StringDecoder;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.ShareReportActivity;
import steptracker.stepcounter.pedometer.provider.MyFileProvider;

public class ShareHelper {

    public static final String tagOne;
    public static final String tagTwo;

    static {
        tagOne = StringDecoder.decode("", "");
        tagTwo = StringDecoder.decode("", "");
    }

    /**
     * Package-private entry used by SuccessRunnable and FailureRunnable; forwards its arguments
     * unchanged, with s holding the uploaded path or an empty string.
     */
    static void shareWithFallback(Activity a, String p, String fp, String s, String t,
                                  String su, String tx) {
        shareToPackage(a, p, fp, s, t, su, tx);
    }

    // 初始化目录
    public static void createAppDirectories() {
        // Builds five directories under the external storage root plus a prefix; mkdirs also
        // creates missing parents, and its boolean result is not checked.
        String dcDir = Environment.getExternalStorageDirectory().getAbsolutePath() + StringDecoder.decode("", "");

        File baseDir1 = new File(dcDir + StringDecoder.decode("", ""));
        if (!baseDir1.exists()) {
            baseDir1.mkdirs();
        }

        File baseDir2 = new File(dcDir + StringDecoder.decode("", ""));
        if (!baseDir2.exists()) {
            baseDir2.mkdirs();
        }

        File baseDir3 = new File(dcDir + StringDecoder.decode("", ""));
        if (!baseDir3.exists()) {
            baseDir3.mkdirs();
        }

        File baseDir4 = new File(dcDir + StringDecoder.decode("", ""));
        if (!baseDir4.exists()) {
            baseDir4.mkdirs();
        }

        File baseDir5 = new File(dcDir + StringDecoder.decode("", ""));
        if (!baseDir5.exists()) {
            baseDir5.mkdirs();
        }
    }

    public static void openUrl(Context context, String ref) {
        // Passes null as extra, so only ref is appended to each URL prefix.
        openUrlWithFallback(context, ref, null);
    }

    /**
     * 打开链接，失败时依次回退
     *
     * @param extra 拼接的额外参数
     */
    public static void openUrlWithFallback(Context context, String ref, String extra) {
        // Both URLs end in the same ref and extra. url is used only for the first attempt when the
        // checked package is installed; urlHttp is used for every other attempt.
        String url = StringDecoder.decode("", "") + ref;
        String urlHttp = StringDecoder.decode("", "") + ref;
        if (extra != null) {
            url += extra;
            urlHttp += extra;
        }
        // When the package is installed, three attempts run in order: an explicit component with
        // url, then an intent limited to one package with urlHttp, then an unrestricted intent
        // with urlHttp. Each catch logs the error and moves to the next attempt; the last failure
        // is only logged.
        if (isPackageInstalled(context, StringDecoder.decode("", ""))) {
            try {
                Uri uri = Uri.parse(url);
                Intent inInvite = new Intent(StringDecoder.decode("", ""));
                // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
                inInvite.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                inInvite.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                inInvite.setData(uri);
                context.startActivity(inInvite);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                try {
                    Uri uri = Uri.parse(urlHttp);
                    Intent inInvite = new Intent(StringDecoder.decode("", ""));
                    inInvite.setPackage(StringDecoder.decode("", ""));
                    inInvite.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    inInvite.setData(uri);
                    context.startActivity(inInvite);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    try {
                        Uri uri = Uri.parse(urlHttp);
                        Intent inInvite = new Intent(StringDecoder.decode("", ""));
                        inInvite.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        inInvite.setData(uri);
                        context.startActivity(inInvite);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                    }
                }

            }
        } else {
            // Without the package, only the unrestricted urlHttp attempt is made.
            try {
                Uri uri = Uri.parse(urlHttp);
                Intent inInvite = new Intent(StringDecoder.decode("", ""));
                inInvite.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                inInvite.setData(uri);
                context.startActivity(inInvite);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
        }
    }

    private static String buildShareText(Context context, String fileUrl, String subject, String text) {
        Locale loc = context.getResources().getConfiguration().locale;
        // Example: language "en" and country "US" become "en", the separator and "US", lowercased
        // to "en…us", provided normalizeLanguage leaves "en" unchanged.
        String lang = (LocaleUtils.normalizeLanguage(loc.getLanguage()) + StringDecoder.decode("", "") + loc.getCountry()).toLowerCase();
        String pkg = context.getPackageName();
        // String.format fills the pattern with fileUrl and the URL-encoded subject and text, in
        // that order. URLEncoder turns spaces into '+' and escapes reserved characters so the
        // values fit in a query string.
        String shareUrl = String.format(StringDecoder.decode("", "") + lang + StringDecoder.decode("", "") + pkg + StringDecoder.decode("", ""), fileUrl, URLEncoder.encode(subject), URLEncoder.encode(text));
        // The built URL is logged only when AppSettings.isNotRestricted() returns true.
        if (AppSettings.isNotRestricted()) {
            Log.e(StringDecoder.decode("", ""), shareUrl);
        }
        return shareUrl;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return PackageUtil.isPackageInstalled(context, packageName);
    }

    public static void shareFile(Activity a, String ff, String dd, String s, String t) {
        // Chooser share: when the file exists it is attached as a FileProvider content URI with
        // one MIME type; otherwise only subject and text are sent with another type. dd becomes
        // the chooser title.
        final Intent intent = new Intent(StringDecoder.decode("", ""));
        File fileIn = new File(ff);
        if (fileIn.exists()) {
            Uri uri = FileProvider.getUriForFile(MyFileProvider.getProviderContext(a), StringDecoder.decode("", ""), fileIn);
            // The read grant lets the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType(StringDecoder.decode("", ""));
            intent.putExtra(StringDecoder.decode("", ""), uri);
        } else {
            intent.setType(StringDecoder.decode("", ""));
        }
        intent.putExtra(StringDecoder.decode("", ""), s);
        intent.putExtra(StringDecoder.decode("", ""), t);
        a.startActivity(Intent.createChooser(intent, dd));
    }

    public static void shareWithProgress(Activity a, String p, String fp, String d, String s, String t) {
        // Only the package compared here triggers an upload first. The result reaches
        // shareToPackage later through the callback's runnables, so this method returns right
        // away.
        if (TextUtils.equals(p, StringDecoder.decode("", ""))) {
            WeakReference<Activity> wa = new WeakReference<>(a);
            // Shown on the calling activity and dismissed by whichever runnable runs after the
            // upload.
            ProgressDialog progressDialog = new ProgressDialog(a);
            progressDialog.setMessage(a.getString(R.string.optimization_processing));
            progressDialog.show();

            new FileUploader(fp, new ShareCallback(wa, progressDialog, p, fp, d, s, t)).startUpload();
            return;
        }
        // Every other package shares directly with an empty upload path.
        shareToPackage(a, p, fp, "", d, s, t);
    }

    private static void shareToPackage(Activity a, String p, String fp, String s, String t,
                                       String su, String tx) {
        // isTwo with a non-empty uploaded path sends link text instead of the file. isOne changes
        // the request code, skips setType in the not-installed branch and triggers
        // createAppDirectories.
        boolean isOne = TextUtils.equals(p, StringDecoder.decode("", ""));
        boolean isTwo = TextUtils.equals(p, StringDecoder.decode("", ""));
        Intent inShare = new Intent(StringDecoder.decode("", ""));
        boolean canSend = true;
        // Targeting the package directly needs it installed and a non-empty file path; otherwise
        // canSend is false and the reminder dialog follows, but only when fp is non-empty.
        if (isPackageInstalled(a, p) && !TextUtils.isEmpty(fp)) {
            inShare.setPackage(p);
            File shareFile = new File(fp);
            if (isTwo && !TextUtils.isEmpty(s)) {
                inShare.setType(StringDecoder.decode("", ""));
                // Newlines are flattened to spaces before the text is URL-encoded into the link.
                tx = tx.replace("\n", " ");
                tx = buildShareText(a, s, su, tx);
            } else {
                try {
                    // getUriForFile throws IllegalArgumentException for a file outside the
                    // provider's configured paths; that case is logged and the intent goes out
                    // without a data URI or stream.
                    Uri uri = FileProvider.getUriForFile(MyFileProvider.getProviderContext(a), StringDecoder.decode("", ""), shareFile);
                    Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + uri);
                    inShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    inShare.setDataAndType(uri, StringDecoder.decode("", ""));
                    inShare.putExtra(StringDecoder.decode("", ""), uri);
                } catch (IllegalArgumentException e) {
                    Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + shareFile.toString(), e);
                }

            }
            // For isOne, the directories are created after the intent is built and before it is
            // sent.
            if (isOne) {
                createAppDirectories();
            }
        } else {
            canSend = false;
            if (!isOne) {
                inShare.setType(StringDecoder.decode("", ""));
            }
        }
        // Subject and text are attached on every path, even when nothing will be sent.
        inShare.putExtra(StringDecoder.decode("", ""), su);
        inShare.putExtra(StringDecoder.decode("", ""), tx);
        if (canSend) {
            // The request code is 5 for the isOne package and 4 for any other; the activity gets
            // it back with the result.
            int code = isOne? 5 : 4;
            try {
                a.startActivityForResult(inShare, code);
            } catch (ActivityNotFoundException e) {
                // If no activity handles the targeted intent, control falls into the reminder
                // dialog below.
                canSend = false;
            }
        }
        if (!canSend && !TextUtils.isEmpty(fp)) {
            if (a instanceof ShareReportActivity) {
                ShareReportActivity sa = (ShareReportActivity)a;
                // For a ShareReportActivity with shareType 0, hasShared is cleared here and set
                // again only if the user picks the chooser option.
                if (sa.shareType == 0) {
                    sa.hasShared = false;
                }
            }

            final Dialog dialog = new Dialog(a);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_custom);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(0));
            String appName = "";
            // Maps p to a display name by comparing it with five StringDecoder values. An
            // unmatched package leaves appName empty, so the formatted texts carry an empty name.
            if (p.equals(StringDecoder.decode("", ""))) {
                appName = StringDecoder.decode("", "");
            } else if (p.equals(StringDecoder.decode("", ""))) {
                appName = StringDecoder.decode("", "");
            } else if (p.equals(StringDecoder.decode("", ""))) {
                appName = StringDecoder.decode("", "");
            } else if (p.equals(StringDecoder.decode("", ""))) {
                appName = StringDecoder.decode("", "");
            } else if (p.equals(StringDecoder.decode("", ""))) {
                appName = StringDecoder.decode("", "");
            } else {
                appName = "";
            }

            // Each string resource is used as a format with appName as its argument; the okay
            // label receives the name in upper case.
            String remindTvTitleText = String.format(a.getString(R.string.xprivacy_remind_title), appName);
            String remindTvContentText = String.format(a.getString(R.string.xprivacy_remind_content), appName);
            String remindTvOkText = String.format(a.getString(R.string.key_okay), appName.toUpperCase());

            TextView titleView = (TextView) dialog.findViewById(R.id.tv_install_remind_title);
            TextView contentView = (TextView) dialog.findViewById(R.id.tv_install_remind_content);
            TextView okView = (TextView) dialog.findViewById(R.id.tv_install_remind_ok);
            TextView closeView = (TextView) dialog.findViewById(R.id.tv_install_remind_close);
            // The close label is upper-cased in place, in the configured locale, before the other
            // texts are set.
            setUpperCaseText(closeView, a);
            titleView.setText(remindTvTitleText);
            contentView.setText(remindTvContentText);
            okView.setText(remindTvOkText);

            // Showing the dialog and wiring its buttons sit inside a catch-all Throwable, so any
            // failure there ends the method without a trace.
            try {
                WeakReference<Activity> wa = new WeakReference<>(a);
                dialog.show();
                dialog.findViewById(R.id.tv_install_remind_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Opens the link for package p, with no extra parameters.
                        openUrl(v.getContext(), p);
                    }
                });
                // tx is reassigned above, so it is copied into a final local that the anonymous
                // listener can capture.
                final String msg = tx;
                dialog.findViewById(R.id.tv_install_remind_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chooser share runs only while the weak reference still yields the
                        // activity; the dialog is dismissed either way.
                        Activity activity = (Activity) wa.get();
                        if (activity != null) {
                            if (a instanceof ShareReportActivity) {
                                ShareReportActivity sa = (ShareReportActivity)a;
                                if (sa.shareType == 0) {
                                    sa.hasShared = true;
                                }
                            }
                            // Shares through the chooser with t as the title and the message as
                            // rewritten above.
                            shareFile(activity, fp, t, su, msg);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.tv_install_remind_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            } catch (Throwable ignored) {}
        }
    }

    /**
     * 设置tv文字大写
     */
    public static void setUpperCaseText(TextView tv, Context context) {
        if (tv != null && context != null) {
            // Upper-cases using the context's configured locale, so locale rules apply; for
            // example, in Turkish "i" becomes "İ". A null view or context leaves the text
            // unchanged.
            tv.setText(tv.getText().toString().toUpperCase(context.getResources().getConfiguration().locale));
        }
    }
}
