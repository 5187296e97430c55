/*
 * Hosts a bottom tab strip over a view pager whose pages are a home page, a plan carousel page
 * and, when hasPermission() holds, an exercise page. setupTabs builds the page list, wires the
 * adapter and a page listener, and picks the starting page from an int argument or from flags left
 * by selectLastPage or selectDefaultTab when they ran before the list existed. Each page change
 * goes through onPageSelected into selectTabAt, which logs analytics and resets first-visit tab
 * titles, while postState publishes the selected index (code 100) and scroll data (code 101). A
 * WeakHandler, created in onCreateView and emptied in onDestroyView, carries the delayed message
 * 11 that moves to the plan page. An ENABLED lifecycle result can make refreshTabs append the
 * exercise page later.
 */
package app.fragments;

import app.util.AppSettings;

import app.util.AnalyticsReporter;

import app.base.StringDecoder;

import app.config2.FeatureFlags;

import app.deviceinfo.NetworkChannelInfo;

import app.lottie.TabStyler;

import app.widget.WeakHandler;

import app.widget.WeakHandler.MessageListener;

import adapter.TitledTabPagerAdapter;

import app.base.LifecycleEvent;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.R;

public class TabsFragment extends pi.TabPageFragment implements ReceiverFragment.Listener, MessageListener {

    private static final String logTag = StringDecoder.decode("", "");
    /**
     * Reused two-element buffer: index 0 holds the page position and index 1 the pixel offset from
     * the latest scroll callback, and the same array instance is posted with code 100's sibling
     * code 101 on every scroll.
     */
    private int[] pageScroll = {0, 0};
    TabLayout tabLayout;
    androidx.viewpager.widget.ViewPager viewPager;
    /**
     * Pages in pager order; stays null until setupTabs runs, and selectDefaultTab and
     * selectLastPage use null or empty to decide whether to defer their request through flags.
     */
    ArrayList<ReceiverFragment> fragments = null;
    /**
     * Set by selectLastPage when called before the pages exist, so setupTabs starts on the
     * exercise page; cleared in onDestroyView.
     */
    private boolean selectLastOnCreate = false;
    /**
     * Set together with pendingDelayedSelect by selectDefaultTab before the pages exist; setupTabs
     * consumes both.
     */
    private boolean pendingSelect = false;
    private WeakHandler handler = null;
    /**
     * Limits the settings write in onPageScrolled to the first real drag seen by this instance.
     */
    private boolean promptShown = false;
    /**
     * Last selected index; -1 means none yet, which suppresses the tab-switch analytics action on
     * the first selection.
     */
    private int currentTab = -1;
    private boolean pendingDelayedSelect = false;

    /**
     * Maps the current page's class to a MainActivity tab constant; returns an empty string when
     * the pager or list is missing, the index is out of range, or the page is of another class.
     */
    public String getCurrentTabName() {
        if (viewPager == null) {
            return "";
        }
        int currentItem = viewPager.getCurrentItem();
        if (fragments != null && currentItem >= 0 && currentItem < fragments.size()) {
            ReceiverFragment fragment = fragments.get(currentItem);
            if (fragment == null) {
                return "";
            }
            if (fragment instanceof HomeFragment) {
                return MainActivity.TAB_HOME;
            }
            if (fragment instanceof PlanCarouselFragment) {
                return MainActivity.TAB_PLAN;
            }
            if (fragment instanceof app.exercise.HomeFragment) {
                return MainActivity.TAB_EXERCISE;
            }
        }
        return "";
    }

    public int getCurrentPosition() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    /**
     * Returns the last position holding an exercise page, or 0 when there is none; callers read 0
     * as absent, which holds because setupTabs puts the home page at position 0.
     */
    public int indexOfOptionalTab() {
        ArrayList<ReceiverFragment> arrayList = fragments;
        if (arrayList == null || arrayList.isEmpty()) {
            return 0;
        }
        int index = 0;
        for (int position = 0; position < fragments.size(); position++) {
            if (fragments.get(position) instanceof app.exercise.HomeFragment) {
                index = position;
            }
        }
        return index;
    }

    /**
     * Returns the tab strip view of the exercise page, or null when not added, when the tab layout
     * is unbound, when there is no exercise page, or when no tab exists at that index.
     */
    public View getOptionalTabView() {
        if (isAdded() && tabLayout != null) {
            int optionalTabIndex = indexOfOptionalTab();
            if (optionalTabIndex != 0) {
                TabLayout.Tab tab = tabLayout.getTabAt(optionalTabIndex);
                if (tab == null) {
                    return null;
                }
                return tab.view;
            }
        }
        return null;
    }

    /**
     * Hands out the live list held by this fragment, so pages appended by refreshTabs show up in
     * it.
     */
    public ArrayList<ReceiverFragment> getFragments() {
        return fragments;
    }

    /**
     * Last position of the plan carousel page, or -1 when the list is null, empty or lacks one;
     * for the list setupTabs builds this is 1.
     */
    public int indexOfSecondaryTab() {
        ArrayList<ReceiverFragment> arrayList = fragments;
        if (arrayList == null || arrayList.isEmpty()) {
            return -1;
        }
        int index = -1;
        for (int position = 0; position < fragments.size(); position++) {
            if (fragments.get(position) instanceof PlanCarouselFragment) {
                index = position;
            }
        }
        return index;
    }

    /**
     * Any argument value other than -1 wins; otherwise the tab layout's selected position is used,
     * so tabLayout must already be bound.
     */
    public int getInitialTab() {
        Bundle args = getArguments();
        int i = -1;
        if (args != null) {
            i = args.getInt(StringDecoder.decode("", ""), -1);
        }
        return -1 != i ? i : tabLayout.getSelectedTabPosition();
    }

    /**
     * Same scan for the home page, giving 0 for the list setupTabs builds.
     */
    public int indexOfPrimaryTab() {
        ArrayList<ReceiverFragment> arrayList = fragments;
        if (arrayList == null || arrayList.isEmpty()) {
            return -1;
        }
        int index = -1;
        for (int position = 0; position < fragments.size(); position++) {
            if (fragments.get(position) instanceof HomeFragment) {
                index = position;
            }
        }
        return index;
    }

    /**
     * Appends the exercise page when permission is granted after creation. The size guard stops a
     * second copy, since setupTabs yields three pages with it and two without. The adapter is
     * notified even if nothing was added, and styling is reapplied because the tab strip
     * repopulates from the adapter.
     */
    private void refreshTabs() {
        ArrayList<ReceiverFragment> arrayList = fragments;
        if (arrayList == null || viewPager == null || arrayList.size() >= 3) {
            return;
        }
        androidx.viewpager.widget.PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        if (hasPermission()) {
            ReceiverFragment fragmentNewInstance = app.exercise.HomeFragment.newInstance(getContext());
            fragmentNewInstance.putStringArg(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            fragmentNewInstance.putIntArg(StringDecoder.decode("", ""), 1);
            fragments.add(fragmentNewInstance);
        }
        adapter.notifyDataSetChanged();
        if (tabLayout != null) {
            TabStyler.applyTo(tabLayout);
        }
    }

    /**
     * Runs on each page selection. A switch action is logged only when a previous tab is known and
     * differs: starting from -1 nothing is logged, 0 then 1 logs once, and reselecting 1 logs
     * nothing.
     */
    private void selectTabAt(int i) {
        androidx.fragment.app.FragmentActivity activityV = getActivity();
        if (activityV == null) {
            return;
        }
        if (-1 != currentTab && this.currentTab != i) {
            AnalyticsReporter.INSTANCE.logAction(getContext(), StringDecoder.decode("", ""));
        }
        this.currentTab = i;
        // For index 1 or 2, the first visit stores a clicked flag and resets that tab's text from
        // the adapter's page title; later visits skip this.
        if (i != 1) {
            if (i == 2 && !AppSettings.isButtonClicked(activityV, StringDecoder.decode("", ""))) {
                AppSettings.markButtonClicked(activityV, StringDecoder.decode("", ""));
                if (tabLayout != null) {
                    TabLayout.Tab tabAt = tabLayout.getTabAt(i);
                    if (tabAt != null && viewPager != null) {
                        androidx.viewpager.widget.PagerAdapter adapter = viewPager.getAdapter();
                        if (adapter != null) {
                            tabAt.setText(adapter.getPageTitle(i));
                        }
                    }
                }
            }
        } else if (!AppSettings.isButtonClicked(activityV, StringDecoder.decode("", ""))) {
            AppSettings.markButtonClicked(activityV, StringDecoder.decode("", ""));
            if (tabLayout != null) {
                TabLayout.Tab tabAt2 = tabLayout.getTabAt(i);
                if (tabAt2 != null && viewPager != null) {
                    androidx.viewpager.widget.PagerAdapter adapter2 = viewPager.getAdapter();
                    if (adapter2 != null) {
                        tabAt2.setText(adapter2.getPageTitle(i));
                    }
                }
            }
        }
        // Checked independently of the branches above. For the plan page exactly one event is
        // logged, chosen by the feature-flag group; the early returns keep the final pair event
        // from firing as well.
        if (indexOfSecondaryTab() == i) {
            String planGuideGroup = FeatureFlags.getPlanGuideGroup(activityV);
            if (planGuideGroup.equals(StringDecoder.decode("", ""))) {
                AnalyticsReporter.INSTANCE.logEvent(activityV, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                return;
            }
            if (planGuideGroup.equals(StringDecoder.decode("", ""))) {
                AnalyticsReporter.INSTANCE.logEvent(activityV, StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                return;
            }
            AnalyticsReporter.INSTANCE.logEventPair(activityV, StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), NetworkChannelInfo.getChannelWithType(activityV));
        }
    }

    @Override
    public void putIntArg(String str, int i) {
        super.putIntArg(str, i);
        if (isAdded() && StringDecoder.decode("", "").equals(str) && viewPager != null && i >= 0) {
            ArrayList<ReceiverFragment> arrayList = fragments;
            if (arrayList != null && i < arrayList.size()) {
                if (viewPager.getCurrentItem() != i) {
                    viewPager.setCurrentItem(i, false);
                } else {
                    postState(100, Integer.valueOf(i));
                }
            }
        }
    }

    /**
     * Must run before setupTabs, which dereferences both views.
     */
    protected void bindViews(View view) {
        tabLayout = view.findViewById(R.id.main_bottom_tabs);
        viewPager = view.findViewById(R.id.main_view_pager);
    }

    /**
     * With pages present, false jumps straight to the plan page and true posts message 11 to fire
     * 180 ms later. Before the pages exist, both pending flags are set so setupTabs performs the
     * delayed switch.
     */
    public void selectDefaultTab(boolean z) {
        ArrayList<ReceiverFragment> arrayList = fragments;
        if (arrayList != null && !arrayList.isEmpty()) {
            if (!z) {
                int iIndexOfSecondaryTab = indexOfSecondaryTab();
                if (iIndexOfSecondaryTab != 0) {
                    viewPager.setCurrentItem(iIndexOfSecondaryTab, false);
                    return;
                }
                return;
            }
            WeakHandler weakHandler = handler;
            if (weakHandler != null) {
                weakHandler.sendEmptyMessageDelayed(11, 180L);
                return;
            }
            return;
        }
        pendingSelect = true;
        pendingDelayedSelect = true;
    }

    // Message 11 is the delayed request to switch to the secondary tab.
    @Override
    public void onMessage(Message message) {
        // Ignored until at least two pages exist, since the plan page is the second.
        ArrayList<ReceiverFragment> arrayList = fragments;
        if (arrayList == null || arrayList.size() < 2) {
            return;
        }
        if (message.what == 11 && viewPager != null) {
            int iIndexOfSecondaryTab = indexOfSecondaryTab();
            if (iIndexOfSecondaryTab != 0) {
                viewPager.setCurrentItem(iIndexOfSecondaryTab, false);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return 2131231743;
    }

    @Override
    public int getTitleResId() {
        return R.string.app_title;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The handler is created before setupTabs because setupTabs may post message 11 through
        // it.
        Context context = layoutInflater.getContext();
        if (handler == null) {
            handler = new WeakHandler<>(this);
        }
        View viewInflate = layoutInflater.inflate(R.layout.fragment_tabs, viewGroup, false);
        bindViews(viewInflate);
        setupTabs(context);
        return viewInflate;
    }

    @Override
    public String getScreenName() {
        return StringDecoder.decode("", "");
    }

    @Override
    public void onDestroyView() {
        // Dropping queued messages keeps a pending message 11 from reaching a pager whose view is
        // gone.
        super.onDestroyView();
        selectLastOnCreate = false;
        pendingSelect = false;
        setListener(null);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Pages are added in a fixed order: home at 0, the plan carousel of type B at 1, and the
     * exercise page at 2 only when hasPermission() holds. The raw cast lets the plan page, held as
     * a plain Fragment, enter the ReceiverFragment list.
     */
    protected void setupTabs(final Context context) {
        fragments = new ArrayList<>();
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setCardExpanded(true);
        homeFragment.putStringArg(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""));
        homeFragment.putIntArg(StringDecoder.decode("", ""), 1);
        fragments.add(homeFragment);

        androidx.fragment.app.Fragment planCarouselFragment = new PlanCarouselFragment();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString(PlanCarouselFragment.KEY_PLAN_TYPE, PlanCarouselFragment.PLAN_TYPE_B);
        planCarouselFragment.setArguments(bundle);
        ((ArrayList) fragments).add(planCarouselFragment);

        if (hasPermission()) {
            ReceiverFragment fragmentNewInstance = app.exercise.HomeFragment.newInstance(context);
            fragmentNewInstance.putStringArg(
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""));
            fragmentNewInstance.putIntArg(StringDecoder.decode("", ""), 1);
            fragments.add(fragmentNewInstance);
        }
        TitledTabPagerAdapter titledTabPagerAdapter = new TitledTabPagerAdapter(context, getChildFragmentManager(), fragments);
        viewPager.setAdapter(titledTabPagerAdapter);
        viewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float f, int i2) {
                pageScroll[0] = i;
                pageScroll[1] = i2;
                // The offset fraction is above zero only while moving between pages, so a settled
                // page never sets the stored flag.
                if (!promptShown && f > 0.0f) {
                    Context context2 = context;
                    if (context2 != null) {
                        AppSettings.saveBoolean(context2, StringDecoder.decode("", ""), true);
                        promptShown = true;
                    }
                }
                postState(101, pageScroll);
            }

            @Override
            public void onPageSelected(int i) {
                TabsFragment.this.selectTabAt(i);
                putIntArg(StringDecoder.decode("", ""), i);
                styleTabLayout(tabLayout, fragments, i);
                openMainDrawer();
            }
        });
        // Starts from the int argument, or -1 when absent. selectLastOnCreate takes priority and
        // picks the exercise page when there are three pages; otherwise pendingSelect picks the
        // plan page directly or posts message 11. For example, selectDefaultTab(true) before
        // creation sets both flags, so message 11 is posted, intArg stays -1, and the switch
        // happens 180 ms later.
        int intArg = getIntArg(StringDecoder.decode("", ""), -1);
        if (selectLastOnCreate) {
            if (fragments.size() > 2) {
                int optionalTabIndex = indexOfOptionalTab();
                if (optionalTabIndex != 0) {
                    intArg = optionalTabIndex;
                }
            }
        } else if (pendingSelect) {
            if (!pendingDelayedSelect) {
                if (fragments.size() >= 2) {
                    int iIndexOfSecondaryTab = indexOfSecondaryTab();
                    if (iIndexOfSecondaryTab != 0) {
                        intArg = iIndexOfSecondaryTab;
                    }
                }
            } else {
                WeakHandler weakHandler = handler;
                if (weakHandler != null) {
                    weakHandler.sendEmptyMessageDelayed(11, 180L);
                }
                pendingDelayedSelect = false;
            }
            pendingSelect = false;
        }
        // currentTab is set before setCurrentItem, so an onPageSelected triggered here finds the
        // same index and logs no switch action.
        if (intArg >= 0) {
            currentTab = intArg;
            viewPager.setCurrentItem(intArg);
            postState(100, Integer.valueOf(intArg));
        }
        // With at most three pages, a limit of two keeps every page alive whichever one is
        // current.
        viewPager.setOffscreenPageLimit(2);
        // Tabs are built from the adapter set above, and styling follows because it works on the
        // created tabs.
        tabLayout.setupWithViewPager(viewPager);
        TabStyler.applyTo(tabLayout);
        styleTabLayout(tabLayout, fragments, intArg);
    }

    public boolean isOnSecondaryTab() {
        int iIndexOfSecondaryTab = indexOfSecondaryTab();
        // False when there is no plan page, no pager, or the pager shows another page.
        return iIndexOfSecondaryTab != -1 && viewPager != null && viewPager.getCurrentItem() == iIndexOfSecondaryTab;
    }

    /**
     * Mirrors selectDefaultTab for the exercise page: switches immediately if the pages exist,
     * otherwise sets selectLastOnCreate for setupTabs.
     */
    public void selectLastPage() {
        ArrayList<ReceiverFragment> arrayList = fragments;
        if (arrayList != null && !arrayList.isEmpty()) {
            int optionalTabIndex = indexOfOptionalTab();
            if (optionalTabIndex != 0) {
                viewPager.setCurrentItem(optionalTabIndex, false);
                return;
            }
            return;
        }
        this.selectLastOnCreate = true;
    }

    @Override
    public void onResult(LifecycleEvent lifecycleEvent) {
        // Only an ENABLED event while the fragment is added and attached can add a page.
        if (isAdded() && LifecycleEvent.ENABLED == lifecycleEvent && isAttached()) {
            refreshTabs();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Registered here and unregistered in onDestroyView, so this fragment acts as listener
        // only while its view exists.
        setListener(this);
    }
}
