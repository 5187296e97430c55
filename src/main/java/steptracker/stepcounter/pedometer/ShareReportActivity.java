/*
 * Fills a card with today's steps, distance and calories from StepUtils. On the share button,
 * share() draws that card into a bitmap and makes it the background of the shared CaptureState. It
 * then adds the report text as the state's only text item and points the output at a cache file.
 * ScreenshotRenderer calls back with the file path, and ShareHelper sends that file with the text.
 * Because the text lives in a static field, getShareMessage returns whatever the most recent
 * onCreate built.
 */
package steptracker.stepcounter.pedometer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import app.capture.BitmapUtils;
import app.capture.ScreenshotRenderer;
import app.state.CaptureState;
import app.style.TextStyle;
import app.util.ShareHelper;
import app.util.StepUtils;
import pedometer.steptracker.calorieburner.stepcounter.R;

/**
 * Shows today's report (steps, distance, calories) as a card and shares it: the card becomes a
 * picture through {@link ScreenshotRenderer}, sent with the report's text to the app the user
 * picks.
 */
public class ShareReportActivity extends BaseActivity {

    /**
     * Empty until the first onCreate; every later onCreate overwrites it, whichever instance runs.
     */
    private static String shareMessage = "";

    /** 0: the share sheet; ShareHelper sets {@link #hasShared} for it. */
    public int shareType = 0;
    /**
     * Only the capture callback in share() sets this to true here; nothing here sets it back.
     */
    public boolean hasShared = false;

    private View card;

    /** The text of the last report shared (or about to be). */
    public static String getShareMessage() {
        return shareMessage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_report);
        card = findViewById(R.id.share_report_card);
        ((TextView) findViewById(R.id.share_report_steps)).setText(String.valueOf(StepUtils.todaySteps));
        ((TextView) findViewById(R.id.share_report_distance)).setText(
                String.format(Locale.getDefault(), "%.2f km", StepUtils.distanceKm));
        ((TextView) findViewById(R.id.share_report_calories)).setText(
                String.format(Locale.getDefault(), "%.0f kcal", StepUtils.calories));
        shareMessage = getString(R.string.share_report_message, StepUtils.todaySteps, getString(R.string.app_name));
        findViewById(R.id.share_report_close).setOnClickListener(v -> finish());
        findViewById(R.id.share_report_button).setOnClickListener(v -> share());
    }

    private void share() {
        // CaptureState is one shared instance, so the matrix and text list are cleared here;
        // otherwise a previous capture's transform and text items would be drawn into this picture
        // too.
        CaptureState state = CaptureState.getInstance();
        state.backgroundBitmap = cardBitmap();
        state.displayMatrix.reset();
        state.textItems.clear();
        TextStyle steps = new TextStyle();
        steps.text = shareMessage;
        steps.color = Color.BLACK;
        steps.lineSpacing = -0.05f;
        steps.letterSpacing = 0.05f;
        state.textItems.add(steps);
        state.outputDir = new File(getCacheDir(), "share_report.jpg").getAbsolutePath();
        // The path may come back null; it is passed on as an empty string rather than null.
        new ScreenshotRenderer().capture(this, filePath -> {
            hasShared = true;
            String title = getString(R.string.share_report_title);
            try {
                ShareHelper.shareFile(this, filePath == null ? "" : filePath, title, title, shareMessage);
            } catch (IllegalArgumentException e) {
                // The picture's file provider is not known: the report goes as text.
                ShareHelper.shareFile(this, "", title, title, shareMessage);
            }
        });
    }

    private Bitmap cardBitmap() {
        // A card that has not been laid out yet has a width or height of 0; clamping to 1 keeps
        // the requested size valid, at the cost of a blank 1x1 picture.
        int w = Math.max(1, card.getWidth());
        int h = Math.max(1, card.getHeight());
        Bitmap bitmap = BitmapUtils.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A null bitmap skips the drawing and is returned as it is, so it becomes the capture
        // background unchanged.
        if (bitmap != null) {
            card.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    @Override
    public String getPageTitle() {
        return "ShareReportActivity";
    }
}
