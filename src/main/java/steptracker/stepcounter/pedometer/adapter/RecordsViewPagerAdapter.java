/*
 * Supplies a caller-owned list of records fragments as ViewPager pages and builds a custom
 * icon-and-title view for each matching TabLayout tab, recoloring those views as tabs are selected
 * and unselected. createTabView both tags each view with a holder and loads the two colors into
 * fields, and the selection callbacks read both, so tab views must be created before any selection
 * event. Until then both colors stay 0, which is transparent.
 */
package steptracker.stepcounter.pedometer.adapter;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.fragment.BaseRecordsFragment;

public class RecordsViewPagerAdapter extends FragmentPagerAdapter implements TabLayout.OnTabSelectedListener {
    /**
     * Kept by reference, not copied; positions passed to getItem and createTabView must lie within
     * 0..size-1.
     */
    private ArrayList<BaseRecordsFragment> fragments;

    private int selectedColor;
    private int unselectedColor;

    public RecordsViewPagerAdapter(FragmentManager fm, ArrayList<BaseRecordsFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public View createTabView(Context context, int position) {
        // With a null parent, the root layout parameters from the XML are not applied here.
        View root = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        BaseRecordsFragment fragment = fragments.get(position);

        TabViewHolder holder = new TabViewHolder();
        holder.titleView = (TextView) root.findViewById(R.id.tab_title);
        holder.titleView.setText(fragment.getTitleRes());
        holder.iconView = (ImageView) root.findViewById(R.id.tab_icon);
        holder.iconView.setImageResource(fragment.getIconRes());

        // The tag lets the selection callbacks reach the title and icon without another
        // findViewById.
        root.setTag(holder);

        // Reloaded on every call, so the fields keep whatever the most recent context resolved.
        selectedColor = ContextCompat.getColor(context, R.color.green);
        unselectedColor = ContextCompat.getColor(context, R.color.records_unselect);

        // Each new tab starts out unselected; onTabSelected later switches it to the selected
        // color.
        holder.titleView.setTextColor(unselectedColor);
        holder.iconView.setColorFilter(unselectedColor);

        return root;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        View root = tab.getCustomView();
        if (root != null) {
            Object object = root.getTag();
            if (object instanceof TabViewHolder) {
                ((TabViewHolder) object).titleView.setTextColor(selectedColor);
                ((TabViewHolder) object).iconView.setColorFilter(selectedColor);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View root = tab.getCustomView();
        if (root != null) {
            Object object = root.getTag();
            if (object instanceof TabViewHolder) {
                ((TabViewHolder) object).titleView.setTextColor(unselectedColor);
                ((TabViewHolder) object).iconView.setColorFilter(unselectedColor);
            }
        }
    }

    /**
     * Reselecting a tab leaves its colors unchanged.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private static class TabViewHolder {
        TextView titleView;
        ImageView iconView;
    }
}
