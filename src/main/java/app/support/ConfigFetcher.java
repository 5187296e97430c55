/*
 * Performs one blocking HTTP or HTTPS request to an address built from AppInfo.getBaseUrl, fixed
 * pieces and the package name, and returns the response body as text. fetchConfigOrEmpty wraps
 * fetchConfig so callers never get null. Failures and non-200 responses leave the result at its
 * initial empty value.
 */
package app.support;

import app.base.StringDecoder;
import config.AppInfo;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Fetches a text document from an address built from the app's base URL and package name.
 */
public class ConfigFetcher {

    /**
     * Runs the network call on the calling thread and waits for it to finish.
     */
    public static String fetchConfigOrEmpty(Context context) {
        String config = fetchConfig(context);
        return config == null ? "" : config;
    }

    private static String fetchConfig(Context context) {
        HttpURLConnection conn = null;
        InputStreamReader is = null;
        String response = "";

        try {
            String address = AppInfo.getBaseUrl() + StringDecoder.decode("", "") + context.getPackageName() + StringDecoder.decode("", "");
            URL url = new URL(address);
            // The connection is cast to HttpsURLConnection only when the address starts with the
            // given prefix; both branches then get the same settings.
            if (address.startsWith(StringDecoder.decode("", ""))) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Connect and read each time out after 10000 ms, and a timeout ends in the catch
            // below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(StringDecoder.decode("", ""));
            conn.setRequestProperty(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            conn.setRequestProperty(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            int responseCode = conn.getResponseCode();
            // Only status 200 reads the body; any other code returns the initial empty response.
            if (200 == responseCode) {
                is = new InputStreamReader(conn.getInputStream());
                char[] buff = new char[8192];
                StringBuffer sb = new StringBuffer();
                int count;
                while ((count = is.read(buff)) != -1) {
                    sb.append(buff, 0, count);
                }
                response = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e1) {
            e1.printStackTrace();
        } finally {
            // The reader is closed and the connection disconnected even after a failure; a failure
            // while closing is only logged.
            try {
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }
}
