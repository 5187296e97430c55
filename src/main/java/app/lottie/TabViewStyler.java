/*
 * Builds custom TabLayout tab views and recolours them as tabs change, keeping text size, colours
 * and badge flags in static fields shared by every tab. computeTabTextSize has to run before tabs
 * are built for its size to apply; createTabView then inflates each view, stores a holder in its
 * tag and caches the two icon colours on first use. The listener callbacks and updateTabState read
 * that holder back from the tag, so they rely on createTabView having run at least once to fill
 * the colours.
 */
package app.lottie;

import app.util.LocaleUtils;

import app.base.StringDecoder;

import app.fragments.ReceiverFragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.R;

public class TabViewStyler implements TabLayout.OnTabSelectedListener {

    /**
     * Stays -1 until computeTabTextSize succeeds; createTabView applies it only when positive,
     * otherwise the layout's own text size is kept.
     */
    private static float tabTextSize = -1f;
    private static Integer selectedColor;
    private static Integer unselectedColor;
    private static boolean showSecondBadge = false;

    public static boolean showFirstBadge = false;

    public static TabLayout.Tab createTab(Context context, TabLayout tabLayout, ReceiverFragment tab) {
        TabLayout.Tab t = tabLayout.newTab();
        // The fragment's layout id is passed as the icon resource.
        t.setCustomView(createTabView(context, tab.getTitleResId(), tab.getLayoutId()));
        return t;
    }

    public static View createTabView(Context context, int titleResId, int iconResId) {

        // With a null parent the root's layout attributes from the XML are not applied.
        View tabView = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        TabViewHolder holder = new TabViewHolder();
        Resources resources = context.getResources();

        LocaleUtils.checkAndResetLocale(context, MainActivity.languageTag);

        holder.label = tabView.findViewById(R.id.label);
        holder.label.setText(resources.getString(titleResId));

        holder.icon =  tabView.findViewById(R.id.icon);
        holder.icon.setImageResource(iconResId);

        holder.badge =  tabView.findViewById(R.id.badge);

        // This tag is how updateTabState and the selection callbacks find the label, icon and
        // badge again.
        tabView.setTag(holder);

        // Both colours are read once and kept in static fields, so later tabs reuse the first
        // context's values.
        if (selectedColor == null) {
            selectedColor = ContextCompat.getColor(context, R.color.tab_icon_selected_color);
        }
        if (unselectedColor == null) {
            unselectedColor = ContextCompat.getColor(context, R.color.tab_icon_default_color);
        }
        holder.icon.setColorFilter(unselectedColor);
        holder.icon.setAlpha(1.0f);
        // The icon picks the badge flag: ic_personal_new follows showFirstBadge, ic_home_new
        // follows showSecondBadge, and any other icon gets an empty description and no badge.
        if (iconResId == R.drawable.ic_personal_new){
            holder.icon.setContentDescription(StringDecoder.decode("", ""));
            if (showFirstBadge){
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }
        } else if (iconResId == R.drawable.ic_home_new){
            holder.icon.setContentDescription(StringDecoder.decode("", ""));
            if (showSecondBadge){
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }
        }  else {
            holder.icon.setContentDescription("");
            holder.badge.setVisibility(View.GONE);
        }

        if (tabTextSize > 0) {
            holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        }

        return tabView;
    }

    public static boolean getShowSecondBadge() {
        return showSecondBadge;
    }

    public static void computeTabTextSize(Context context, List<Integer> titleResIds, float extraHorizontalPaddingDp){

        if (context == null || titleResIds == null || titleResIds.isEmpty()) {
            return;
        }

        Resources res = context.getResources();
        float density = res.getDisplayMetrics().density;
        int totalWidth = res.getDisplayMetrics().widthPixels;
        int count = titleResIds.size();
        if (count <= 0 || totalWidth <= 0) {
            return;
        }

        // A negative argument means 12 per side scaled by density; otherwise the value is doubled
        // without scaling. E.g. density 3 and -1 give 72, reserveDp 84, and 1080 px over 4 tabs
        // leaves 270 - 84 = 186 px per tab.
        int horizontalPaddingDp = (int) (extraHorizontalPaddingDp < 0 ? 12 * 2f * density : extraHorizontalPaddingDp * 2);
        int reserveDp = horizontalPaddingDp + (int) (4 * density);
        int maxWidthPerTab = (totalWidth / count) - reserveDp;
        if (maxWidthPerTab <= 0) {
            return;
        }
        LocaleUtils.checkAndResetLocale(context, MainActivity.languageTag);
        View sample = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
        TextView measuringTv = sample.findViewById(R.id.label);
        Paint paint = measuringTv != null ? new TextPaint(measuringTv.getPaint()) : new TextPaint(Paint.ANTI_ALIAS_FLAG);

        // Both bounds are pixel sizes from dimension resources, and the fitting loop works in
        // pixels.
        float maxSp = res.getDimensionPixelSize(R.dimen.t_18);
        float minSp = res.getDimensionPixelSize(R.dimen.t_14);

        List<String> titles = new ArrayList<>(count);
        String longest = "";
        float longestWidth = -1f;
        for (Integer resId : titleResIds) {
            // Null ids are skipped, and only the widest title at the largest size is kept for the
            // fitting loop.
            if (resId == null) continue;
            String s = context.getString(resId);
            titles.add(s);
            // measure at max size
            paint.setTextSize(maxSp);
            float w = paint.measureText(s);
            if (w > longestWidth) {
                longestWidth = w;
                longest = s;
            }
        }


        float current = maxSp;

        // Shrinks in 1.5 px steps until the widest title fits; with maxSp 54 and minSp 42 it tries
        // 54, 52.5 … 42, and if none fits current ends at 40.5 and is clamped to 42, so the text
        // can still be wider than the tab.
        while (current >= minSp) {
            paint.setTextSize(current);
            if (paint.measureText(longest) <= maxWidthPerTab) {
                break;
            }
            current -= 1.5f;
        }
        tabTextSize = current < minSp ? minSp : current;
    }

    public static void setShowSecondBadge(boolean show) {
        showSecondBadge = show;
    }

    private static class TabViewHolder {
        TextView label;
        ImageView icon;
        ImageView badge;
    }

    private static void updateTabView(TabViewHolder holder, boolean selected) {

            // Only a tab whose content description equals this decoded string follows
            // showFirstBadge; every other tab's badge is hidden here, including one that followed
            // showSecondBadge in createTabView.
            if (holder.icon.getContentDescription().equals(StringDecoder.decode("", ""))) {
                if (showFirstBadge) {
                    holder.badge.setVisibility(View.VISIBLE);
                } else {
                    holder.badge.setVisibility(View.GONE);
                }
            }else {
            holder.badge.setVisibility(View.GONE);
        }


        // Unlike the listener callbacks, this changes only the icon and leaves the label colour as
        // it was.
        if (selected) {
            holder.icon.setColorFilter(selectedColor);
            holder.icon.setAlpha(1.0f);
        } else {
            if (unselectedColor != null) {
                holder.icon.setColorFilter(unselectedColor);
            }
            holder.icon.setAlpha(1.0f);
        }
    }

    public void setTabStateWithBadge(TabLayout.Tab testTab, boolean selected, boolean showBadge) {

        // The static flag is set before the update so updateTabView reads the new value, and it
        // also governs every tab built later.
        showFirstBadge = showBadge;

        if(testTab != null) {
            updateTabState(testTab, selected);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tabs whose custom view has no TabViewHolder tag, such as views not built by
        // createTabView, are left unchanged.
        View view = tab.getCustomView();
        if (view != null) {
            Object o = view.getTag();
            if (o instanceof TabViewHolder) {
                TabViewHolder holder = (TabViewHolder) o;
                holder.label.setTextColor(selectedColor);
                holder.icon.setColorFilter(selectedColor);
                holder.icon.setAlpha(1.0f);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        if (view != null) {
            Object o = view.getTag();
            if (o instanceof TabViewHolder) {
                TabViewHolder holder = (TabViewHolder) o;
                holder.label.setTextColor(unselectedColor);
                holder.icon.setColorFilter(unselectedColor);
                holder.icon.setAlpha(1.0f);
            }
        }
    }


    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    public void updateTabState(TabLayout.Tab tab, boolean selected) {

        View tabView = tab.getCustomView();
        if (tabView != null) {
            Object o = tabView.getTag();
            if (o instanceof TabViewHolder) {
                TabViewHolder holder = (TabViewHolder) o;
                updateTabView(holder, selected);
            }
        }
    }


}
