package model;

import java.util.HashMap;
import java.util.Map;

import app.config2.DateUtil;
import app.timeline2.DailyUsage;

/**
 * A day's totals as the reports, the daily notification and the Fit upload read them, taken from
 * the day's step record.
 */
public class DailySummary {
    /** The day key (yyyymmdd). */
    public long date;
    /** The start of the day, in milliseconds. */
    public long time;
    /** The hours of the day with steps, filled by the Fit upload from the record. */
    public Map<Integer, HourlyStats> hourly = new HashMap<>();
    private final int steps;
    private final int seconds;
    private final double calories;
    private final double distance;

    public DailySummary(DailyUsage usage) {
        date = usage.day;
        time = DateUtil.calendarFromKey(usage.day).getTimeInMillis();
        steps = usage.getTotalCount();
        seconds = usage.getTotalSeconds();
        calories = usage.getTotalScoreA();
        distance = usage.getTotalScoreB();
    }

    public static DailySummary of(DailyUsage usage) {
        return usage == null ? null : new DailySummary(usage);
    }

    public int getSteps() {
        return steps;
    }

    public int getTotalSteps() {
        return steps;
    }

    public int getSeconds() {
        return seconds;
    }

    public double getCalories() {
        return calories;
    }

    public double getDistance() {
        return distance;
    }
}
