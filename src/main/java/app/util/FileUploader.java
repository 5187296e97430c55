/*
 * Uploads one file as a multipart POST on a new background thread and reports the outcome through
 * UploadCallback. startUpload builds a File from the constructor's path and calls upload with a
 * decoded URL. upload writes a text part, then a part headed with the file name followed by the
 * raw file bytes, then the closing delimiter. On HTTP 200 the body is parsed as JSON and a decoded
 * field goes to onSuccess, or to onError if it is missing or empty. Other status codes and I/O or
 * URL failures go to onError. Callbacks run on the upload thread.
 */
package app.util;

import app.base.StringDecoder;

import android.text.TextUtils;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

public class FileUploader {
    private final String userAgent = StringDecoder.decode("", "");
    private final String logTag = StringDecoder.decode("", "");
    /**
     * Ten seconds, applied to both the connect timeout and the read timeout.
     */
    private final int timeoutMillis = 10000;
    private final String contentType = StringDecoder.decode("", "");
    /**
     * Returned by upload after a 200 response; the multipart separator actually written is the
     * per-request UUID.
     */
    private final String boundary = StringDecoder.decode("", "");
    /**
     * Returned on every path except a 200 response, including after caught exceptions; startUpload
     * ignores the return value.
     */
    private final String defaultResult = StringDecoder.decode("", "");

    public interface UploadCallback {
        void onSuccess(String message);

        void onError(String error);
    }

    private String filePath;
    private UploadCallback callback;

    /**
     * Each call starts a separate thread and a separate request; nothing stops repeated calls from
     * uploading the same file again.
     */
    public void startUpload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                String url = StringDecoder.decode("", "");
                upload(file, url);
            }
        }).start();
    }

    public FileUploader(String filePath, UploadCallback callback) {
        super();
        this.filePath = filePath;
        this.callback = callback;
    }

    private String upload(File file, String path) {
        // A fresh random UUID serves as the multipart separator, both in the Content-Type header
        // and between the parts of the body.
        String uuid = UUID.randomUUID().toString();
        String twoHyphens = StringDecoder.decode("", "");
        String multipartType = StringDecoder.decode("", "");
        HttpURLConnection con = null;
        DataOutputStream wr = null;
        OutputStream os = null;
        InputStream fileInputStream = null;
        InputStreamReader isr = null;
        try {
            URL url = new URL(path);
            con = (HttpURLConnection) url.openConnection();

            con.setReadTimeout(timeoutMillis);
            con.setConnectTimeout(timeoutMillis);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestMethod(StringDecoder.decode("", ""));
            con.setRequestProperty(StringDecoder.decode("", ""), contentType);
            con.setRequestProperty(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            con.setRequestProperty(StringDecoder.decode("", ""), multipartType + StringDecoder.decode("", "") + uuid);
            // new File never yields null, so this branch does not run when called from
            // startUpload. If it did, it would return without calling the callback, and the
            // finally block would still disconnect.
            if (file == null) {
                return defaultResult;
            }
            os = con.getOutputStream();
            wr = new DataOutputStream(os);
            // Each part line ends in CRLF, and an empty CRLF line separates a part's headers from
            // its content, as multipart framing requires.
            StringBuffer sb = new StringBuffer();
            sb.append(twoHyphens);
            sb.append(uuid);
            sb.append("\r\n");
            sb.append(StringDecoder.decode("", "") + "\r\n" + "\r\n");
            sb.append(StringDecoder.decode("", "") + "\r\n");
            sb.append(twoHyphens);
            sb.append(uuid);
            sb.append("\r\n");
            sb.append(
                    StringDecoder.decode("", "") + file.getName() + StringDecoder.decode("", "")
                            + "\r\n");
            sb.append(StringDecoder.decode("", "") + "\r\n");
            sb.append("\r\n");
            if (StepUtils.isNotRestricted()) {
                Log.e(logTag, path);
                Log.e(logTag, sb.toString());
            }
            // getBytes uses the platform default charset, so the file name in the part header is
            // encoded with that charset.
            wr.write(sb.toString().getBytes());
            fileInputStream = new FileInputStream(file);
            int bytesRead;
            byte[] buf = new byte[1024];
            // Copies the file in 1024-byte chunks. For example, a 2500-byte file is written as
            // 1024, 1024 and 452 bytes.
            while ((bytesRead = fileInputStream.read(buf)) != -1) {
                wr.write(buf, 0, bytesRead);
            }
            // A CRLF ends the file data. The closing delimiter is then twoHyphens, the UUID and
            // twoHyphens again.
            wr.write("\r\n".getBytes());
            wr.write((twoHyphens + uuid + twoHyphens + "\r\n").getBytes());
            wr.flush();
            // Reading the status code completes the request and waits for the reply, subject to
            // the read timeout.
            int code = con.getResponseCode();
            if (StepUtils.isNotRestricted()) {
                Log.e(logTag, StringDecoder.decode("", "") + code);
            }

            if (code == 200) {
                isr = new InputStreamReader(con.getInputStream());
                char[] buffer = new char[8192];
                StringBuffer sb2 = new StringBuffer();
                // code is reused as the count of characters read; it ends as -1 and is not read
                // again.
                while ((code = isr.read(buffer)) != -1) {
                    sb2.append(buffer, 0, code);
                }
                String result = sb2.toString();
                String msg = "";
                // If the body is not valid JSON or lacks the decoded field, msg stays empty and
                // the callback gets onError below.
                try {
                    JSONObject json = new JSONObject(result);
                    msg = json.getString(StringDecoder.decode("", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (StepUtils.isNotRestricted()) {
                    Log.e(logTag, result + StringDecoder.decode("", ""));
                }

                if (callback != null) {
                    if (!TextUtils.isEmpty(msg)) {
                        callback.onSuccess(msg);
                    } else {
                        callback.onError(StringDecoder.decode("", ""));
                    }
                }
                return boundary;
            }

            // Any status other than 200 is reported as its number in text form, for example "500".
            if (callback != null) {
                callback.onError("" + code);
            }

            return defaultResult;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("" + e);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("" + e);
            }
        } finally {
            // An IOException from any close ends this block, so the resources after it in this
            // list are neither closed nor disconnected.
            try {
                if (os != null) {
                    os.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (wr != null) {
                    wr.close();
                }
                if (con != null) {
                    con.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return defaultResult;
    }
}
