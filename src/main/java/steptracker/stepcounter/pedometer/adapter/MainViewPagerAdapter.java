/*
 * Serves a fixed list of BasePagerFragment pages to a ViewPager; the page count, the pages and
 * their titles all come straight from that list.
 */
package steptracker.stepcounter.pedometer.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.fragment.BasePagerFragment;

public class MainViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<BasePagerFragment> fragments;

    public MainViewPagerAdapter(FragmentManager fm, ArrayList<BasePagerFragment> fragmentArray) {
        super(fm);
        fragments = fragmentArray;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Returns an empty string when the list or the entry is null, so a caller asking for a title
     * always gets a non-null value.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        if (fragments != null && fragments.get(position) != null) {
            return fragments.get(position).getTitle();
        }
        return "";
    }
}
