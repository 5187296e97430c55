/*
 * Mutable row description holding a title, several integer fields and float tuning values;
 * threshold and scale start at -1 until set, mode keeps only a CardType2 ordinal, and the selected
 * and enabled views share one flag.
 */
package app.timeline2;

/**
 * Information about a row
 */
public class Notice {

    private CharSequence title;
    /**
     * Integer fields default to 0 and have no range checks.
     */
    private int count, level, index, offset, mode;
    private boolean enabled;
    private float weight, threshold = -1, scale = -1;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * @return the weight
     */
    public float getWeight() {
        return weight;
    }

    public int getIndex() {
        return index;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getMode() {
        return mode;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMode(CardType2 dialogMode) {
        // Stores the ordinal, so stored values depend on the declaration order of the CardType2
        // constants, and getMode hands back the int.
        this.mode = dialogMode.ordinal();
    }

    /**
     * @return the title
     */
    public CharSequence getTitle() {
        return title;
    }

    public int getOffset() {
        return offset;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public float getThreshold() {
        return threshold;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The plan card that is chosen shows selected. */
    public boolean isSelected() {
        // Reads the same flag as isEnabled; setSelected writes it through setEnabled, so selecting
        // a card enables it and the reverse.
        return enabled;
    }

    public void setSelected(boolean selected) {
        setEnabled(selected);
    }
}
