/*
 * Downloads a URL over HttpURLConnection into a temporary file and renames that file onto the
 * destination once the stream ends. A non-2xx status or an unexpected content type throws, and
 * DownloadTask.run reports that as an error. When the destination's length already equals a
 * positive Content-Length, the transfer is skipped and success is reported at once. Fields carry
 * the connection, destination, temp file and length between download and its private helpers, so
 * an instance handles one download at a time.
 */
package download;

import app.base.StringDecoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpDownloadTask extends DownloadTask {

    private HttpURLConnection connection;

    private File destination;

    private File tempFile;

    private long contentLength;

    /**
     * True only for a known, positive length. getContentLength gives -1 when the header is absent,
     * so a file of unknown size is always fetched again. For example, a 5000-byte file with
     * Content-Length 5000 is kept as it is.
     */
    private boolean isAlreadyDownloaded() {
        return destination.length() == contentLength && contentLength > 0;
    }

    private void createTempFile() {
        // The temp name is built from the destination path and the expected length, so a download
        // of a different size uses a different temp file.
        tempFile = new File(String.format(StringDecoder.decode("", ""), destination.getAbsolutePath(), contentLength));
    }

    /**
     * Removes the old destination so renameTo can move the finished temp file onto its name, then
     * reports success with the destination.
     */
    private void commitTempFile() {
        destination.delete();
        tempFile.renameTo(destination);
        notifySuccess(destination);
    }

    private void configureConnection() throws IOException {
        connection.setRequestProperty(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        connection.setRequestMethod(StringDecoder.decode("", ""));
        // Both timeouts are 10 seconds, so a stalled connect or read throws and becomes an error
        // callback.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
    }

    @Override
    protected void download(String url, File destinationFile) throws Exception {
        this.destination = destinationFile;
        URL url1 = new URL(url);
        // Uses the HTTPS subclass cast when the URL begins with a decoded prefix.
        if (url.startsWith(StringDecoder.decode("", ""))) {
            connection = (HttpsURLConnection) url1.openConnection();
        } else {
            connection = (HttpURLConnection) url1.openConnection();
        }

        configureConnection();
        connection.connect();

        int statusCode = connection.getResponseCode();

        // Only 200 to 299 pass. For example, 404 throws an Exception whose message is the code
        // followed directly by the reason phrase, with no separator.
        if (statusCode < 200 || statusCode >= 300) {
            connection.disconnect();
            throw new Exception(statusCode + connection.getResponseMessage());
        }

        String contentType = connection.getContentType();
        // A missing content type is accepted; a present one without the decoded marker is treated
        // as an error reply from the server.
        if (contentType != null && !contentType.contains(StringDecoder.decode("", ""))) {
            String errorMessage = StringDecoder.decode("", "");
            try {
                // The body is read in full into the error message only for a second decoded type
                // marker; a failure while reading leaves the default message in place.
                if(contentType.contains(StringDecoder.decode("", ""))) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder responseBuilder = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        responseBuilder.append(line);
                    }
                    br.close();
                    errorMessage = responseBuilder.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            connection.disconnect();
            connection = null;
            throw new Exception(errorMessage);
        }

        // This is an int, so it is -1 when the length is unknown, and progress then reports a
        // total of -1.
        contentLength = connection.getContentLength();

        if (isAlreadyDownloaded()) {
            connection.disconnect();
            connection = null;
            notifySuccess(destination);
            return;
        }

        createTempFile();

        FileOutputStream fileOutputStream = new FileOutputStream(tempFile);

        InputStream inputStream = connection.getInputStream();

        byte[] buffer = new byte[8192];

        int currentRead = 0;
        long currentBufferSize = 0;
        long lastTimestamp = System.currentTimeMillis();

        while ((currentRead = inputStream.read(buffer)) != -1) {
            fileOutputStream.write(buffer, 0, currentRead);
            currentBufferSize += currentRead;
            // Limits progress posts to one per 200 ms. A download that finishes within 200 ms
            // posts none, and the final byte count may never be posted.
            if (System.currentTimeMillis() - lastTimestamp > 200) {
                notifyProgress(currentBufferSize, contentLength);
                lastTimestamp = System.currentTimeMillis();
            }
        }

        connection.disconnect();
        // The file stream is closed before the commit, so the temp file is complete when it is
        // renamed.
        fileOutputStream.close();

        connection = null;
        commitTempFile();
    }

}
