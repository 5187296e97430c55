package pi;

import android.os.Bundle;
import android.view.View;

import java.util.List;

/** Today's page while a plan runs: today's plan, its history and the step count. */
public class PlanTodayFragment extends app.fragments.TripleTabFragment {
    /** The card last shown by the running plan's page (1 and 2 are the plan's daily pages). */
    public static int shownPage;
    private final int[] scroll = {0, 0};

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        CardPages.watch(view, scroll);
        androidx.viewpager.widget.ViewPager pager = CardPages.findPager(view);
        if (pager != null) {
            pager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    shownPage = position;
                }
            });
        }
    }

    public List getCards() {
        return getPages();
    }

    public int getCurrentPage() {
        return getCurrentPageIndex();
    }

    public int getFirstVisible() {
        return scroll[0];
    }

    public int getScrollOffset() {
        return scroll[1];
    }

    /** The tab of the daily-workout card, for the invitation bubble. */
    public View getDailyCardView() {
        return getStepPageTabView();
    }

    public void openDailyCard() {
        selectStepPage();
    }

    public int getPopupState() {
        return CardPages.popupState(this);
    }

    /** The plan's own page, where the plan shortcut and notification lead. */
    public int getPendingPage() {
        return findPrimaryPageIndex();
    }
}
