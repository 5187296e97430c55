package app.state;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import java.util.ArrayList;

import app.style.BitmapItem;
import app.style.TextStyle;

/** What the share picture is made of, read by {@link app.capture.ScreenshotRenderer}. */
public class CaptureState {

    private static final CaptureState instance = new CaptureState();

    public Bitmap backgroundBitmap;
    /** A picture to load in place of the background; null for none. */
    public Uri filterSource;
    /** How the background sits on screen; the renderer scales it to the output size. */
    public final Matrix displayMatrix = new Matrix();
    public ArrayList<TextStyle> textItems = new ArrayList<>();
    public ArrayList<BitmapItem> bitmapItems = new ArrayList<>();
    /** Where the picture is written. */
    public String outputDir = "";

    public static CaptureState getInstance() {
        return instance;
    }
}
