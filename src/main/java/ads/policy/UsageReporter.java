/*
 * Posts one JSON report about the device and this app to a URL read from preferences, and returns
 * the response body. sendRequest opens the HTTPS connection, gathers screen size and version code,
 * then calls buildPayload. buildPayload fills a JSON object using the keys in keyNames by fixed
 * position and prefixes it with the report level. The report level also decides whether
 * manufacturer and extra device details are included.
 */
package ads.policy;

import app.base.StringDecoder;
import ads.util.SdkInitializer;
import prefs.PrefsReader;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageReporter {
    /**
     * The constructor replaces this with the real package name.
     */
    private String appPackage = StringDecoder.decode("", "");
    private Context context;
    /**
     * Eleven JSON keys read by position in buildPayload; their order must match the fields written
     * there.
     */
    private String[] keyNames = new String[]{StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", "")};

    public UsageReporter(Context context) {
        this.context = context;
        this.appPackage = context.getPackageName();
    }

    /**
     * The first argument is stored under keyNames[3], and sendRequest passes 0. A JSONException
     * stops filling the object, but the fields put before it are still sent.
     */
    private String buildPayload(int i, String screenSize, int versionCode) {
        int reportLevel = PrefsReader.getReportLevel(this.context);
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put(this.keyNames[0], Locale.getDefault().getCountry());
            String time = new SimpleDateFormat(StringDecoder.decode("", ""), Locale.ENGLISH).format(Long.valueOf(System.currentTimeMillis()));
            if (time.startsWith(StringDecoder.decode("", ""))) {
                time = time.replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            } else if (time.startsWith(StringDecoder.decode("", ""))) {
                time = time.replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            }
            jSONObject.put(this.keyNames[1], time);
            jSONObject.put(this.keyNames[2], Locale.getDefault().getLanguage());
            jSONObject.put(this.keyNames[3], i);
            jSONObject.put(this.keyNames[4], screenSize);
            jSONObject.put(this.keyNames[5], versionCode);
            jSONObject.put(this.keyNames[6], Build.VERSION.SDK_INT);
            jSONObject.put(this.keyNames[7], this.appPackage);
            jSONObject.put(this.keyNames[8], (double) this.context.getResources().getDisplayMetrics().density);
            // Only report level 3 adds the lowercased manufacturer and the device info from
            // preferences.
            if (reportLevel == 3) {
                jSONObject.put(this.keyNames[9], ("" + Build.MANUFACTURER).toLowerCase());
                jSONObject.put(this.keyNames[10], PrefsReader.getDeviceInfo(this.context));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = jSONObject.toString();
        // The body is a fixed prefix, the report level, a fixed separator and then the JSON text;
        // the level itself is not stored inside the JSON.
        return new StringBuffer().append(StringDecoder.decode("", "") + reportLevel).append(StringDecoder.decode("", "")).append(json).toString();
    }

    /**
     * Blocks on network I/O, so it must run off the main thread; on Android a main-thread call
     * throws, the exception is caught here and an empty string is returned. Any other failure or a
     * non-200 status also returns the empty string.
     */
    public String sendRequest() {
        String response = "";
        OutputStream outputStream = null;
        InputStreamReader inputStreamReader = null;
        HttpsURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpsURLConnection) new URL(PrefsReader.getReportUrl(this.context)).openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setRequestMethod(StringDecoder.decode("", ""));
            httpURLConnection.setRequestProperty(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            httpURLConnection.setRequestProperty(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
            String screenSize = displayMetrics.widthPixels + StringDecoder.decode("", "") + displayMetrics.heightPixels;
            // Reads the int versionCode field directly instead of going through
            // PackageUtil.getVersionCode.
            int versionCode = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionCode;
            String payload = buildPayload(0, screenSize, versionCode);
            if (payload != null) {
                outputStream = httpURLConnection.getOutputStream();
                // getBytes uses the platform default charset.
                outputStream.write(payload.getBytes());
                if (200 == httpURLConnection.getResponseCode()) {
                    inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
                    // Reads the body in 8192-character chunks until end of stream and joins them.
                    char[] buffer = new char[8192];
                    StringBuffer stringBuffer = new StringBuffer();
                    while (true) {
                        int read = inputStreamReader.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        stringBuffer.append(buffer, 0, read);
                    }
                    response = stringBuffer.toString();
                    // The response is logged only when the SDK debug flag is set.
                    if (SdkInitializer.debugEnabled) {
                        Log.e(StringDecoder.decode("", ""), response);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            // an IOException while closing skips the remaining cleanup
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }
}
