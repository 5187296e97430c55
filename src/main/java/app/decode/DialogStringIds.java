/*
 * Fixed resource ids that MarketRateHelper uses for its dialog's message and two buttons.
 */
package app.decode;

public final class DialogStringIds {
    public static final int stringId1 = 2131886160;

    public static final int stringId2 = 2131886161;
    public static final int stringId3 = 2131887146;
}
