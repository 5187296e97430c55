/*
 * Gives a TabLayout's tabs custom TextView labels and restyles them on selection. applyTo replaces
 * any TabStyler stored in the layout's tag, registers a fresh one and builds a label for every
 * current tab. It then calls onTabSelected itself for the tab already selected, because adding a
 * listener does not report that tab. Colours are resolved once and cached in static fields shared
 * by all instances.
 */
package app.lottie;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import app.font.FontManager;

import steptracker.stepcounter.pedometer.R;

public class TabStyler implements TabLayout.OnTabSelectedListener {

    /**
     * Filled on the first createTabView call from that call's context, and reused for every tab
     * layout after that.
     */
    private static Integer selectedColor;
    private static Integer unselectedColor;

    /**
     * Holder stored in the label's tag. The handlers use it to find the label and to recognise
     * views built here.
     */
    private static class TabTag {
        TextView label;
    }

    private static View createTabView(Context context, TabLayout.Tab tab) {
        if (selectedColor == null) {
            selectedColor = ContextCompat.getColor(context, R.color.colorMainYellow);
        }
        if (unselectedColor == null) {
            unselectedColor = ContextCompat.getColor(context, R.color.home_grey);
        }

        TabTag tag = new TabTag();

        // ===== 文本 =====
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTypeface(FontManager.getInstance().getTypeface(context));
        label.setTextSize(16);
        label.setTextColor(unselectedColor);
        label.setText(tab.getText());
        label.setAllCaps(false);
        tag.label = label;

        // The selection handlers check for this tag type, so custom views set elsewhere are left
        // alone.
        label.setTag(tag);

        // ===== 返回自定义 tab view =====
        return label;
    }

    public static void applyTo(TabLayout tabLayout) {
        int tabCount = tabLayout.getTabCount();
        // 清理旧 listener
        if (tabLayout.getTag() instanceof TabStyler) {
            tabLayout.removeOnTabSelectedListener((TabStyler) tabLayout.getTag());
            tabLayout.setTag(null);
        }

        TabStyler listener = new TabStyler();
        tabLayout.addOnTabSelectedListener(listener);
        tabLayout.setTag(listener);

        TabLayout.Tab selectedTab = null;

        // Only tabs that exist at this point get labels; tabs added later keep no custom view
        // until applyTo runs again.
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            // 设置自定义 view
            tab.setCustomView(createTabView(tabLayout.getContext(), tab));

            if (tab.isSelected()) {
                selectedTab = tab;
            }
        }

        // If no tab is selected, every label stays in the unselected 16sp grey style.
        if (selectedTab != null) {
            listener.onTabSelected(selectedTab);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        if (view == null) return;
        Object tag = view.getTag();
        if (tag instanceof TabTag) {
            TabTag t = (TabTag) tag;
            // The text is re-read from the tab so the label follows the tab's current text.
            // Selected labels grow from 16sp to 20sp.
            t.label.setText(tab.getText());
            t.label.setTextColor(selectedColor);
            t.label.setTextSize(20);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        if (view == null) return;
        Object tag = view.getTag();
        if (tag instanceof TabTag) {
            TabTag t = (TabTag) tag;
            t.label.setText(tab.getText());
            t.label.setTextColor(unselectedColor);
            t.label.setTextSize(16);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // 不处理
    }
}
