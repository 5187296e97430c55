/*
 * Caches decoded bitmaps in one process-wide map, keyed by a boxed resource id or a path string,
 * so repeated loads return the same Bitmap object. Each loader checks the map first. It decodes
 * again only when the entry is missing or recycled, then stores the new result. The three loaders
 * are static synchronized, so lookups and stores from callers and from the preload thread run one
 * at a time on the class lock. preloadZipBitmaps fills the cache in the background for names that
 * later loadZipBitmap calls will request.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.base.StringDecoder;
import app.config2.ResourceDownloader;
import androidx.core.content.ContextCompat;
import stream.StreamWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BitmapCache {
  /**
   * Asset loads and zip loads both use the plain path string as the key, so equal paths from
   * either source share one entry.
   */
  private static HashMap<Object, Bitmap> bitmapCache = new HashMap<>();

  public static synchronized Bitmap loadResourceBitmap(Context context, int resourceId) {
    Bitmap bitmap = null;
    Bitmap cached = bitmapCache.get(resourceId);
    // A recycled bitmap can no longer be drawn, so it counts as a miss and gets replaced.
    if (cached == null || cached.isRecycled()) {
      bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
      if (bitmap == null) {
        // Not a bitmap resource: render the drawable into a bitmap instead
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        if (drawable != null) {
          // The bounds must be set before draw, and the bitmap is sized to the drawable's
          // intrinsic width and height.
          drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
          bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
              Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          drawable.draw(canvas);
        }
      }
      // A null result is stored too, but get then returns null, so the next call tries to decode
      // again.
      bitmapCache.put(resourceId, bitmap);
    } else {
      return cached;
    }
    return bitmap;
  }

  public static synchronized Bitmap loadAssetBitmap(Context context, String assetPath) {
    Bitmap result = null;
    Bitmap cached = bitmapCache.get(assetPath);
    if (cached == null || cached.isRecycled()) {
      try {
        // With a null context nothing is decoded, and a null result is cached and returned.
        if (context != null) {
          InputStream is = context.getAssets().open(assetPath);
          result = BitmapFactory.decodeStream(new StreamWrapper(is));
        }
        bitmapCache.put(assetPath, result);
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      return cached;
    }
    return result;
  }

  public static synchronized Bitmap loadZipBitmap(ZipFile zip, String assetPath, boolean stream) {
    Bitmap result = null;
    Bitmap cached = bitmapCache.get(assetPath);
    if (cached == null || cached.isRecycled()) {
      try {
        ZipEntry entry = zip.getEntry(assetPath);
        InputStream is = zip.getInputStream(entry);
        // The stream flag chooses whether the raw entry stream is wrapped in StreamWrapper, which
        // loadAssetBitmap always does.
        result = BitmapFactory.decodeStream(stream ? new StreamWrapper(is) : is);
        bitmapCache.put(assetPath, result);
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      return cached;
    }
    return result;
  }

  public static void preloadZipBitmaps(Context context, final ArrayList<String> names) {
    final File resourceFile = ResourceDownloader.filesFile(context, StringDecoder.decode("", ""));
    // Decoding runs on a new thread, so the caller is not blocked and gets no completion signal.
    Thread preloadThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          ZipFile zip = new ZipFile(resourceFile);
          for (String name : names) {
            loadZipBitmap(zip, name, true);
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    });
    preloadThread.start();
  }

}
