package utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Reads an image stored in a zip file. */
public class ZipImageLoader {

    /** The image of this entry, or null when the zip lacks it; closes the zip when asked. */
    public static Bitmap readBitmap(ZipFile zipFile, String name, boolean closeZip) throws IOException {
        try {
            ZipEntry entry = zipFile.getEntry(name);
            if (entry == null) {
                return null;
            }
            try (InputStream in = zipFile.getInputStream(entry)) {
                return BitmapFactory.decodeStream(in);
            }
        } finally {
            if (closeZip) {
                zipFile.close();
            }
        }
    }
}
