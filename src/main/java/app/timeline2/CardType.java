package app.timeline2;

/**
 * The view types of the Today card list (HomeCardAdapter): the fragment builds the cards, the
 * adapter picks a layout by type. The steps ring card is DAILY (TODAY_PROGRESS in the adapter),
 * the week card WEEK (WEEK_DAY in the adapter).
 */
public enum CardType {
    DAILY, WEEK, PERMISSION, WATER, HEART_RATE, MANAGE, FEEDBACK, TASK, BANNER, TIP, ALARM, TITLE;

    public static final CardType TODAY_PROGRESS = DAILY;
    public static final CardType WEEK_DAY = WEEK;

    /** The type of a view type number; an unknown number is TITLE's plain row. */
    public static CardType fromOrdinal(int ordinal) {
        CardType[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : TITLE;
    }
}
