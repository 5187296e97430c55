/*
 * A mutable holder for one row of the Today list: one side sets the kind, view type, position and
 * data, and the other reads them back. No setter checks its value, and data is untyped, so a
 * reader must cast it.
 */
package app.timeline2;

import timeline.CardKind;

/** One card of the Today list: its kind, its view type, its place and the data it shows. */
public class HomeCard {
    /**
     * An unfilled card is of kind NONE and shows as a plain TITLE row.
     */
    private CardKind kind = CardKind.NONE;
    private CardType type = CardType.TITLE;
    private int position;
    private Object data;
    /**
     * Stays 0 until it is set.
     */
    private int minHeight;

    public CardKind getKind() {
        return kind;
    }

    public void setKind(CardKind kind) {
        this.kind = kind;
    }

    public CardType getType() {
        return type;
    }

    public void setType(CardType type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }
}
