/*
 * Draws a grid of water cups in a ConstraintLayout, each cup an image with a text label under it,
 * laid out in rows of six. setCupCount decides how many cup slots exist and either reuses the
 * current views or removes them and creates new ones with generated ids and chained constraints.
 * setLabels then marks the first labels.length cups full, puts a plus button over the first empty
 * cup and hides empty cups past the requested count. Clicks are turned back into a cup index from
 * those generated ids and sent to a weakly held listener. setCupCount must run before setLabels,
 * which does nothing while no cups exist.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import utils.ActivityLauncher;
import utils.TypefaceSpan;

import app.font.FontManager;

import java.lang.ref.WeakReference;

import pedometer.steptracker.calorieburner.stepcounter.R;

public class WaterCupLayout extends ConstraintLayout implements View.OnClickListener {
    private static final int ROW_COUNT = 6;
    // anchor sides used with ConstraintSet
    private static final int PARENT_ID = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;
    private static final int TOP = 3;
    private static final int BOTTOM = 4;
    private static final int START = 6;
    private static final int END = 7;
    /**
     * Cup and label views interleaved: cup k is at 2k and its label at 2k+1, so the length is
     * twice the slot count and a multiple of 12.
     */
    private View[] cups;
    private ConstraintSet constraintSet;
    /**
     * Cup k gets id idBase+2k, its label idBase+2k+1, and the add button idBase+cups.length;
     * onClick reverses this arithmetic.
     */
    private int idBase; // generate id for views
    private int cupWidthPx, cupHeightPx, paddingPx, textSizePx, textColor;
    private boolean singleLine; // show only the first row of cups
    private ImageView addButton; // add button
    /**
     * Cup count from the last build, after it was raised to the label count; the reuse path
     * compares against it.
     */
    private int lastCupCount;
    /**
     * The count requested before raising to labels.length; setLabels makes empty cups at or beyond
     * it INVISIBLE.
     */
    private int visibleCount;
    private boolean needsRebuild; // flag to track if views need to be rebuilt

    /**
     * Dimensions are turned into pixels once in the constructor, so changing these afterwards has
     * no effect on layout.
     */
    private int cupWidthDp = 24, cupHeightDp = 34, paddingDp = 12, textSizeDp = 11, textColorRes = R.color.white_50;

    /**
     * Builds "amount / goal unit" text: the amount gets the number typeface, and turns green once
     * the goal is reached; the rest is coloured -1, which as ARGB is opaque white.
     */
    public static SpannableString buildLabel(Context context, float amount, float goal, String unit) {
        String amountStr = ActivityLauncher.formatNumber(amount, 2);
        String formatted = amountStr + " / " + ActivityLauncher.formatNumber(goal, 2) + " " + unit;
        SpannableString ss = new SpannableString(formatted);
        ss.setSpan(
                new TypefaceSpan(FontManager.getInstance().getNumberTypeface(context)),
                0,
                amountStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // The test includes equality, so a goal of 0 with an amount of 0 already shows green.
        if (amount >= goal) {
            ss.setSpan(
                    new ForegroundColorSpan(0xFF2BBB67),
                    0,
                    amountStr.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        ss.setSpan(
                new ForegroundColorSpan(-1),
                amountStr.length(),
                formatted.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return ss;
    }

    public static int getRowCount() {
        return ROW_COUNT;
    }

    public interface OnCupClickListener {
        void onCupClick(int cupIndex); // in case of add button click: cupIndex = -1
    }

    /**
     * Held weakly, so the caller must keep its own reference; once the listener is collected,
     * clicks are dropped without notice.
     */
    private WeakReference<OnCupClickListener> listener;

    public WaterCupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterCupLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.constraintSet = new ConstraintSet();
        this.singleLine = false;
        this.needsRebuild = false;

        // The casts truncate: 24dp at density 2.625 gives 63.0 and 34dp gives 89 (89.25 cut down).
        float density = context.getResources().getDisplayMetrics().density;
        this.cupWidthPx = (int) (cupWidthDp * density);
        this.cupHeightPx = (int) (cupHeightDp * density);
        this.paddingPx = (int) (paddingDp * density);
        this.textColor = ContextCompat.getColor(context, textColorRes);
        this.textSizePx = (int) (textSizeDp * density);
    }

    /**
     * Used in single-line mode: sets every cup and label past the first row to GONE, and hides the
     * add button when the filled count alone fills the first row, since it would otherwise sit on
     * a hidden cup.
     */
    private void hideOverflowCups(int cupSize) {
        if (cups == null) return;

        for (int i = 0; i < cups.length / 2; i++) {
            ImageView cup = (ImageView) cups[i * 2];
            TextView tv = (TextView) cups[i * 2 + 1];
            if (i >= ROW_COUNT) {
                cup.setVisibility(GONE);
                tv.setVisibility(GONE);
            }
        }
        if (cupSize >= ROW_COUNT && addButton.getVisibility() == VISIBLE) {
            addButton.setVisibility(GONE);
        }
    }

    /**
     * Starts at the guideline's id so idBase always lands above it and above every child still
     * attached; setCupCount removes old cups before calling this.
     */
    private int getMaxChildId() {
        int maxId = R.id.gl_1; // id static views
        for (int i = 0, count = getChildCount(); i < count; i++) {
            int id = getChildAt(i).getId();
            if (maxId < id) {
                maxId = id;
            }
        }
        return maxId;
    }

    /**
     * Example with 6 slots, visibleCount 4 and 2 labels: cups 0 and 1 are full, cup 2 is empty and
     * carries the add button, cup 3 is empty but visible, cups 4 and 5 become INVISIBLE. labels
     * must be non-null even before the first build, because its length is read before the null
     * check on cups.
     */
    public void setLabels(CharSequence[] labels, String placeHolder) {
        int cupCount = labels.length;
        if (cups == null) return;

        boolean isAddButtonVisible = true;
        for (int index = 0, cupSize = cups.length / 2; index < cupSize; index++) {
            ImageView cupView = (ImageView) cups[index * 2];
            TextView textView = (TextView) cups[index * 2 + 1];
            if (index < cupCount) {
                cupView.setImageResource(R.drawable.vector_ic_glass_full);
                if (cupView.getVisibility() != VISIBLE) {
                    cupView.setVisibility(VISIBLE);
                    textView.setVisibility(VISIBLE);
                }
                textView.setText(labels[index]);
            } else {
                cupView.setImageResource(R.drawable.vector_ic_glass_empty);
                textView.setText(placeHolder);
                // set add button
                if (isAddButtonVisible) {
                    int toID = cupView.getId();
                    int addButtonId = idBase + cups.length;
                    addButton.setVisibility(VISIBLE);

                    // Cloning the live layout keeps every existing constraint; only the add button
                    // is reconnected, on all four sides to the cup, so it sits centred over
                    // whichever cup is first empty this time.
                    ConstraintSet tempConstraintSet = new ConstraintSet();
                    tempConstraintSet.clone(this);
                    tempConstraintSet.connect(addButtonId, TOP, toID, TOP);
                    tempConstraintSet.connect(addButtonId, START, toID, START);
                    tempConstraintSet.connect(addButtonId, BOTTOM, toID, BOTTOM);
                    tempConstraintSet.connect(addButtonId, END, toID, END);

                    tempConstraintSet.applyTo(this);

                    // The cup under the add button is forced visible even when its index is at or
                    // past visibleCount.
                    if (cupView.getVisibility() != VISIBLE) {
                        cupView.setVisibility(VISIBLE);
                        textView.setVisibility(VISIBLE);
                    }

                    isAddButtonVisible = false;
                } else if (index >= visibleCount) {
                    if (cupView.getVisibility() != INVISIBLE) {
                        cupView.setVisibility(INVISIBLE);
                        textView.setVisibility(INVISIBLE);
                    }
                }
            }
        }
        // Only reached with isAddButtonVisible still true when every slot has a label, which can
        // happen when setLabels is called directly with more labels than slots.
        if (isAddButtonVisible) addButton.setVisibility(GONE);
        if (singleLine) {
            hideOverflowCups(cupCount);
        }
    }

    /**
     * Rounds up to whole rows: cupCounts 8 with 3 labels gives (8+5)/6*6 = 12 slots. With 6 labels
     * and cupCounts 4, cupCounts becomes 6 and total 6, which equals the label count, so a row is
     * added giving 12. With 0 and 0, total 0 equals 0 labels and becomes 6.
     */
    public void setCupCount(int cupCounts, CharSequence[] labels, String placeHolder) {
        visibleCount = cupCounts;
        int labelsLength = labels.length;
        if (cupCounts < labelsLength) {
            cupCounts = labelsLength;
        }
        // round up to full rows
        int totalCups = ((cupCounts + ROW_COUNT - 1) / ROW_COUNT) * ROW_COUNT;
        if (labelsLength == totalCups) {
            totalCups += ROW_COUNT; // always have at least 1 cup for add button
        }

        // If we need to rebuild from single-line mode, remove all views first
        if (needsRebuild) {
            if (cups != null && cups.length > 0) {
                for (View view : cups) {
                    removeView(view);
                }
                if (addButton != null) {
                    removeView(addButton);
                    addButton = null;
                }
            }
            cups = null;
            needsRebuild = false;
        }

        if (cups != null) {
            // Reuse only happens when the slot count is unchanged; otherwise every old view is
            // removed and the grid is rebuilt from scratch.
            if (cups.length == totalCups * 2) { // same number of views, reuse them
                if (lastCupCount == cupCounts) { // cupCount is not changed
                    setLabels(labels, placeHolder);
                    return;
                } else { // cupCount changes
                    // Reapplies VISIBLE or INVISIBLE to every slot, since the split point moved;
                    // setLabels may still change some of these afterwards.
                    for (int i = 0; i < totalCups; i++) {
                        int visibility = i < cupCounts ? VISIBLE : INVISIBLE;
                        cups[i * 2].setVisibility(visibility);
                        cups[i * 2 + 1].setVisibility(visibility);
                    }
                    lastCupCount = cupCounts;
                    setLabels(labels, placeHolder);
                    return;
                }
            }
            // remove old views
            for (View cup : cups) {
                removeView(cup);
            }
            if (addButton != null) {
                removeView(addButton);
                addButton = null;
            }
        }
        lastCupCount = cupCounts;
        cups = new View[totalCups * 2 /* cup & text */];

        idBase = getMaxChildId() + 100; // keep generated ids above the existing child ids

        for (int index = 0; index < totalCups; index++) {
            int id = idBase + index * 2;
            ImageView cupView = new AppCompatImageView(getContext());
            cupView.setId(id); // set view id
            TextView textView = new AppCompatTextView(getContext());
            textView.setId(id + 1);
            //noinspection ResourceType
            textView.setTextColor(textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);

            // Cups past the requested count are INVISIBLE, not GONE, so they still take space and
            // every row keeps six columns.
            if (index >= cupCounts) {
                cupView.setVisibility(INVISIBLE);
                textView.setVisibility(INVISIBLE);
            }
            cupView.setImageResource(R.drawable.vector_ic_glass_empty);
            textView.setText(placeHolder);

            addView(cupView);
            addView(textView);

            cups[index * 2] = cupView;
            cups[index * 2 + 1] = textView;

            // Only cups get the click listener; labels stay non-clickable, so onClick never sees
            // an odd offset from them.
            cupView.setOnClickListener(this);
        }

        // add button
        addButton = new AppCompatImageView(getContext());
        addButton.setImageResource(R.drawable.vector_ic_plus);
        // This id directly follows the last label id, which is how onClick tells the button apart
        // and reports -1.
        addButton.setId(idBase + cups.length);
        addButton.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        addButton.setVisibility(GONE);
        addButton.setOnClickListener(this);

        addView(addButton);

        // Cloning after all views are added lets the set refer to every new id; the connections
        // below are added on top of it.
        constraintSet.clone(this);

        int leftSide = LEFT, rightSide = RIGHT;
        // In RTL the left and right anchors swap, so the first column sits against the right edge;
        // getLayoutDirection exists from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= 17 && getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            leftSide = RIGHT;
            rightSide = LEFT;
        }
        // The first row hangs below the guideline; spaceIdUp later moves to the first cup of the
        // row just finished.
        int spaceIdUp = R.id.gl_1, extraId;

        // i advances only in the inner loop while j restarts at 0 for each row; because totalCups
        // is a multiple of six, every row runs all six columns.
        for (int i = 0; i < totalCups; ) {
            for (int j = 0; (j < ROW_COUNT) && (i < totalCups); i++, j++) {
                int id = idBase + i * 2;
                int textViewId = id + 1;

                // Constraint label: always below the cup
                constraintSet.connect(textViewId, leftSide, id, leftSide);
                constraintSet.connect(textViewId, rightSide, id, rightSide);
                constraintSet.connect(textViewId, TOP, id, BOTTOM);

                // Only first-column cups carry vertical links and size. With idBase 1000, the cup
                // at i=6 (id 1012) hangs below cup 1000 and its bottom ties to cup 1024 if a third
                // row exists, or to the parent bottom if not.
                if (j == 0) { // first column
                    // Constraint cup: left = parent; right = next_view.left
                    constraintSet.connect(id, leftSide, PARENT_ID, leftSide);
                    constraintSet.connect(id, rightSide, id + 2, leftSide);
                    // Constraint cup: top = bottom of the guideline or of the row above
                    constraintSet.connect(id, TOP, spaceIdUp, BOTTOM);
                    // bottom = top of the cup below, or parent bottom on the last row
                    if (i + ROW_COUNT < totalCups) {
                        extraId = id + ROW_COUNT * 2;
                        constraintSet.connect(id, BOTTOM, extraId, TOP);
                    } else {
                        constraintSet.connect(id, BOTTOM, PARENT_ID, BOTTOM);
                    }

                    // cup width and height
                    constraintSet.constrainWidth(id, cupWidthPx);
                    constraintSet.constrainHeight(id, cupHeightPx);
                } else if (j != ROW_COUNT - 1) { // middle column
                    // Constraint cup: left = prev.right; right = next_view.left
                    constraintSet.connect(id, leftSide, id - 2, rightSide);
                    constraintSet.connect(id, rightSide, id + 2, leftSide);
                    // Constraint cup: top and bottom = first cup of the row
                    extraId = id - j * 2;
                    constraintSet.connect(id, TOP, extraId, TOP); // above
                    constraintSet.connect(id, BOTTOM, extraId, BOTTOM); // bottom
                } else { // Last column
                    // Constraint cup: left = prev.right; right = parent.right
                    constraintSet.connect(id, leftSide, id - 2, rightSide);
                    constraintSet.connect(id, rightSide, PARENT_ID, rightSide);
                    // Constraint cup: top and bottom = first cup of the row,
                    // which also becomes the top anchor of the next row
                    spaceIdUp = id - j * 2;
                    constraintSet.connect(id, TOP, spaceIdUp, TOP); // above
                    constraintSet.connect(id, BOTTOM, spaceIdUp, BOTTOM); // bottom
                }
            }
        }
        // Constraints must be applied before setLabels, which clones this layout again to place
        // the add button.
        constraintSet.applyTo(this);
        setLabels(labels, placeHolder);
    }

    /**
     * Request to process the click event of cup and add button
     *
     * @param v a cup or add button to process this event
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // idBase of 0 means no grid was built yet; ids below idBase belong to static children.
        if (cups == null || idBase == 0 || id < idBase || listener == null) {
            return;
        }
        OnCupClickListener listener = this.listener.get();
        if (listener == null) {
            return;
        }

        // With idBase 1000 and 24 views, id 1010 gives offset 10 and index 5; id 1024 equals
        // cups.length and gives -1.
        int indexId = id - idBase;
        if (indexId < cups.length) {
            indexId /= 2;
        } else if (indexId == cups.length) {
            indexId = -1;
        } else {
            return;
        }
        listener.onCupClick(indexId);
    }

    /**
     * Only the switch from single-line to multi-line forces a rebuild, because hideOverflowCups
     * leaves views GONE and the unchanged-count reuse path never restores them. The new mode takes
     * effect on the next setCupCount or setLabels call.
     */
    public void setOnlyOneLine(boolean onlyOneLine) {
        // If changing from single-line to multi-line mode, we need to rebuild
        if (singleLine && !onlyOneLine) {
            needsRebuild = true;
        }
        singleLine = onlyOneLine;
    }

    public void setmListener(OnCupClickListener listener) {
        // A null listener still gets wrapped; get() then returns null and onClick returns early.
        this.listener = new WeakReference<>(listener);
    }
}
