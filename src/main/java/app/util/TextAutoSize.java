/*
 * Static helpers that pick and apply text sizes so strings fit a width, a line count or a height,
 * plus screen-size checks, visibility toggles and square shape drawables. Most sizing methods copy
 * a TextView's paint, set a candidate size, and lay the text out with StaticLayout, often through
 * buildStaticLayout. They then either binary-search between a lower and an upper size, or step
 * down one pixel at a time until the line and height limits hold. The multi-string variants first
 * choose the string that measures widest at the starting size and size only that one. The only
 * shared state is sizeCache, which computeTextSize fills per stripped text length; it is a plain
 * SparseArray with no locking.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import app.R;
import app.base.StringDecoder;

public class TextAutoSize {



    /**
     * Called by processSpans once for each StyleSpan found in the parsed HTML, with that span's
     * start and end offsets in the builder; the callback may edit the builder in place.
     */
    public interface SpanCallback {
        void onSpan(Context ctx, SpannableStringBuilder sb, int start, int end);
    }

    /**
     * Returns true when height divided by width is at most 1.5. For example, 1080x1620 gives
     * exactly 1.5 and counts, while 1080x2340 gives about 2.17 and does not. The pixel values
     * follow the current orientation, so a landscape display gives a ratio below 1 and always
     * counts. A null context, resources or metrics yields false.
     */
    public static boolean isNearSquareScreen(Context context) {
        boolean result = false;
        if (context != null && context.getResources() != null
                && context.getResources().getDisplayMetrics() != null) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;
            float ratio = (height * 1.0f) / (width * 1.0f);
            if (ratio <= 1.5) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Alias for setHeaderBackground; color is a color resource id resolved through
     * ContextCompat.getColor, not a packed ARGB value.
     */
    public static void setHeaderColor(Activity activity, int color) {
        setHeaderBackground(activity, color);
    }

    /**
     * Writes visibility into the view's tag and applies it only when isChanged is true, but
     * compares against the tag read before any write. So the return value says whether the earlier
     * tag already equalled visibility; a first call on an untagged view returns false.
     * Integer.equals means a tag of any other type never matches, and any other use of setTag on
     * this view is overwritten.
     */
    public static boolean setVisibilityWithTag(final View view, Integer visibility, boolean isChanged) {
        Object tag = view.getTag();
        if (isChanged) {
            view.setTag(visibility);
            view.setVisibility(visibility);
        }
        return visibility.equals(tag);
    }

    /**
     * Finds a width at which the text wraps no further than its own line breaks and returns that
     * layout. It starts at 10000 px and doubles; text needing 25000 px is built at 10000, 20000
     * and then 40000, where the loop stops.
     */
    public static StaticLayout layoutToSingleLine(TextView textView, CharSequence text) {
        TextPaint paint = copyPaint(textView);

        int width = 10000; // Start with a large width
        // split with limit -1 keeps trailing empty pieces, so "a\n" counts as two lines, the same
        // count StaticLayout gives for a trailing newline.
        int lines = text.toString().split("\n", -1).length; // line breaks stay at any width

        StaticLayout layout = buildStaticLayout(text, paint, width);

        while (layout.getLineCount() > lines) {
            width *= 2; // Double the width
            layout = buildStaticLayout(text, paint, width);
        }
        return layout;
    }



    /**
     * Returns a separate TextPaint built from the view's paint, so size changes made while
     * measuring do not change how the view draws.
     */
    public static TextPaint copyPaint(TextView textView) {
        return new TextPaint(textView.getPaint());
    }

    /**
     * Takes the larger of the advance width and the glyph bounding-box width, because glyphs with
     * overhang, such as italics, can draw past their advance.
     */
    private static float measureTextWidth(TextPaint paint, String text) {
        float result = paint.measureText(text);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        result = Math.max(result, bounds.width());
        return result;
    }

    /**
     * Parses input as compact-mode HTML into a mutable builder, then passes the range of each
     * StyleSpan to the callback. The span array is collected before the loop, so spans that the
     * callback adds are not visited. A span that the callback removes reports -1 offsets and is
     * skipped. A null context returns an empty string, and a null callback returns the parsed text
     * unchanged.
     */
    public static CharSequence processSpans(Context context, String input, SpanCallback callback) {
        if (context == null) {
            return "";
        }

        SpannableStringBuilder sb = new SpannableStringBuilder(
                HtmlCompat.fromHtml(input, HtmlCompat.FROM_HTML_MODE_COMPACT));

        int length = sb.length();
        StyleSpan[] spans = sb.getSpans(0, length, StyleSpan.class);
        if (spans != null) {
            for (StyleSpan span : spans) {
                int start = sb.getSpanStart(span);
                int end = sb.getSpanEnd(span);
                if (start != -1 && end != -1) {
                    if (callback != null) {
                        callback.onSpan(context, sb, start, end);
                    }
                }
            }
        }
        return sb;
    }

    /**
     * Does nothing for a null, destroyed or finishing activity, or when the layout has no view
     * with the header id; colorId is a color resource id.
     */
    public static void setHeaderBackground(Activity activity, int colorId) {
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            View view = activity.findViewById(R.id.header);
            if (view != null) {
                view.setBackgroundColor(ContextCompat.getColor(activity, colorId));
            }
        }
    }

    /**
     * Same guards as setHeaderBackground, applied to the mainBanner view.
     */
    public static void setFooterBackground(Activity activity, int colorId) {
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            View view = activity.findViewById(R.id.mainBanner);
            if (view != null) {
                view.setBackgroundColor(ContextCompat.getColor(activity, colorId));
            }
        }
    }

    /**
     * Same doubling search as layoutToSingleLine, but returns only the pixel width of the first
     * line, so for multi-line input the later lines are not considered.
     */
    public static float getSingleLineWidth(TextView textView, CharSequence text) {
        TextPaint paint = copyPaint(textView);

        int width = 10000; // Start with a large width
        int lines = text.toString().split("\n", -1).length; // line breaks stay at any width

        StaticLayout layout = buildStaticLayout(text, paint, width);

        while (layout.getLineCount() > lines) {
            width *= 2; // Double the width
            layout = buildStaticLayout(text, paint, width);
        }
        return layout.getLineWidth(0);
    }

    /**
     * Binary search between half of maxSize and maxSize for the largest size whose layout at
     * maxWidth stays within lineCountWanted lines and maxHeight. The search stops once the bracket
     * is 0.5 wide or less and returns the lower bound. For example, with maxSize 40 the tries are
     * 30 (fits), 35 (fails), 32.5, 33.75 and 33.125 (fits), then 33.4375 (fails), and the result
     * is 33.125. If no size fits, the starting lower bound is returned; any exception also returns
     * minSize.
     */
    public static float findMaxTextSize(TextView textView, float maxWidth,
                                        float maxHeight, float maxSize,
                                        int lineCountWanted, CharSequence text) {
        float minSize = maxSize * 0.5f;
        float minDelta = 0.5f;
        try {
            long start = System.currentTimeMillis();
            TextPaint textPaint = copyPaint(textView);
            float size = maxSize;
            float min = minSize;
            float max = maxSize;
            int iterations = 0;
            // Binary search for the largest size that fits the line count and height
            while ((max - min) > minDelta) {
                iterations++;
                size = (min + max) / 2;
                textPaint.setTextSize(size);
                // The cast truncates a fractional width, so 199.9 becomes 199 and the layout is
                // never wider than maxWidth.
                StaticLayout layout = buildStaticLayout(text, textPaint, (int)maxWidth);
                if (layout.getLineCount() <= lineCountWanted && layout.getHeight() <= maxHeight) {
                    min = size;
                } else {
                    max = size;
                }
            }
            // Timing and search figures are logged only when AppSettings.isNotRestricted() returns
            // true; the returned size is the same either way.
            if (AppSettings.isNotRestricted()) {
                long end = System.currentTimeMillis();
                Log.e(StringDecoder.decode("", ""),
                        StringDecoder.decode("", "") + (end - start)
                        + StringDecoder.decode("", "") + iterations
                        + StringDecoder.decode("", "") + min
                        + StringDecoder.decode("", "") + maxSize
                        + StringDecoder.decode("", "") + minSize
                        + StringDecoder.decode("", "") + maxWidth
                        + StringDecoder.decode("", "") + maxHeight);
            }
            return min;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return minSize;
    }
    /**
     * Finds the longest space-separated word by character count. If its measured width at the
     * current size exceeds targetWidth, the size is scaled down in proportion with a 2% margin,
     * but never below minSize. For example, size 40 with word width 250 and target 200 gives
     * 200/250*0.98 = 0.784, so the new size is 31.36 px. Only one pass is made and the result is
     * not re-measured; a shorter word that measures wider is not the one checked.
     */
    public static void shrinkToFitLongestWord(TextView textView, float minSize, float targetWidth) {
        try {
            Paint paint = textView.getPaint();
            if (paint != null) {
                float size = paint.getTextSize();
                String text = textView.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // Text made only of spaces splits to an empty array, which the length check
                    // below skips; consecutive spaces give empty words, and tabs or newlines stay
                    // inside words.
                    String[] words = text.split(" ");
                    if (words.length != 0) {
                        String longestWord = null;
                        for (int i = 0; i < words.length; i++) {
                            String word = words[i];
                            if (longestWord == null || word.length() > longestWord.length()) {
                                longestWord = word;
                            }
                        }
                        float width = paint.measureText(longestWord);
                        if (width > targetWidth) {
                            float ratio = targetWidth / width * 0.98f;
                            float newSize = ratio * size;
                            newSize = Math.max(newSize, minSize);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Applies getFittedTextSize as a pixel size, so maxWidth, maxSize and minSize are all pixel
     * values.
     */
    public static void setAutoTextSize(TextView textView, float maxWidth, float maxSize, float minSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFittedTextSize(textView, maxWidth, maxSize, minSize));
    }

    /**
     * Repeatedly scales the size by targetWidth/textWidth and re-measures, stopping once the text
     * fits or the next size would fall below 10 px. For example, size 30 with width 300 and target
     * 250 tries 25 px next. paint is the view's own paint, so setTextSize on the view changes what
     * measureText reports on the next pass.
     */
    public static void shrinkToWidth(TextView view, int targetWidth) {
        Paint paint = view.getPaint();
        String text = view.getText().toString();
        float textWidth = paint.measureText(text);
        while (targetWidth < textWidth) {
            float textSize = view.getTextSize();
            float newTextSize = targetWidth * textSize / textWidth;
            // Forces a step of at least 1 px when the proportional step is smaller, so the loop
            // keeps making progress on a near fit.
            if (textSize - newTextSize < 1) {
                newTextSize = textSize - 1;
            }
            if (newTextSize >= 10) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
                textWidth = paint.measureText(text);
            } else {
                break;
            }
        }
    }

    /**
     * Applies visibility only when it differs from the current value, then calls updatePreLayout
     * on a ConstraintLayout parent so the referenced views pick up the new visibility before the
     * next layout.
     */
    public static void setGroupVisibility(Group group, int visibility) {
        if (group != null) {
            int current = group.getVisibility();
            if (current != visibility) {
                group.setVisibility(visibility);
                ViewParent parent = group.getParent();
                if (parent instanceof ConstraintLayout) {
                    group.updatePreLayout((ConstraintLayout) parent);
                }
            }
        }
    }
    /**
     * Removes the view with viewId from its parent when forceRemove is true or the screen height
     * is at most 480 dp. For example, 1280 px at density 2.0 is 640 dp and the view is kept, while
     * 720 px at density 2.0 is 360 dp and the view is removed. Removal takes the view out of the
     * hierarchy rather than hiding it, so later lookups by this id no longer find it there.
     */
    public static void removeViewIfSmallScreen(Activity context, int viewId, boolean forceRemove) {
        boolean smallScreen = forceRemove;
        if (!smallScreen) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int height = metrics.heightPixels;
            float dp = height / metrics.density;
            smallScreen = dp <= 480;
        }
        if (smallScreen) {
            View view = context.findViewById(viewId);
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
            }
        }
    }



    /**
     * Holds computeTextSize results keyed only by the stripped text length. Entries are never
     * cleared, and the key ignores maxWidth, maxSize, minSize and the font, so a later call with
     * other limits but the same length gets the earlier size.
     */
    private static final SparseArray<Float> sizeCache = new SparseArray<>();

    /**
     * Lowers the size by stepInSp, converted with scaledDensity, up to steps times until the text
     * measures within maxWidthInDp converted with unit; the view is updated only if the size
     * changed. For example, 48 px with scaledDensity 3 and stepInSp 2 gives 6 px steps: 42, 36 and
     * so on. The loop stops before a step would bring the size to zero or below.
     */
    public static boolean shrinkTextToFit(TextView textView, String text, int stepInSp,
                                          int steps, int maxWidthInDp, int unit) {
        DisplayMetrics metrics = textView.getResources().getDisplayMetrics();
        TextPaint paint = textView.getPaint();
        float originalTextSize = textView.getTextSize();
        float currentTextSize = originalTextSize;
        float maxWidthPx = TypedValue.applyDimension(unit, maxWidthInDp, metrics);
        float stepPx = metrics.scaledDensity * stepInSp;
        float width = paint.measureText(text);

        // steps-- > 0 tests and then decrements, so steps of 3 allows at most three reductions.
        while (width > maxWidthPx && steps-- > 0) {
            // A copy is measured, so the view's own paint keeps its size until setTextSize is
            // called below.
            TextPaint temp = new TextPaint();
            temp.set(paint);
            if (currentTextSize > stepPx) {
                currentTextSize -= stepPx;
                temp.setTextSize(currentTextSize);
                width = temp.measureText(text);
            } else {
                break;
            }
        }
        if (currentTextSize != originalTextSize) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
        }
        return false;
    }

    /**
     * Calls fitTextToWidth with maxWidthInDp read as dp.
     */
    public static void fitTextWithDefault(TextView textView, String text, int minSizeInSp,
                                          int maxWidthInDp) {
        fitTextToWidth(textView, text, minSizeInSp, maxWidthInDp, TypedValue.COMPLEX_UNIT_DIP);
    }

    /**
     * Truncates toward zero and returns the remainder, so 2.35 gives 0.35 and 1.0 gives 0.
     */
    private static float fractionPart(float value) {
        int whole = (int)value;
        value -= whole;
        return value;
    }

    /**
     * When the text is wider than the limit, it first tries the size reduced by minSizeInSp
     * converted to px. If that still overflows, the fractional part of the overflow ratio picks
     * the final size. Returns true only on the branch where that fraction is 0.2 or more.
     */
    public static boolean fitTextToWidth(TextView textView, String text, int minSizeInSp,
                                          int maxWidthInDp, int unit) {
        boolean fits = false;
        DisplayMetrics metrics = textView.getResources().getDisplayMetrics();
        TextPaint paint = textView.getPaint();
        float originalTextSize = textView.getTextSize();
        float currentTextSize = originalTextSize;
        float width = paint.measureText(text);
        float maxWidthPx = TypedValue.applyDimension(unit, maxWidthInDp, metrics);
        if (width > maxWidthPx) {
            TextPaint temp = new TextPaint();
            temp.set(paint);
            float minSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    minSizeInSp, metrics);
            // The converted minSizeInSp is subtracted as a single reduction; for example, 48 px
            // minus 12 sp at scaledDensity 2 gives 24 px.
            currentTextSize -= minSizePx;
            temp.setTextSize(currentTextSize);
            float shrunkWidth = temp.measureText(text);
            // If the reduced size already fits, it is kept and fits stays false.
            if (shrunkWidth > maxWidthPx) {
                // Only the fractional part of the ratio is used, so ratios of 1.1 and 2.1 both
                // give 0.1.
                float smallR = fractionPart(shrunkWidth / maxWidthPx);
                // For a small fraction, the size is divided by 1 plus the fraction and truncated
                // to whole pixels; for example, 24 px with a ratio of 1.15 gives 20.87, stored as
                // 20.
                if (smallR < 0.20) {
                    currentTextSize /= (1 + smallR);
                    currentTextSize = (int)currentTextSize;
                } else {
                    // With a fraction of 0.5 or more, the reduced size is kept. Below 0.5, the
                    // unreduced overflow ratio decides: above 0.5 restores the original size,
                    // otherwise the truncated midpoint is used, so 48 and 24 give 36.
                    fits = true;
                    if (smallR < 0.5) {
                        float bigR = fractionPart((width / maxWidthPx));
                        if (bigR > 0.5) {
                            currentTextSize = originalTextSize;
                        } else {
                            currentTextSize = (currentTextSize + originalTextSize) / 2;
                            currentTextSize = (int)currentTextSize;
                        }
                    }
                }
            }
        }
        // Sizes are compared exactly, so the view is changed only when some branch altered the
        // size.
        if (currentTextSize != originalTextSize) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
        }
        return fits;
    }



    /**
     * For each string, binary-searches the pixel size between minSize and maxSize at which the
     * view, measured AT_MOST maxWidth with unlimited height, stays within maxHeight. It returns
     * the smallest of these per-string results, so every string fits. Because the real measure
     * pass is used, the view's padding, line spacing and max lines all count. The view is left
     * holding the last string and the last size tried. With no strings the result is maxSize.
     */
    public static float measureMaxTextSize(TextView textView, int maxWidth, int maxHeight,
                                           float minSize, float maxSize, CharSequence... strings) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        float resultSize = maxSize;
        for (CharSequence string : strings) {
            textView.setText(string);
            float minSearch = minSize;
            float maxSearch = maxSize;
            while (maxSearch - minSearch > 0.5f) {
                float mid = (minSearch + maxSearch) / 2;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mid);
                textView.measure(widthSpec, heightSpec);
                if (textView.getMeasuredHeight() <= maxHeight) {
                    minSearch = mid;
                } else {
                    maxSearch = mid;
                }
            }
            // The lower bracket is taken even when it is minSize and that size still exceeds
            // maxHeight.
            resultSize = Math.min(resultSize, minSearch);
        }
        return resultSize;
    }

    /**
     * Same 480 dp height test as removeViewIfSmallScreen, using the pixel height for the current
     * orientation.
     */
    public static boolean isSmallHeightScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        float dp = height / metrics.density;
        return dp <= 480;
    }

    /**
     * Fills an oval with color and bounds it to a diameter-by-diameter square at the origin, so
     * the drawable has a size before any view sets its bounds.
     */
    public static ShapeDrawable createCircleDrawable(int diameter, int color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        Paint paint = circle.getPaint();
        paint.setColor(color);

        Rect bounds = new Rect();
        bounds.top = 0;
        bounds.left = 0;
        bounds.bottom = diameter;
        bounds.right = diameter;
        circle.setBounds(bounds);
        return circle;
    }

    /**
     * RoundRectShape takes eight radii, an x and y pair for each corner, all set to radius here;
     * with null inset and inner rects the shape is solid. The bounds form a width-by-width square.
     */
    public static ShapeDrawable createRoundRectDrawable(int width, int radius, int color) {
        float[] radiiArray = new float[8];
        for (int i = 0; i < radiiArray.length; i++) {
            radiiArray[i] = radius;
        }
        ShapeDrawable roundRect = new ShapeDrawable(new RoundRectShape(radiiArray, null, null));
        Paint paint = roundRect.getPaint();
        paint.setColor(color);

        Rect bounds = new Rect();
        bounds.top = 0;
        bounds.left = 0;
        bounds.bottom = width;
        bounds.right = width;
        roundRect.setBounds(bounds);
        return roundRect;
    }

    /**
     * Pixel width for the current orientation, returned as a float.
     */
    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Lays the text out with the view's live paint at Integer.MAX_VALUE width, so lines break only
     * at newlines, and returns the widest line in pixels. Empty text gives one line of width 0.
     */
    public static float getMaxLineWidth(TextView textView, CharSequence text) {
        float maxWidth = 0.0f;
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(),
                        textView.getPaint(), Integer.MAX_VALUE)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(false)
                .build();

        for (int i = 0; i < layout.getLineCount(); i++) {
            float lineWidth = layout.getLineWidth(i);
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }
        return maxWidth;
    }

    /**
     * Layout with StaticLayout.Builder defaults; callers read getLineCount and getHeight of the
     * result to judge the fit.
     */
    public static StaticLayout buildStaticLayout(CharSequence text, TextPaint paint, int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .build();
    }

    /**
     * Height in pixels of the text at textSize laid out 10000 px wide, so it wraps only past that
     * width; returns 0 if the layout throws.
     */
    public static float measureTextHeight(TextView textView, float textSize, CharSequence text) {
        float result = 0.0f;
        try {
            TextPaint paint = copyPaint(textView);
            paint.setTextSize(textSize);
            StaticLayout layout = buildStaticLayout(text, paint, 10000);
            result = layout.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Single-line advance width of the view's current text at its current size; newlines are not
     * treated as breaks.
     */
    public static float measureViewText(TextView view) {
        TextPaint paint = view.getPaint();
        return paint.measureText(view.getText().toString());
    }

    /**
     * Two thirds of the advance width of text at the view's current size, or 0 when the view has
     * no paint.
     */
    public static float measureTwoThirdsWidth(TextView view, String text) {
        float result = 0.0f;
        Paint paint = view.getPaint();
        if (paint != null) {
            float textWidth = paint.measureText(text);
            result = (textWidth / 3) * 2;
        }
        return result;
    }

    /**
     * Delegates with the flag set to true.
     */
    public static float getFittedTextSize(TextView view, float maxWidth, float maxSize, float minSize) {
        return computeTextSize(view, maxWidth, maxSize, minSize, true);
    }

    // The flag is accepted but not consulted.
    public static float computeTextSize(TextView view, float maxWidth, float maxSize, float minSize,
                                        boolean flag) {
        // A null view, null or empty text, or text that fits at maxSize returns maxSize. Otherwise
        // the size is scaled down in proportion and clamped between minSize and maxSize.
        if (view != null) {
            CharSequence text = view.getText();
            if (text != null && text.length() != 0) {
                String value = text.toString();
                if (value.matches(StringDecoder.decode("", ""))) {
                    // Matching text is measured as a run of '8' characters of the stripped
                    // length, and the result is cached per length.
                    int length = value.replaceAll(StringDecoder.decode("", ""), "").length();
                    // A cache hit returns before any measuring, whatever limits this call passes.
                    Float cached = sizeCache.get(length);
                    if (cached != null) {
                        return cached;
                    }
                    StringBuilder sample = new StringBuilder(length);
                    for (int i = 0; i < length; i++) {
                        sample.append('8');
                    }
                    String sampleText = sample.toString();
                    // The copy is set to maxSize, so the measured width is the width at the upper
                    // bound.
                    TextPaint paint = new TextPaint(view.getPaint());
                    paint.setTextSize(maxSize);
                    if (view.getTypeface() != null) {
                        paint.setTypeface(view.getTypeface());
                    }
                    float sampleWidth = measureTextWidth(paint, sampleText);
                    if (sampleWidth <= maxWidth) {
                        sizeCache.put(length, maxSize);
                        return maxSize;
                    }
                    // Width grows linearly with size, so size = maxSize * maxWidth / width; for
                    // example, maxSize 40, width 500 and maxWidth 300 give 24, which is then
                    // clamped between minSize and maxSize.
                    float size = Math.max(minSize, Math.min(maxSize, maxWidth / sampleWidth * maxSize));
                    sizeCache.put(length, size);
                    return size;
                }
                TextPaint paint = new TextPaint(view.getPaint());
                paint.setTextSize(maxSize);
                if (view.getTypeface() != null) {
                    paint.setTypeface(view.getTypeface());
                }
                float textWidth = measureTextWidth(paint, value);
                // Text that fits at maxSize skips this branch and falls through to return maxSize.
                if (!(textWidth <= maxWidth)) {
                    return Math.max(minSize, Math.min(maxSize, maxWidth / textWidth * maxSize));
                }
            }
        }
        return maxSize;
    }

    /**
     * Steps the size down by 1 from maxTextSize while the string wraps to more than maxLines at
     * maxWidth, then applies the result in px with minSize as the floor. A new anti-aliased
     * TextPaint is used, so the view's typeface is not part of the measurement.
     */
    public static void applyFittedTextSize(TextView view, float maxWidth, CharSequence maxTextString, float maxTextSize, float minSize, int maxLines) {
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(maxTextSize);

        float fontSize = paint.getTextSize();
        StaticLayout layout = StaticLayout.Builder
                .obtain(maxTextString, 0, maxTextString.length(), paint, (int) maxWidth)
                .build();

        while (layout.getLineCount() > maxLines && fontSize > minSize) {
            layout = StaticLayout.Builder
                    .obtain(maxTextString, 0, maxTextString.length(), paint, (int) maxWidth)
                    .build();

            fontSize -= 1;
            paint.setTextSize(fontSize);
        }

        if (fontSize < minSize) {
            fontSize = minSize;
        }

        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    /**
     * Same one-pixel stepping as applyFittedTextSize, but returns the size instead of applying it
     * and measures with a default TextPaint. Null text returns maxTextSize, and an exception
     * returns the midpoint of maxTextSize and minSize.
     */
    public static float fitFontSize(float maxWidth, float maxTextSize, float minSize, int maxLines, CharSequence maxTextString) {
        float fontSize;
        if (maxTextString == null) {
            return maxTextSize;
        }
        try {
            TextPaint paint = new TextPaint();
            paint.setTextSize(maxTextSize);
            StaticLayout layout = StaticLayout.Builder
                    .obtain(maxTextString, 0, maxTextString.length(), paint, (int) maxWidth).build();

            fontSize = paint.getTextSize();
            while (layout.getLineCount() > maxLines && fontSize > minSize) {
                layout = buildStaticLayout(maxTextString, paint, (int) maxWidth);
                fontSize -= 1;
                paint.setTextSize(fontSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return (maxTextSize + minSize) / 2;
        }
        if (fontSize < minSize) {
            fontSize = minSize;
        }

        return fontSize;
    }

    /**
     * Uses half of maxTextSize as the floor, so 32 gives 16.
     */
    public static float fitFontSizeDefault(float maxWidth, float maxTextSize, int maxLines, CharSequence maxTextString) {
        float minSize = maxTextSize * 0.5f;
        return TextAutoSize.fitFontSize(maxWidth, maxTextSize, minSize, maxLines, maxTextString);
    }

    /**
     * Picks the widest of texts at the view's current size and subtracts the text_spacing
     * dimension from maxWidthPx. It then steps down by 1 px until that string fits maxLines or
     * reaches minLabelSize. textPaint is the view's own paint, not a copy, so the sizes tried are
     * left on it. No texts returns maxTextSize, and an exception returns the midpoint of
     * maxTextSize and minLabelSize.
     */
    public static float fitFontSizeToWidth(TextView view, int maxWidthPx, float maxTextSize, float minLabelSize, int maxLines, CharSequence... texts) {
        float result = 0.0f;
        try {
            if (texts == null || texts.length == 0) {
                return maxTextSize;
            }

            TextPaint textPaint = view.getPaint();
            // dimension resource subtracted from the available width
            int width = maxWidthPx - view.getContext().getResources().getDimensionPixelSize(R.dimen.text_spacing);
            float maxTextWidth = 0.0f;
            // Starts empty, so if every text measures 0 the layout is built for an empty string.
            CharSequence maxTextString = "";
            for (CharSequence text : texts) {
                float textWidth = textPaint.measureText(text.toString());
                if (textWidth > maxTextWidth) {
                    maxTextString = text.toString();
                    maxTextWidth = textWidth;
                }
            }
            StaticLayout layout = StaticLayout.Builder
                    .obtain(maxTextString, 0, maxTextString.length(), textPaint, width).build();

            float fontSize = textPaint.getTextSize();

            while (layout.getLineCount() > maxLines && fontSize > minLabelSize) {
                layout = buildStaticLayout(maxTextString, textPaint, width);
                fontSize -= 1;
                textPaint.setTextSize(fontSize);
            }

            if (fontSize < minLabelSize) {
                fontSize = minLabelSize;
            }
            result = fontSize;
        } catch (Exception e) {
            e.printStackTrace();
            result = (maxTextSize + minLabelSize) / 2;
        }
        return result;
    }

    /**
     * Same stepping as fitFontSizeToWidth, but on a copied paint reset to maxTextSize and with the
     * d_20dp dimension taken off maxWidth, so the view's own paint is not changed.
     */
    public static float computeFontSize(TextView view, float maxWidth, float maxTextSize, float minLabelSize, int maxLines, CharSequence... texts) {
        float result = 0.0f;
        try {
            if (texts == null || texts.length == 0) {
                return maxTextSize;
            }

            TextPaint textPaint = copyPaint(view);
            textPaint.setTextSize(maxTextSize);
            // getDimension returns float pixels, and the difference is truncated to int.
            int width = (int) (maxWidth - view.getContext().getResources().getDimension(R.dimen.d_20dp));
            float maxTextWidth = 0.0f;
            CharSequence maxTextString = "";
            for (CharSequence text : texts) {
                float textWidth = textPaint.measureText(text.toString());
                if (textWidth > maxTextWidth) {
                    maxTextString = text.toString();
                    maxTextWidth = textWidth;
                }
            }
            StaticLayout layout = StaticLayout.Builder
                    .obtain(maxTextString, 0, maxTextString.length(), textPaint, width).build();

            float fontSize = textPaint.getTextSize();

            while (layout.getLineCount() > maxLines && fontSize > minLabelSize) {
                layout = buildStaticLayout(maxTextString, textPaint, width);
                fontSize -= 1;
                textPaint.setTextSize(fontSize);
            }

            if (fontSize < minLabelSize) {
                fontSize = minLabelSize;
            }
            result = fontSize;
        } catch (Exception e) {
            e.printStackTrace();
            result = (maxTextSize + minLabelSize) / 2;
        }
        return result;
    }

    /**
     * Adds a height limit to computeFontSize: it steps down while the widest string needs more
     * than maxLines or is taller than maxHeight, with half of maxTextSize as the floor. With
     * fixSingle set and maxLines 2, a string with no space is held to a single line.
     */
    public static float computeFontSizeWithHeight(TextView view, float maxWidth, float maxHeight, float maxTextSize, int maxLines, boolean fixSingle, CharSequence... texts) {
        float result = 0.0f;
        float minSize = maxTextSize * 0.5f;
        try {
            if (texts == null || texts.length == 0) {
                return maxTextSize;
            }

            TextPaint textPaint = copyPaint(view);
            textPaint.setTextSize(maxTextSize);
            int width = (int) (maxWidth - view.getContext().getResources().getDimension(R.dimen.d_20dp));
            float maxTextWidth = 0.0f;
            CharSequence maxTextString = "";
            for (CharSequence text : texts) {
                float textWidth = textPaint.measureText(text.toString());
                if (textWidth > maxTextWidth) {
                    maxTextString = text.toString();
                    maxTextWidth = textWidth;
                }
            }

            if (fixSingle && maxLines == 2) {
                // Text without a space splits to length 1; text made only of spaces splits to
                // length 0 and leaves maxLines at 2.
                String[] split = maxTextString.toString().split(" ");
                if (split.length == 1) {
                    maxLines = 1;
                }
            }
            StaticLayout layout = StaticLayout.Builder
                    .obtain(maxTextString, 0, maxTextString.length(), textPaint, width).build();

            float fontSize = textPaint.getTextSize();

            while ((layout.getLineCount() > maxLines
                    || layout.getHeight() > maxHeight)
                    && fontSize > minSize) {
                layout = buildStaticLayout(maxTextString, textPaint, width);
                fontSize -= 1;
                textPaint.setTextSize(fontSize);
            }

            if (fontSize < minSize) {
                fontSize = minSize;
            }
            result = fontSize;
        } catch (Exception e) {
            e.printStackTrace();
            result = (maxTextSize + minSize) / 2;
        }
        return result;
    }

    /**
     * Shared search behind getAutoSize and getAutoSizeFromView. It sets the passed paint to
     * maxTextSize and steps it down, so the caller's paint is left at the last size tried. It
     * keeps the chosen CharSequence itself, so any spans on it take part in the layout, while the
     * width comparison uses the plain string.
     */
    public static float getMaxFontSize(Context context,
                                       TextPaint textPaint, float maxWidth,
                                       float maxTextSize, int maxLines, boolean fixSingle, CharSequence... texts) {
        float minSize = maxTextSize * 0.5f;
        float result = maxTextSize;
        try {
            if (texts == null || texts.length == 0) {
                return maxTextSize;
            }
            textPaint.setTextSize(maxTextSize);
            // The width stays a float here and is truncated each time a layout is built.
            float width = (maxWidth - context.getResources().getDimension(R.dimen.d_20dp));
            float maxTextWidth = 0.0f;
            CharSequence maxTextString = "";
            for (CharSequence text : texts) {
                float textWidth = textPaint.measureText(text.toString());
                if (textWidth > maxTextWidth) {
                    maxTextString = text;
                    maxTextWidth = textWidth;
                }
            }

            if (fixSingle && maxLines == 2) {
                String[] split = maxTextString.toString().split(" ");
                if (split.length == 1) {
                    maxLines = 1;
                }
            }
            StaticLayout layout = StaticLayout.Builder
                    .obtain(maxTextString, 0, maxTextString.length(), textPaint, (int) width).build();

            float fontSize = textPaint.getTextSize();

            while (layout.getLineCount() > maxLines && fontSize > minSize) {
                layout = buildStaticLayout(maxTextString, textPaint, (int) width);
                fontSize -= 1;
                textPaint.setTextSize(fontSize);
            }

            if (fontSize < minSize) {
                fontSize = minSize;
            }
            result = fontSize;
        } catch (Exception e) {
            e.printStackTrace();
            result = (maxTextSize + minSize) / 2;
        }
        return result;
    }

    /**
     * Default entry point with fixSingle turned off.
     */
    public static float getAutoSize(TextView view, float maxWidth, float maxTextSize, int maxLines, CharSequence... texts) {
        return getAutoSizeFromView(view, maxWidth, maxTextSize, maxLines, false, texts);
    }

    /**
     * Passes getMaxFontSize a copy of the view's paint, so the view keeps its own size.
     */
    public static float getAutoSizeFromView(TextView view, float maxWidth, float maxTextSize, int maxLines, boolean fixSingle, CharSequence... texts) {
        TextPaint textPaint = copyPaint(view);
        return getMaxFontSize(view.getContext(), textPaint, maxWidth, maxTextSize, maxLines, fixSingle, texts);
    }

    /**
     * Lays every text out at maxTextSize and maxWidth, finds the widest line across all of them,
     * and returns half of the unused width, the left offset that centres that line. For example,
     * maxWidth 300 and a widest line of 240 give 30. It returns 0 when there are no texts, when
     * nothing has width, or on an exception.
     */
    public static float getHorizontalOffset(TextView view,
                                            float maxWidth, float maxTextSize, CharSequence... texts) {
        float offset = 0.0f;
        try {
            if (texts == null || texts.length == 0) {
                return offset;
            }

            TextPaint textPaint = copyPaint(view);
            textPaint.setTextSize(maxTextSize);

            float maxLineWidth = 0.0f;
            int width = (int) maxWidth;
            for (CharSequence text : texts) {
                StaticLayout layout = StaticLayout.Builder
                        .obtain(text, 0, text.length(), textPaint, width).build();
                int lineCount = layout.getLineCount();
                if (lineCount >= 1) {
                    for (int i = 0; i < lineCount; ++i) {
                        maxLineWidth = Math.max(layout.getLineWidth(i), maxLineWidth);
                    }
                }
            }
            // A widest line of zero leaves the offset at 0, and the upper check keeps the offset
            // from going negative.
            if (maxLineWidth > 0 && maxLineWidth <= maxWidth) {
                offset = (maxWidth - maxLineWidth) / 2.0f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return offset;
    }

}
