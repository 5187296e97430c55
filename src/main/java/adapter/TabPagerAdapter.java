/*
 * Supplies a fixed list of ReceiverFragment pages to a ViewPager and also listens to the matching
 * TabLayout. Every tab event is passed to a TabViewStyler. On selection it also asks the selected
 * fragment to post its own title resource id through postIntResult.
 */
package adapter;

import app.fragments.BaseStateFragment;
import app.fragments.ReceiverFragment;
import app.lottie.TabViewStyler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter implements TabLayout.OnTabSelectedListener {
    protected ArrayList<ReceiverFragment> fragments;
    TabViewStyler tabChangeDispatcher;

    public TabPagerAdapter(FragmentManager fm, ArrayList<ReceiverFragment> fs){
        super(fm);
        fragments = fs;
        tabChangeDispatcher = new TabViewStyler();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get( position );
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        tabChangeDispatcher.onTabSelected(tab);
        int position = tab.getPosition();
        // Tabs whose position is outside the fragment list are styled but send no result.
        if (position >= 0 && position < fragments.size()) {
            BaseStateFragment f = fragments.get(position);
            f.postIntResult( f.getTitleResId() );
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        tabChangeDispatcher.onTabUnselected(tab);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        tabChangeDispatcher.onTabReselected(tab);
    }

}
