package app.timeline2;

/**
 * The kinds of the list cards and settings rows. A card carries its kind as the ordinal (its
 * level, item key or mode), so the order matters: FIRST and NONE bracket the cards a page can
 * scroll to, START and END bracket the weight page's cards, and the kinds after NONE are the rows
 * of the settings pages and the display modes of the plan and notice cards.
 */
public enum CardType2 {
    FIRST,
    PLAN_BANNER, RECORDS, ACHIEVEMENTS, ADD_STEP, BACKUP, STEP_GOAL, SENSITIVITY, UNIT_TYPE,
    SETTINGS, FIX_ISSUE, DISMISS_CARD, NOTIFICATION, PROVERB_TOGGLE, TTS_CONFIG, REMINDER,
    LANGUAGE, INSTRUCTIONS, FEEDBACK_PAGE, SHARE, FEEDBACK_DIALOG, SUBSCRIPTION, PRIVACY,
    FEEDBACK_FRAGMENT, VERSION,
    START, DAILY_PLAN_NEW, DAILY_PLAN, WEIGHT, BMI, FEEDBACK, END,
    NONE,
    TEST_SPEECH, RESET_CONFIG, DOWNLOAD_ENGINE, CHOOSE_LANGUAGE, INSTALL_DATA, TTS_SETTINGS,
    DARK_MODE, VOLUME, TYPE_TWO_ENTRY, PROMPT, SELECTION, TYPE_TWO, TYPE_ZERO, TYPE_ONE,
    TYPE_THREE, ICON, UNIT,
    p0, V0, D0, E0, t0, r0, s0, u0,
    R0, S0, P0, q0, T0, Q0, q,
    LIMIT, TRACKED,
    B, S, T, U, V, c1, g0, h0, i0, j0, k0, l0,
    FIRST_DAY_OF_WEEK, GENDER, STEP_LENGTH, INFO_TOAST, SENSOR_INFO;

    /** The kind of an ordinal; an ordinal out of range is NONE. */
    public static CardType2 fromOrdinal(int ordinal) {
        CardType2[] values = values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NONE;
    }

    public static CardType2 fromIndex(int index) {
        return fromOrdinal(index);
    }

    public static CardType2 fromCode(int code) {
        return fromOrdinal(code);
    }

    public static CardType2 fromMode(int mode) {
        return fromOrdinal(mode);
    }
}
