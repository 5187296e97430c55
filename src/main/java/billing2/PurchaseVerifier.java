/*
 * Sends a purchase to a remote endpoint for checking and reports the outcome through
 * VerifyCallback. verify answers at once with code 12 when there is no network or a decoded
 * setting is empty. Otherwise it starts a worker thread that sends the connection state, the
 * encrypted and URL-encoded purchase JSON, the package name and the version code. On HTTP 200 it
 * reads the whole response, decrypts it with SignatureCipher, parses it as JSON and passes the
 * code and message found there. Other HTTP statuses are passed through as they are, and any
 * exception gives code 12 with the exception message.
 */
package billing2;

import app.base.StringDecoder;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ads.policy.NetworkChecker;
import ads.tracking.CrashReporter;

import billing3.BillingManager;

import org.json.JSONObject;

public class PurchaseVerifier {

    /**
     * The early-exit path calls this on the caller's thread and all later calls come from the
     * worker thread, so UI work must be posted back. responseCode is the HTTP status, the code
     * from the server's JSON, or 12 for a local failure.
     */
    public interface VerifyCallback {
        void onResult(int responseCode, String message);
    }

    public void verify(Context context, Purchase purchase, VerifyCallback verifyCallback) {
        if (!NetworkChecker.isNetworkConnected(context) || StringDecoder.dec("",
                "").isEmpty()
        ) {
            // Code 12 marks every locally detected failure in this class, both before and inside
            // the worker thread.
            verifyCallback.onResult(12, StringDecoder.dec("",
                    ""));
            return;
        }
        // Each call starts its own thread, so concurrent verifications run in parallel and are not
        // ordered.
        new Thread() {
            public void run() {
                HttpURLConnection httpURLConnection;
                Throwable failure;
                // These are declared outside the try blocks so that every cleanup path can close
                // whatever was opened before a failure.
                OutputStream outputStream = null;
                BufferedReader bufferedReader = null;
                InputStreamReader inputStreamReader = null;
                try {
                    httpURLConnection = (HttpURLConnection) new URL(StringDecoder.dec("",
                            "")).openConnection();
                    try {
                        // The limits are 10 seconds each for connecting and for reading. A timeout
                        // throws and reaches the shared failure handling, which reports 12.
                        httpURLConnection.setConnectTimeout(10000);
                        httpURLConnection.setReadTimeout(10000);
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setDoInput(true);
                        httpURLConnection.setRequestProperty(StringDecoder.dec("", ""),
                                StringDecoder.dec("", ""));
                        httpURLConnection.setRequestProperty(StringDecoder.dec("", ""),
                                StringDecoder.dec("", ""));
                        String packageName = context.getPackageName();
                        StringBuffer stringBuffer = new StringBuffer();
                        // Values follow a fixed order, separated by decoded strings.
                        // encryptPayload returns an empty string when encryption fails, so an
                        // empty purchase field can be sent. getPackageInfo can throw
                        // NameNotFoundException, which is handled as a failure with code 12.
                        stringBuffer.append(StringDecoder.dec("", "")).append(BillingManager.connectionState).append(StringDecoder.dec("", "")).append(URLEncoder.encode(SignatureCipher.encryptPayload(context, purchase.getOriginalJson()), StringDecoder.dec("", ""))).append(StringDecoder.dec("", "")).append(packageName).append(StringDecoder.dec("", "")).append(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
                        httpURLConnection.setRequestMethod(StringDecoder.dec("", ""));
                        outputStream = httpURLConnection.getOutputStream();
                        // getBytes() uses the platform default charset, which is UTF-8 on Android.
                        outputStream.write(stringBuffer.toString().getBytes());
                        outputStream.flush();
                        // The first getResponseCode call waits for the server's reply. Later calls
                        // return the cached status without another request.
                        CrashReporter.getInstance().logMessage(context, StringDecoder.dec("", "") + httpURLConnection.getResponseCode());
                        if (200 != httpURLConnection.getResponseCode()) {
                            // On a non-200 status the body is never read. The caller gets the HTTP
                            // status with a fixed decoded message.
                            verifyCallback.onResult(httpURLConnection.getResponseCode(), StringDecoder.dec("", ""));
                        } else {
                            inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
                            bufferedReader = new BufferedReader(inputStreamReader, 2048);
                            stringBuffer = new StringBuffer();
                            // readLine strips line terminators, so a body that spans several lines
                            // is joined without separators before decryption.
                            while (true) {
                                String readLine = bufferedReader.readLine();
                                if (readLine == null) {
                                    break;
                                }
                                stringBuffer.append(readLine);
                            }

                            // If decryption fails this is an empty string, and new JSONObject("")
                            // then throws JSONException. That goes to the failure path with code
                            // 12.
                            String decryptPayload = SignatureCipher.decryptPayload(context, stringBuffer.toString());
                            CrashReporter.getInstance().logMessage(context, StringDecoder.dec("", "") + decryptPayload);
                            JSONObject jSONObject = new JSONObject(decryptPayload);
                            // optInt gives 0 and optString gives an empty string when a field is
                            // absent, so a reply missing these fields still reaches the callback.
                            verifyCallback.onResult(jSONObject.optInt(StringDecoder.dec("", "")), jSONObject.optString(StringDecoder.dec("", "")));
                        }
                        try {
                            outputStream.close();
                            if (bufferedReader != null) {
                                bufferedReader.close();
                            }
                            if (inputStreamReader != null) {
                                inputStreamReader.close();
                            }
                        } catch (IOException e) {
                            verifyCallback.onResult(12, e.getMessage());
                        }
                        httpURLConnection.disconnect();
                        // Returning here skips the shared failure handling below, so a completed
                        // exchange reports only its own result.
                        return;
                    } catch (Throwable requestError) {
                        failure = requestError;
                    }
                } catch (Throwable connectError) {
                    Throwable caught = connectError;
                    // The failure happened during URL creation or openConnection, so no connection
                    // exists and the later disconnect calls are skipped.
                    httpURLConnection = null;
                    failure = caught;
                }
                try {
                    CrashReporter.getInstance().logException(context, failure);
                    // getMessage() may be null for some throwables, so callers must accept a null
                    // message.
                    verifyCallback.onResult(12, failure.getMessage());
                } catch (Throwable callbackError) {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (bufferedReader != null) {
                            bufferedReader.close();
                        }
                        if (inputStreamReader != null) {
                            inputStreamReader.close();
                        }
                    } catch (IOException cleanupError) {
                        verifyCallback.onResult(12, cleanupError.getMessage());
                    }
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    throw callbackError;
                }
                // After a failure has been reported, release whatever was opened before it.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                } catch (IOException closeError) {
                    verifyCallback.onResult(12, closeError.getMessage());
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }.start();
    }

}
