/*
 * Covers four helpers behind the sharing and device screens. A cache file is turned into a content
 * uri through FileProvider, using the contexts that MyFileProvider supplies. SpannableHelper
 * places an icon span, a version number is parsed from the ro.build.version.emui system property,
 * and BitmapUtils decodes a picture at a reduced size. The test that overrides system properties
 * relies on the After method to reset them.
 */
package app.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;

import app.capture.BitmapUtils;
import app.device.SpannableHelper;
import app.lottie.CenteredImageSpan;
import app.permission.rom.HuaweiSettings;
import steptracker.stepcounter.pedometer.provider.MyFileProvider;

/** Rules the share, text and permission-guide jobs rest on. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class SharingAndDeviceRulesTest {

    @After
    public void resetProperties() {
        // Without this reset, the property overrides from the version test would stay in place for
        // later tests.
        ShadowSystemProperties.reset();
    }

    /** A picture saved in the cache is handed to other apps as a content uri of the app's provider. */
    @Test
    public void cachedFileIsSharedThroughAppProvider() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(MyFileProvider.getEffectiveContext(context).getCacheDir(), "share.png");
        // Passes whether the file is newly created or was left by an earlier run.
        assertTrue(file.createNewFile() || file.exists());

        // getUriForFile maps the file only under the paths declared by the provider with this
        // authority; the result is a content uri, not a file path.
        Uri uri = FileProvider.getUriForFile(MyFileProvider.getProviderContext(context),
                "pedometer.steptracker.calorieburner.stepcounter.fileprovider", file);

        assertEquals("content", uri.getScheme());
        assertEquals("pedometer.steptracker.calorieburner.stepcounter.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/share.png"));
    }

    /** The icon takes the place of the character at the given index; a bad index leaves plain text. */
    @Test
    public void iconStandsAtItsIndex() {
        Context context = RuntimeEnvironment.getApplication();
        // In "Sync  " index 4 is the first of the two trailing spaces, so the icon span runs from
        // 4 to 5.
        Spanned text = (Spanned) SpannableHelper.insertImage(context, "Sync  ",
                android.R.drawable.ic_menu_info_details, 4, 2, 2);
        CenteredImageSpan[] spans = text.getSpans(0, text.length(), CenteredImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(4, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanEnd(spans[0]));

        // "Sync" has length 4, so index 4 lies past the last character and no span is added.
        Spanned outside = (Spanned) SpannableHelper.insertImage(context, "Sync",
                android.R.drawable.ic_menu_info_details, 4, 2, 2);
        assertEquals(0, outside.getSpans(0, outside.length(), CenteredImageSpan.class).length);
    }

    /** The EMUI major version picks the Huawei guide; phones without EMUI give 0. */
    @Test
    public void emuiVersionIsReadFromTheSystem() {
        // With no property set, the version reads as 0.
        assertEquals(0, HuaweiSettings.getEmuiVersion());
        // The major number comes from the text after the prefix: "9.1.0" gives 9 and "10.0.0"
        // gives 10, so a two-digit major is read whole.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1.0");
        assertEquals(9, HuaweiSettings.getEmuiVersion());
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.0.0");
        assertEquals(10, HuaweiSettings.getEmuiVersion());
    }

    /** The share picture's background is decoded halved while it still covers the picture; an unreadable uri gives null. */
    @Test
    public void backgroundIsDecodedAtTheSmallestSizeThatStillCovers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "background.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(file);

        // From a 400 px square, a 100 target halves twice to 100, and a 150 target stops at 200
        // because halving again to 100 would not cover it. A 400 by 300 target keeps the full
        // size, since 200 would fall short of the 400 width.
        assertEquals(100, BitmapUtils.loadBitmap(context, 100, 100, uri, Bitmap.Config.ARGB_8888).getWidth());
        assertEquals(200, BitmapUtils.loadBitmap(context, 150, 150, uri, Bitmap.Config.ARGB_8888).getWidth());
        assertEquals(400, BitmapUtils.loadBitmap(context, 400, 300, uri, Bitmap.Config.ARGB_8888).getWidth());
        // A uri to a file that doesn't exist yields null.
        assertNull(BitmapUtils.loadBitmap(context, 100, 100, Uri.fromFile(new File(file.getParent(), "none.png")), Bitmap.Config.ARGB_8888));
    }
}
