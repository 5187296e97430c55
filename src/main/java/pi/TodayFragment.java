package pi;

import android.os.Bundle;
import android.view.View;

import java.util.List;

/** Today's page while the plan is off: step count, plan and daily-workout cards in a pager. */
public class TodayFragment extends app.fragments.TabsFragment {
    private final int[] scroll = {0, 0};

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        CardPages.watch(view, scroll);
    }

    public List getCards() {
        return getFragments();
    }

    public int getCurrentPage() {
        return getCurrentPosition();
    }

    public int getFirstVisible() {
        return scroll[0];
    }

    public int getScrollOffset() {
        return scroll[1];
    }

    /** The tab of the daily-workout card, for the invitation bubble. */
    public View getDailyCardView() {
        return getOptionalTabView();
    }

    public void openDailyCard() {
        selectLastPage();
    }

    public int getPopupState() {
        return CardPages.popupState(this);
    }
}
