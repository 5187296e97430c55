/*
 * Opens connections with URL.openConnection without connecting; a non-HTTP URL such as file: fails
 * the cast with ClassCastException.
 */
package app.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connection factory backed by {@link HttpURLConnection}.
 */
public class DefaultUrlConnectionFactory implements UrlConnectionFactory {

    @Override
    public HttpURLConnection open(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }
}
