package timeline;

/**
 * What a Today card is, for clicks and for scrolling to a card. NONE and TOP come first: a kind
 * after TOP is a card that HomeFragment.openCard can scroll to.
 */
public enum CardKind {
    NONE, TOP, DAILY, WEEK, PERMISSION, WATER, HEART_RATE, TASK, MANAGE, FEEDBACK
}
