/*
 * Downloads a config text over HTTP or HTTPS and returns it as a string. The URL is built from the
 * configured base URL and the app's package name. fetchConfig wraps readRemoteConfig and turns a
 * null into an empty string. readRemoteConfig itself returns "" when the status is not 200 or when
 * any exception or error is caught, so callers get an empty string rather than an exception.
 */
package app.config;

import app.base.StringDecoder;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.constants.AppConstants;

public class  RemoteConfigFetcher {

    public static String fetchConfig(Context context) {
        String response = readRemoteConfig(context);
        if (null == response) {
            response = "";
        }
        return response;
    }


    private static String readRemoteConfig(Context context) {
        String response = "";
        InputStreamReader reader = null;
        HttpURLConnection urlConnection = null;

        try {
            String queryName = AppConstants.getConfigBaseUrl() + StringDecoder.decode("", "") + context.getPackageName() + StringDecoder.decode("", "");
            URL url = new URL(queryName);
            // A URL whose text starts with the decoded prefix is cast to HttpsURLConnection; any
            // other URL uses the plain HttpURLConnection.
            if (queryName.startsWith(StringDecoder.decode("", ""))) {
                urlConnection = (HttpsURLConnection) url.openConnection();
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Both timeouts are 10 seconds, so a stalled server ends up in the catch block and the
            // result is an empty string.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestMethod(StringDecoder.decode("", ""));

            urlConnection.setRequestProperty(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

            urlConnection.setRequestProperty(StringDecoder.decode("", ""), StringDecoder.decode("", ""));

            if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
                reader = new InputStreamReader(urlConnection.getInputStream());

                // The body is read in 8192-char chunks. Only the count actually read is appended,
                // so a short final read adds no stale chars.
                char[] chars = new char[8192];
                StringBuffer sb = new StringBuffer();
                int readSize = 0;
                while ((readSize = reader.read(chars)) != -1) {
                    sb.append(chars, 0, readSize);
                }
                response = sb.toString();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null)
                    reader.close();
                if (urlConnection != null)
                    urlConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Because the return sits in finally, the method returns response even when closing
            // throws or an error was caught earlier.
            return response;
        }
    }

}
