/*
 * Hosts a ViewPager whose first page is always an app.fragments.HomeFragment. A second page, the
 * step page from app.exercise.HomeFragment, is added when needsPermissionPrompt and hasPermission
 * both hold, either while setupPages builds the view or later through an ENABLED lifecycle event.
 * The tab strip stays hidden while only one page exists. Each page change flows from the pager
 * listener into onPageSelected, for analytics and a one-time tab retitle, and into putIntArg,
 * which records the index and posts state. A selectStepPage call made before the pages exist is
 * remembered and applied by setupPages.
 */
package app.fragments;

import app.base.StringDecoder;
import app.config2.FeatureFlags;
import app.exercise.HomeFragment;
import app.lottie.TabStyler;
import app.util.AnalyticsReporter;
import app.util.AppSettings;

import app.base.LifecycleEvent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import adapter.TitledTabPagerAdapter;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.R;

public class DualTabFragment extends pi.TabPageFragment implements ReceiverFragment.Listener {

    private static final String TAG2 = StringDecoder.decode("", "");
    ViewPager pager;
    TabLayout tabLayout;
    /**
     * The same list is handed to TitledTabPagerAdapter, so addStepPage appends to it and then
     * notifies the adapter.
     */
    public ArrayList<ReceiverFragment> pages = null;
    /**
     * Set when selectStepPage runs before setupPages has built the pages; setupPages reads it to
     * start on the step page.
     */
    private boolean pendingRestore = false;
    /**
     * Last selected pager index, or -1 before the first selection, so onPageSelected can tell a
     * real change from the first selection.
     */
    private int selectedPage = -1;

    /**
     * Set when an ENABLED event arrives while the fragment is not resumed; onResume then retries
     * addStepPage.
     */
    private boolean resumeSelectPending = false;

    /**
     * Clears the deferred flag first, so an attempt that bails out is not retried on every later
     * resume. The size check allows one step page at most: with one page it appends, and a second
     * call finds two pages and does nothing.
     */
    private void addStepPage() {
        resumeSelectPending = false;
        if (pages != null && pager != null && pages.size() < 2) {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter == null) return;

            Context c = getContext();
            if (c == null) return;

            pages.add(HomeFragment.newInstance(c));
            // Shows the tab strip now that two pages exist, matching the two-page branch of
            // setupPages.
            tabLayout.setVisibility(View.VISIBLE);
            postState(333, 0);
            if (pages.get(0) instanceof app.fragments.HomeFragment) {
                ((app.fragments.HomeFragment) pages.get(0)).setCardExpanded(true);

            }
            // The pager only sees the new page after this notification, and TabStyler runs
            // afterwards because the tabs follow the adapter's contents.
            adapter.notifyDataSetChanged();
            if (tabLayout != null) {
                TabStyler.applyTo(tabLayout);
            }
        }
    }

    /**
     * Works once per stored flag. The first call marks the flag and resets the tab's text to the
     * adapter's page title; every later call finds the flag set and does nothing.
     */
    private void requestAndRefreshTab(Activity activity, int position) {
        if(!AppSettings.isButtonClicked(activity, StringDecoder.decode("", ""))) {
            AppSettings.markButtonClicked(activity, StringDecoder.decode("", ""));
            if (tabLayout != null) {
                TabLayout.Tab tab = tabLayout.getTabAt(position);
                if (tab != null) {
                    if (pager != null) {
                        PagerAdapter adapter = pager.getAdapter();
                        if (adapter != null) {
                            tab.setText(adapter.getPageTitle(position));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true when the plan flag is explicitly false (null does not count as off), when the
     * synced value is 1, or when feature 138 is off. Example: flag null, syncHome -1 (the default
     * when unset), feature on gives false.
     */
    private boolean needsPermissionPrompt(Context context) {
        Boolean p = FeatureFlags.getPlanDailyFlag(context);

        int syncHome = AppSettings.syncInt(context, StringDecoder.decode("", ""),null, -1);

        boolean homeTab = (syncHome == 1 || !app.util.FeatureFlags.isFeature138(context));
        boolean planOff = (p != null && !p);

        // Logging only; the result does not depend on it.
        if(AppSettings.isNotRestricted()) {
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + p + " " + syncHome + " " + homeTab + " " + planOff);
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + (planOff || homeTab));
        }

        return planOff || homeTab;
    }

    private void onPageSelected(int position) {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        // Logs only a move from a known page to a different one, so the first selection
        // (selectedPage -1) and a reselection of the same page are not reported.
        if (-1 != selectedPage && selectedPage != position) {

            AnalyticsReporter.INSTANCE.logAction(getContext(), StringDecoder.decode("", "")

            );
        }
        selectedPage = position;

        // In the two-page layout the step page sits at index 1.
        if (hasPermission() && 1 == position) {
            requestAndRefreshTab(activity, position);
        }
    }

    /**
     * Stores the value through super, then, for one key only, drives the pager; values outside the
     * page list are ignored. When the index is already current, setCurrentItem would not select
     * anything, so state is posted directly. The listener's own call, e.g. selecting 1, lands in
     * that branch and posts state 300 with 1 instead of looping.
     */
    @Override
    public void putIntArg(String name, int value) {
        super.putIntArg(name, value);

        if (!isAdded() || !StringDecoder.decode("", "").equals(name)) {
            return;
        }

        if (pager == null || value < 0 || pages == null || value >= pages.size()) {
            return;
        }

        if (pager.getCurrentItem() != value) {
            pager.setCurrentItem(value, false);
        } else {
            postState(300, value);
        }

    }

    @Override
    public int getLayoutId() {
        return 2131231743;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Context c = inflater.getContext();
        View view = inflater.inflate(R.layout.layout_dual_tab, container, false);

        // bindViews must run first because setupPages uses pager and tabLayout.
        bindViews(view);
        setupPages(c,view);


        return view;
    }

    /**
     * Drops any deferred selection and unregisters the listener set in onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingRestore = false;
        setListener(null);
    }

    /**
     * Jumps to the step page when it exists; an index of 0 means there is none, so nothing
     * happens. Before the pages are built, the request is kept for setupPages.
     */
    public void selectStepPage() {
        Log.i(TAG2, StringDecoder.decode("", ""));
        if (pages != null && pages.size() > 0) {
            int idx = findStepPageIndex();
            if (0 != idx)
                pager.setCurrentItem(idx, false);

        } else {

            pendingRestore = true;
        }
    }

    protected void bindViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        pager = (ViewPager) view.findViewById(R.id.pager);
    }

    /**
     * Maps the current page's class to a MainActivity page constant; returns "" when there is no
     * view, the index is out of range, or the page is not a known type.
     */
    public String getCurrentPageTitle() {

        if (pager != null) {
            int index = pager.getCurrentItem();
            if (pages != null && index >= 0 && index < pages.size()) {
                ReceiverFragment page = pages.get(index);
                if (page == null) return "";
                if (page instanceof app.fragments.HomeFragment) return MainActivity.PAGE_PRIMARY;
                else if (page instanceof HomeFragment) return MainActivity.PAGE_HOME;

            }

        }
        return "";
    }

    /**
     * Returns 0 before the view is bound.
     */
    public int getCurrentPageIndex() {
        return pager != null ? pager.getCurrentItem() : 0;

    }

    /**
     * Returns the last position holding a step page, or 0 when there is none. 0 works as "not
     * found" because position 0 always holds the primary page.
     */
    public int findStepPageIndex() {
        int index = 0;
        int idx = 0;
        if (pages == null || pages.size() == 0) return index;
        for (int m = 0; m < pages.size(); m++) {
            if (pages.get(m) instanceof HomeFragment) {
                index = idx;
            }
            ++idx;
        }
        return index;
    }

    /**
     * Returns null when there is no step page, the fragment is detached, or the tab is missing.
     */
    public View getStepPageTabView() {
        if (!isAdded() || tabLayout == null) return null;
        int index = findStepPageIndex();
        if (0 != index) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab == null) return null;
            return tab.view;
        }
        return null;
    }

    public ArrayList<ReceiverFragment> getPages() {
        return pages;
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_stepcounter;
    }

    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    /**
     * Prefers the index stored in the arguments and falls back to the tab strip only when the key
     * is absent (-1).
     */
    public int getSelectedTabIndex() {
        Bundle args = getArguments();
        int index = (args != null) ? args.getInt(StringDecoder.decode("", ""), -1) : -1;
        if (-1 != index) return index;
        return tabLayout.getSelectedTabPosition();
    }

    /**
     * Returns the last position of the primary page, or -1 for an empty or unbuilt list.
     */
    public int findPrimaryPageIndex() {
        int index = -1;
        if (pages == null || pages.size() == 0) return index;
        for (int m = 0; m < pages.size(); m++) {
            if (pages.get(m) instanceof app.fragments.HomeFragment) {

                index = m;
            }
        }
        return index;
    }

    /**
     * Runs from onCreateView, after bindViews. It chooses the page list, wires the adapter and
     * listener, then selects the starting page.
     */
    protected void setupPages(Context context,View view) {
        pages = new ArrayList<>();

        app.fragments.HomeFragment cqtracker = new app.fragments.HomeFragment();
        pages.add(cqtracker);

        // Both checks must pass. Otherwise the list keeps only the primary page and the strip is
        // hidden.
        if (needsPermissionPrompt(context)
                && hasPermission()
        ) {

            tabLayout.setVisibility(View.VISIBLE);
            pages.add(HomeFragment.newInstance(context));
            postState(333, 0);
            cqtracker.setCardExpanded(true);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        pager.setAdapter(new TitledTabPagerAdapter(context, getChildFragmentManager(), pages));

        // Added before the initial setCurrentItem below, so that selection also passes through
        // onPageSelected and putIntArg.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                DualTabFragment.this.onPageSelected(position);
                putIntArg(StringDecoder.decode("", ""), position);

                styleTabLayout(tabLayout, pages, position);
                openMainDrawer();
            }
        });
        // The stored index is the default. A pending step-page request overrides it only when a
        // step page was actually added.
        int pageHint = getIntArg(StringDecoder.decode("", ""), -1);

        if (pendingRestore) {
            if (pages.size() > 1) {
                int idx = findStepPageIndex();
                if (0 != idx)
                    pageHint = idx;
            }
        }

        // selectedPage is set before setCurrentItem, so the listener sees no change and logs no
        // switch for the starting page.
        if (pageHint >= 0) {
            selectedPage = pageHint;
            pager.setCurrentItem(pageHint);
            postState(300, pageHint);
        }
        // Fills the tabs from the adapter set above; TabStyler and styleTabLayout then run on
        // those tabs, and styleTabLayout may receive -1 when no page was chosen.
        tabLayout.setupWithViewPager(pager);

        TabStyler.applyTo(tabLayout);

        styleTabLayout(tabLayout, pages, pageHint);
    }

    /**
     * Completes an ENABLED event that arrived while paused, re-checking both conditions first.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (resumeSelectPending && needsPermissionPrompt(getContext()) && hasPermission()) {
            addStepPage();
        }
    }

    /**
     * Posts state for whatever page is current each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        postState(300, pager.getCurrentItem());
    }

    @Override
    public void onResult(LifecycleEvent event) {
        if (AppSettings.isNotRestricted())
            Log.e(StringDecoder.decode("", ""), StringDecoder.decode("", "") + event + "  " + isResumed() + "  " + Thread.currentThread().getName()

            );

        if (!isAdded()) {
            return;
        }

        // Only ENABLED is handled. When not resumed, the page addition is deferred to onResume
        // instead of being changed now.
        if (event == LifecycleEvent.ENABLED) {
            if (!isAttached()) {
                return;
            }

            if (!isResumed()) {
                resumeSelectPending = true;
                return;
            }

            if (needsPermissionPrompt(getContext()) && hasPermission()) {
                addStepPage();
            }
        }
    }

    /**
     * Registers for onResult events; onDestroy clears this.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListener(this);
    }
}
