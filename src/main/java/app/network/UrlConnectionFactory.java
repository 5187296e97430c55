/*
 * Single-method seam that turns a URL into an HttpURLConnection for callers.
 */
package app.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens {@link java.net.HttpURLConnection} instances.
 */
public interface UrlConnectionFactory {

    HttpURLConnection open(URL url) throws IOException;
}
