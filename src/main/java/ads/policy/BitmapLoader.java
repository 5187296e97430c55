/*
 * Downloads an image on a background thread, optionally resizes or crops it, and hands the result
 * to an ImageCallback on the given Activity's UI thread. loadBitmap drives the flow: it fetches
 * the URL and follows a 302 redirect by starting a new load. On success it either scales the image
 * to a width taken from a dimension resource or crops tall images to their middle band.
 * scaleBitmap and cropBitmap draw into a new bitmap and recycle their input, and notifyFailure
 * reports failures on the UI thread.
 */
package ads.policy;

import app.base.StringDecoder;
import ads.tracking.CrashReporter;
import ads.util.DimenResIds;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoader {
    /**
     * Returns at once, because all network and decoding work runs on a new thread. Both callback
     * methods are posted to the activity's UI thread, and a null callback means nothing is
     * reported.
     */
    public static void loadBitmap(final Activity activity, final String url, final ImageCallback imageCallback, final boolean fitWidth) {
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap;
                HttpURLConnection httpURLConnection;
                InputStream inputStream = null;
                try {
                    httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                    // A connection gets ten seconds to open and thirty to read; a timeout throws
                    // into the catch below and becomes a failure callback.
                    httpURLConnection.setConnectTimeout(10000);
                    httpURLConnection.setReadTimeout(30000);
                    httpURLConnection.setRequestMethod(StringDecoder.decode("", ""));
                    int responseCode = httpURLConnection.getResponseCode();
                    if (responseCode == 200) {
                        inputStream = httpURLConnection.getInputStream();
                        Bitmap decoded = BitmapFactory.decodeStream(inputStream);
                        // decodeStream returns null when the data is not an image, and a
                        // zero-sized or recycled result is handled the same way.
                        if (decoded == null || decoded.isRecycled() || decoded.getWidth() == 0 || decoded.getHeight() == 0) {
                            BitmapLoader.notifyFailure(activity, imageCallback);
                        } else {
                            if (fitWidth) {
                                // Both axes use the factor targetWidth / width. For example, a
                                // 1080x720 image with a 360 px target gives a factor of 1/3 and a
                                // 360x240 result.
                                float targetWidth = activity.getResources().getDimension(DimenResIds.resId);
                                // same factor on both axes keeps the aspect ratio
                                bitmap = BitmapLoader.scaleBitmap(decoded, targetWidth / ((float) decoded.getWidth()), targetWidth / ((float) decoded.getWidth()));
                                if (bitmap == null || bitmap.isRecycled()) {
                                    BitmapLoader.notifyFailure(activity, imageCallback);
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (imageCallback != null) {
                                                imageCallback.onLoaded(bitmap);
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Images taller than 0.8 of their width are cut to the central 60
                                // percent of their height. For example, a 500x500 image has ratio
                                // 1.0 and becomes 500x300.
                                if (((float) decoded.getHeight()) / ((float) decoded.getWidth()) > 0.8f) {
                                    CrashReporter.getInstance().logMessage(activity, StringDecoder.decode("", ""));
                                    bitmap = BitmapLoader.cropBitmap(decoded, 0.6f);
                                } else {
                                    bitmap = decoded;
                                }
                                if (bitmap == null || bitmap.isRecycled()) {
                                    BitmapLoader.notifyFailure(activity, imageCallback);
                                } else {
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (imageCallback != null) {
                                                imageCallback.onLoaded(bitmap);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } else if (responseCode == 302) {
                        String redirectUrl = httpURLConnection.getHeaderField(StringDecoder.decode("", ""));
                        // An empty redirect target, or one equal to the current URL, would repeat
                        // the same request, so both end as a failure. Any other target starts a
                        // fresh load on a new thread with the same callback and options.
                        if (TextUtils.isEmpty(redirectUrl) || redirectUrl.equals(url)) {
                            BitmapLoader.notifyFailure(activity, imageCallback);
                        } else {
                            BitmapLoader.loadBitmap(activity, redirectUrl, imageCallback, fitWidth);
                        }
                    } else {
                        BitmapLoader.notifyFailure(activity, imageCallback);
                    }
                    // Runs after every handled response code. The stream is opened only on a 200
                    // response, so only that path has a stream to close.
                    httpURLConnection.disconnect();
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable th) {
                    // Any error here, including a failed connection or running out of memory while
                    // decoding, is printed, reported through onFailure, and then the stream is
                    // closed.
                    try {
                        th.printStackTrace();
                        BitmapLoader.notifyFailure(activity, imageCallback);
                    } catch (Throwable th2) {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                        throw th2;
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Keeps the full width and heightRatio of the height, centred vertically. The source bitmap is
     * recycled, so the caller must not use it afterwards. Returns null when no target bitmap can
     * be allocated.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, float heightRatio) {
        int width = bitmap.getWidth();
        int height = (int) (((float) bitmap.getHeight()) * heightRatio);
        Bitmap result = null;
        boolean failed = true;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            failed = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } catch (OutOfMemoryError e4) {
            e4.printStackTrace();
        }
        // After a failed allocation, garbage collection is requested and the allocation is tried
        // once more; an OutOfMemoryError on this second try is not caught here.
        if (result == null || failed) {
            System.gc();
            System.gc();
            try {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (NullPointerException e3) {
                e3.printStackTrace();
            } catch (IllegalArgumentException e22) {
                e22.printStackTrace();
            }
        }
        if (result == null) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        // Clears no paint flags and sets 3, the anti-alias and bitmap-filter flags, for everything
        // drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        Matrix matrix = new Matrix();
        // Shifts the source up by half the removed height. For example, 500 rows cropped to 300
        // gives an offset of -100, so source rows 100 to 399 fill the result.
        matrix.postTranslate(0.0f, -(bitmap.getHeight() - height) / 2.0f);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, matrix, paint);
        bitmap.recycle();
        return result;
    }

    /**
     * The target size is the source size times each factor, truncated toward zero. The method
     * draws the source through a scale matrix and recycles it. Returns null if the target cannot
     * be allocated, which includes a factor that yields zero width or height.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        int width = (int) (((float) bitmap.getWidth()) * scaleX);
        int height = (int) (((float) bitmap.getHeight()) * scaleY);
        Bitmap result = null;
        boolean failed = true;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            failed = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } catch (OutOfMemoryError e4) {
            e4.printStackTrace();
        }
        if (result == null || failed) {
            System.gc();
            System.gc();
            try {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (NullPointerException e22) {
                e22.printStackTrace();
            } catch (IllegalArgumentException e3) {
                e3.printStackTrace();
            }
        }
        if (result == null) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, matrix, paint);
        bitmap.recycle();
        return result;
    }

    /**
     * Does nothing unless both the activity and the callback are present; otherwise onFailure is
     * posted to the UI thread.
     */
    private static void notifyFailure(final Activity activity, final ImageCallback imageCallback) {
        if (activity != null && imageCallback != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    imageCallback.onFailure();
                }
            });
        }
    }

    /**
     * Implemented by callers of loadBitmap; both methods are invoked on the UI thread.
     */
    public interface ImageCallback {
        void onFailure();

        void onLoaded(Bitmap bitmap);
    }
}
