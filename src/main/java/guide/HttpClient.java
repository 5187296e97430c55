/*
 * Sends one POST with a JSON body and reads the whole reply as UTF-8 text, blocking the calling
 * thread for up to the connect and read timeouts of 15 seconds each. Every failure (a bad URL, a
 * non-200 status, an I/O error) becomes an empty string, so callers see failure and an empty body
 * the same way. The connection is disconnected in finally on every path.
 */
package guide;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import data.PermissionRequest;

/**
 * Posts the guide request as JSON and returns the reply body; "" on an error code or when the
 * server can't be reached (PermissionManager asks only when the phone is online).
 */
public class HttpClient {

    public static String fetch(Context context, String url, PermissionRequest request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // try-with-resources closes the request stream before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toJson().getBytes(StandardCharsets.UTF_8));
            }
            // Only exactly 200 counts as success; other 2xx codes such as 201 also return "".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                // Reads in 4 KB chunks until the end of the stream. The bytes are decoded only at
                // the end, so a multi-byte character split across two chunks still decodes
                // correctly.
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
