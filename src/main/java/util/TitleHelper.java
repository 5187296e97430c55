package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Colours of the system bars behind a screen's title, and the fitting of title texts into a few
 * lines. Colours are resource ids.
 */
public class TitleHelper {

    /** A title shrinks to at most this share of its size before it may take more lines. */
    private static final float MIN_TEXT_SCALE = 0.6f;

    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        if (window != null) {
            window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    public static void setNavigationBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        if (window != null) {
            window.setNavigationBarColor(ContextCompat.getColor(activity, colorRes));
        }
    }

    public static void setTitleColor(Activity activity, int colorRes) {
        setStatusBarColor(activity, colorRes);
    }

    public static void applyTheme(Activity activity, int colorRes) {
        setStatusBarColor(activity, colorRes);
        setNavigationBarColor(activity, colorRes);
    }

    /** Lays the screen out behind a transparent status bar; the title pads itself below it. */
    public static void init(Activity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void setupTitle(Activity activity) {
        init(activity);
    }

    /** Keeps a bottom bar above the navigation bar. */
    public static void applyTo(Activity activity, View bottomBar) {
        if (bottomBar == null) {
            return;
        }
        final int bottom = bottomBar.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(bottomBar, (v, insets) -> {
            Insets nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottom + nav.bottom);
            return insets;
        });
    }

    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }

    /** Sets the text and shrinks it until it fits maxLines within widthDp. */
    public static void setStyledText(TextView view, String text, int maxLines, int widthDp) {
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, view.getResources().getDisplayMetrics());
        applyTextStyle(view, text, maxLines, (int) width, 0);
    }

    /** Sets the text and shrinks it until it fits maxLines within widthPx (less paddingPx). */
    public static void applyTextStyle(TextView view, String text, int maxLines, int widthPx, int paddingPx) {
        view.setText(text);
        fit(view, text, maxLines, widthPx - paddingPx);
    }

    public static void fitTextWidth(TextView view, int widthPx) {
        fit(view, view.getText(), 1, widthPx);
    }

    private static void fit(TextView view, CharSequence text, int maxLines, int widthPx) {
        if (text == null || widthPx <= 0) {
            return;
        }
        float size = view.getTextSize();
        float min = size * MIN_TEXT_SCALE;
        android.text.TextPaint paint = new android.text.TextPaint(view.getPaint());
        while (size > min) {
            paint.setTextSize(size);
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, widthPx)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
            if (layout.getLineCount() <= maxLines) {
                break;
            }
            size -= 1f;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, min));
    }
}
