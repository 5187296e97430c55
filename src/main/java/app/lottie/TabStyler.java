package app.lottie;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import app.font.FontManager;

import steptracker.stepcounter.pedometer.R;

public class TabStyler implements TabLayout.d_2 {

    private static Integer selectedColor;
    private static Integer unselectedColor;

    private static class TabTag {
        TextView label;
    }

    private static View createTabView(Context context, TabLayout.g_2 tab) {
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
        label.setText(tab.h());
        label.setAllCaps(false);
        tag.label = label;

        label.setTag(tag);

        // ===== 返回自定义 tab view =====
        return label;
    }

    public static void applyTo(TabLayout tabLayout) {
        int tabCount = tabLayout.getTabCount();
        // 清理旧 listener
        if (tabLayout.getTag() instanceof TabStyler) {
            tabLayout.C((TabStyler) tabLayout.getTag());
            tabLayout.setTag(null);
        }

        TabStyler listener = new TabStyler();
        tabLayout.c(listener);
        tabLayout.setTag(listener);

        TabLayout.g_2 selectedTab = null;

        for (int i = 0; i < tabCount; i++) {
            TabLayout.g_2 tab = tabLayout.w(i);

            // 设置自定义 view
            tab.n(createTabView(tabLayout.getContext(), tab));

            if (tab.i()) {
                selectedTab = tab;
            }
        }

        if (selectedTab != null) {
            listener.g(selectedTab);
        }
    }

    @Override
    public void g(TabLayout.g_2 tab) {
        View view = tab.d();
        if (view == null) return;
        Object tag = view.getTag();
        if (tag instanceof TabTag) {
            TabTag t = (TabTag) tag;
            t.label.setText(tab.h());
            t.label.setTextColor(selectedColor);
            t.label.setTextSize(20);
        }
    }

    @Override
    public void i(TabLayout.g_2 tab) {
        View view = tab.d();
        if (view == null) return;
        Object tag = view.getTag();
        if (tag instanceof TabTag) {
            TabTag t = (TabTag) tag;
            t.label.setText(tab.h());
            t.label.setTextColor(unselectedColor);
            t.label.setTextSize(16);
        }
    }

    @Override
    public void l(TabLayout.g_2 tab) {
        // 不处理
    }
}
