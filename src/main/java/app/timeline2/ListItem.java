package app.timeline2;

/**
 * Information for an item in a list
 */
public class ListItem implements Comparable<ListItem> {

    private CharSequence label;
    private CharSequence caption;
    private CharSequence subtitle;
    private CharSequence options[];
    private int itemKey, spanCount, badge;
    private int order, position;
    private float weight;
    private float rating;
    private Object payload; // to hold optional data associated with the item
    private String tag;
    private boolean enabled;

    @Override
    public int compareTo(ListItem another) {
        return order - another.order;
    }


    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setCaption(CharSequence caption) {
        this.caption = caption;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setOptions(CharSequence options[]) {
        this.options = options;
    }

    public void setItemKey(int itemKey) {
        this.itemKey = itemKey;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * @return the weight
     */
    public float getWeight() {
        return weight;
    }

    /**
     * @return the caption
     */
    public CharSequence getCaption() {
        return caption;
    }

    /**
     * @return the position
     */
    public int getPosition() {
        return position;
    }

    /**
     * @return the tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * @return the itemKey
     */
    public int getItemKey() {
        return itemKey;
    }

    /**
     * @return the payload
     */
    public Object getPayload() {
        return payload;
    }

    /**
     * @return badge ID
     */
    public int getBadge() {
        return badge;
    }

    /**
     * @return the subtitle
     */
    public CharSequence getSubtitle() {
        return subtitle;
    }

    /**
     * @return the options
     */
    public CharSequence[] getOptions() {
        return options;
    }

    /**
     * @return the spanCount
     */
    public int getSpanCount() {
        return spanCount;
    }

    /**
     * @return the label
     */
    public CharSequence getLabel() {
        return label;
    }

    /**
     * @return the rating
     */
    public float getRating() {
        return rating;
    }

    /**
     * @return whether the item is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }
}
