package pi;

import android.os.Bundle;
import android.view.View;

import java.util.List;

/** Today's page while a plan is on but not started yet. */
public class PlanStartFragment extends app.fragments.DualTabFragment {
    private final int[] scroll = {0, 0};

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        CardPages.watch(view, scroll);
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
