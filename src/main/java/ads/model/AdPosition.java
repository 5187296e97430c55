package ads.model;

/** The place of the filled request in its waterfall: index, size of the list and the entry it came from. */
public class AdPosition {
    private final int index;
    private final int total;
    private final String entry;

    public AdPosition(int index, int total, String entry) {
        this.index = index;
        this.total = total;
        this.entry = entry;
    }

    @Override
    public String toString() {
        return (index + 1) + "/" + total + ":" + entry;
    }
}
