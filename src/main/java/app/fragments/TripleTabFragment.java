/*
 * Builds a pager with the primary page at position 0, followed by a plan carousel and, with
 * permission, a step page. Their order is chosen from the plan state, a shown-count setting and an
 * ordering code carried across recreation. The static indices stepPageIndex, secondPageIndex and
 * savedSelectedIndex are written by setupPages and addStepPage and are shared by every instance.
 * The ordering code is written to the saved state and read back in onCreateView before setupPages
 * runs. An ENABLED lifecycle event may append the step page later. Page changes go through
 * onPageSelected and putIntArg, as in the two-page variant.
 */
package app.fragments;

import app.base.StringDecoder;
import app.exercise.HomeFragment;
import app.lottie.TabStyler;
import app.util.AnalyticsReporter;
import app.util.AppSettings;

import app.base.LifecycleEvent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import adapter.TitledTabPagerAdapter;
import app.billing.PlanStateTracker;
import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.R;

public class TripleTabFragment extends pi.TabPageFragment implements ReceiverFragment.Listener {

    private static final String TAG3 = StringDecoder.decode("", "");
    private static final String SAVED_PAGE_KEY = StringDecoder.decode("", "");

    /**
     * Static, so each value reflects the most recently built instance. They are set to 1 or 2 by
     * setupPages and to 2 by addStepPage.
     */
    public static int stepPageIndex = 0;
    public static int secondPageIndex = 0;
    /**
     * Ordering code: 0 means the step page comes before the carousel, 1 means the carousel comes
     * first, and -1 means not yet set.
     */
    private static int savedSelectedIndex = -1;
    /**
     * True when onCreateView received no saved state; a fresh start ignores the saved ordering
     * code.
     */
    private boolean isFreshStart = true;
    ViewPager pager;
    TabLayout tabLayout;
    ArrayList<ReceiverFragment> pages = null;
    /**
     * Selection requests made before the pages exist; setupPages applies one of them, giving the
     * step page priority.
     */
    private boolean pendingSelectSecond = false;
    private boolean pendingSelectStep = false;
    private int selectedPage = -1;

    /**
     * Appends at most one page, and only while fewer than three exist and permission is held.
     * Appending at the end puts the step page after the carousel, hence indices 1 and 2.
     */
    private void addStepPage() {
        if (pages != null && pager != null && pages.size() < 3) {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter == null) return;

            if(hasPermission()) {
                HomeFragment fb = HomeFragment.newInstance(getContext());
                        // A page is added only when the plan is enabled or the shown-count setting
                        // is false; otherwise the created fragment is not used.
                        if(PlanStateTracker.getInstance(getContext()).isEnabled() || !AppSettings.countShowPlanPage(getContext())) {
                                pages.add(fb);
                            secondPageIndex = 1;
                            stepPageIndex = 2;
                        }
            }
            // Notifies the adapter even when nothing was added, then restyles the tabs.
            adapter.notifyDataSetChanged();
            if (tabLayout != null) {
                TabStyler.applyTo(tabLayout);
         
            }
        }
    }

    /**
     * Once-only tab retitle guarded by a stored flag: the first call marks the flag and resets the
     * tab text to the adapter's title.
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

    private void onPageSelected(int position) {
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        if (-1 != selectedPage && selectedPage != position) {

            AnalyticsReporter.INSTANCE.logAction(getContext(), StringDecoder.decode("", "")

            );
        }
        selectedPage = position;

        // Picks the retitle position from the plan state: 2 when enabled, 1 otherwise.
        if (hasPermission() && PlanStateTracker.getInstance(activity).isEnabled() && 2 == position) {
            requestAndRefreshTab(activity, position);
        } else if(hasPermission() && !PlanStateTracker.getInstance(activity).isEnabled() && 1 == position) {
            requestAndRefreshTab(activity, position);
        }
    }

    @Override
    public void putIntArg(String name, int value) {
        super.putIntArg(name, value);

        if (!isAdded() || !StringDecoder.decode("", "").equals(name)) {
            return;
        }

        if (pager == null || value < 0 || pages == null || value >= pages.size()) {
            return;
        }

        // When the index is already current, no selection event would fire, so state 200 is posted
        // directly; this also ends the listener's own call without a loop.
        if (pager.getCurrentItem() != value) {
            pager.setCurrentItem(value, false);
        } else {
            postState(200, value);
        }

    }

    @Override
    public int getLayoutId() {
        return 2131231743;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved ordering code must be restored before setupPages reads it. getInt yields 0
        // when the key is absent.
        isFreshStart = (savedInstanceState == null);

        if(!isFreshStart && savedInstanceState != null) {
            savedSelectedIndex = savedInstanceState.getInt(SAVED_PAGE_KEY);
        }

        Context c = inflater.getContext();

        View view = inflater.inflate(R.layout.layout_triple_tab, container, false);

        bindViews(view);
        setupPages(c);

        return view;
    }

    /**
     * Forwards the change only to the currently shown page.
     */
    @Override
    public void onDataChanged() {
        if (pages != null && pager != null) {
            int index = pager.getCurrentItem();
            if (index >= 0 && index < pages.size()) {
                ReceiverFragment frag = pages.get(index);
                frag.onDataChanged();
            }
        }
    }

    /**
     * Clears pending selections and unregisters the listener set in onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingSelectSecond = false;
        pendingSelectStep = false;
        setListener(null);
    }

    /**
     * Jumps to the carousel if its index is not 0; before the pages are built, it remembers the
     * request instead.
     */
    public void selectSecondPage() {
        if (pages != null && pages.size() > 0) {
            int i = findSecondPageIndex();
            if (0 != i)
                pager.setCurrentItem(i, false);
        } else {
            pendingSelectSecond = true;
        }
    }

    public void selectStepPage() {
        if (pages != null && pages.size() > 0) {
            int i = findStepPageIndex();
            if (0 != i)
                pager.setCurrentItem(i, false);
        } else {
            pendingSelectStep = true;
        }
    }

    protected void bindViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        pager = (ViewPager) view.findViewById(R.id.pager);
    }

    /**
     * Maps the current page's class to a MainActivity page constant, or returns "" for an unknown
     * page or index.
     */
    public String getCurrentPageTitle() {

        if (pager != null) {
            int index = pager.getCurrentItem();
            if (pages != null && index >= 0 && index < pages.size()) {
                ReceiverFragment page = pages.get(index);
                if (page == null) return "";
                if (page instanceof app.fragments.HomeFragment) return MainActivity.PAGE_PRIMARY;
                else if (page instanceof PlanCarouselFragment) return MainActivity.PAGE_HISTORY;
                else if (page instanceof HomeFragment) return MainActivity.PAGE_HOME;

            }

        }
        return "";
    }

    public int getCurrentPageIndex() {
        return pager != null ? pager.getCurrentItem() : 0;

    }

    /**
     * Returns the last position of a step page, or 0 when there is none; position 0 always holds
     * the primary page.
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
     * Returns the last carousel position, or -1 when there is none.
     */
    public int findSecondPageIndex() {
        int index = -1;
        if (pages == null || pages.size() == 0) return index;
        for (int m = 0; m < pages.size(); m++) {
            if (pages.get(m) instanceof PlanCarouselFragment) {

                index = m;
            }
        }
        return index;
    }

    /**
     * Prefers the index stored in the arguments and falls back to the tab strip's selection when
     * the key is absent.
     */
    public int getSelectedTabIndex() {
        Bundle args = getArguments();
        int index = (args != null) ? args.getInt(StringDecoder.decode("", ""), -1) : -1;
        if (-1 != index) return index;
        return tabLayout.getSelectedTabPosition();
    }

    /**
     * Returns the last primary-page position, or -1 for an empty or unbuilt list.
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
     * Example: a fresh start with the plan disabled, the count setting true and permission held
     * builds primary, step, carousel, with stepPageIndex 1, secondPageIndex 2 and code 0.
     * Recreated with code 1 in the same branch, it builds primary, carousel, step instead.
     */
    protected void setupPages(Context context) {

        pages = new ArrayList<>();

        app.fragments.HomeFragment cqtracker = new app.fragments.HomeFragment();
        // The primary card is expanded in every branch, unlike the two-page variant, which expands
        // it only when a second page is added.
        cqtracker.setCardExpanded(true);
        pages.add(cqtracker);

        boolean planPageShownCount = AppSettings.countShowPlanPage(context);

        // Page order depends on the plan state and on the order saved by a previous instance
        if(!PlanStateTracker.getInstance(getContext()).isEnabled() && planPageShownCount){

            // A recreation keeps its earlier order. Any state other than a restored 1 puts the
            // step page first and records 0.
            if (isFreshStart || 1 != savedSelectedIndex) {

                if(hasPermission()) {
                    HomeFragment fbeast = HomeFragment.newInstance(context);
                    pages.add(fbeast);
                    stepPageIndex = 1;
                }

                pages.add(new PlanCarouselFragment());
                // Derived from stepPageIndex. Example: the step page is at 1, so the carousel is
                // at 2; without it, the carousel is at 1.
                secondPageIndex = (stepPageIndex == 1) ? 2 : 1;
                savedSelectedIndex = 0;
            } else {

                pages.add(new PlanCarouselFragment());
                secondPageIndex = 1;
                if(hasPermission()) {
                    HomeFragment fb = HomeFragment.newInstance(context);
                    pages.add(fb);
                    stepPageIndex = 2;
                }
            }

        } else {

            // Mirror of the branch above. Any state other than a restored 0 puts the carousel
            // first and records 1.
            if(isFreshStart || savedSelectedIndex != 0) {

                pages.add(new PlanCarouselFragment());
                secondPageIndex = 1;
                if(hasPermission()) {
                    HomeFragment fb = HomeFragment.newInstance(context);
                    pages.add(fb);
                    stepPageIndex = 2;
                }
                savedSelectedIndex = 1;

            } else {

                if(hasPermission()) {
                    HomeFragment fbeast = HomeFragment.newInstance(context);
                    pages.add(fbeast);
                    stepPageIndex = 1;
                }

                pages.add(new PlanCarouselFragment());

                secondPageIndex = (stepPageIndex == 1) ? 2 : 1;

            }
        }



        // The adapter receives the same list, so later appends by addStepPage reach it after
        // notification.
        pager.setAdapter(new TitledTabPagerAdapter(context, getChildFragmentManager(), pages));

        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TripleTabFragment.this.onPageSelected(position);
                putIntArg(StringDecoder.decode("", ""), position);

                styleTabLayout(tabLayout, pages, position);
                openMainDrawer();

            }
        });
        // The stored index is the default. A pending step request needs all three pages; a pending
        // carousel request needs at least two.
        int pageHint = getIntArg(StringDecoder.decode("", ""), -1);

        if (pendingSelectStep) {
            if (pages.size() > 2) {
                int idx = findStepPageIndex();
                if (0 != idx) {
                    pageHint = idx;

                }
            }
        } else if (pendingSelectSecond) {
            if (pages.size() >= 2) {
                int idx = findSecondPageIndex();
                if (0 != idx) {
                    pageHint = idx;

                }
            }
        }

        // selectedPage is set first, so the listener triggered by setCurrentItem logs no switch.
        if (pageHint >= 0) {
            selectedPage = pageHint;
            pager.setCurrentItem(pageHint);

            postState(200, pageHint);
        }
        // With three pages, a limit of 2 keeps every page alive whichever one is shown.
        if (pages.size() > 2) {
            pager.setOffscreenPageLimit(2);
        }
        tabLayout.setupWithViewPager(pager);

        TabStyler.applyTo(tabLayout);

        styleTabLayout(tabLayout, pages, pageHint);

    }
    /**
     * Persists the ordering code so a recreated fragment can rebuild the same page order.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_PAGE_KEY, savedSelectedIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posts state for the current page each time the fragment starts.
        postState(200, pager.getCurrentItem());

    }

    /**
     * Unlike the two-page variant, there is no resume deferral or prompt check here; addStepPage
     * checks permission and the page count itself.
     */
    @Override
    public void onResult(LifecycleEvent event) {
        if (!isAdded())
            return;
        if (event == LifecycleEvent.ENABLED) {
            if (!isAttached()) {
                return;
            }
            addStepPage();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers for onResult events; onDestroy clears this.
        setListener(this);
    }
}
