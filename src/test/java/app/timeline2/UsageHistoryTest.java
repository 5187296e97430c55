/*
 * Builds today's steps from two sources at the same instant: 500 go into a UsageHistory through
 * addUsage, and 300 go into a fresh DailyUsage for the current hour. mergeAndGetCurrent must then
 * return a record counting both.
 */
package app.timeline2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.AppTestRunner;
import app.config2.DateUtil;

/** Steps kept aside for today come into today's record, and its totals count them. */
@RunWith(AppTestRunner.class)
public class UsageHistoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void todaysMergedStepsAreCountedInTheTotals() {
        long now = System.currentTimeMillis();
        UsageHistory history = new UsageHistory(context);
        history.addUsage(context, now, 500, 300000);
        DailyUsage current = new DailyUsage(DateUtil.keyFromMillis(now));
        // Day key and hour both come from the same now, so both parts fall on today and the
        // expected total is 500 + 300 = 800.
        current.addHourUsage(context, DateUtil.hourOfDay(now), 300);

        DailyUsage today = history.mergeAndGetCurrent(context, current);

        assertEquals(800, today.getTotalCount());
    }
}
