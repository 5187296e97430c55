/*
 * Holds the display data for one menu entry: texts, id, icon and color resource ids, scale, flags,
 * counters, a tag and a priority. Every value is set and read through plain accessors, with no
 * checks that tie one value to another. Items sort by priority, lowest first. Flags start false
 * and numbers start at 0, so a new item reports disabled, hidden and unchecked until its setters
 * run.
 */
package app.model;

public class MenuItemModel implements Comparable<MenuItemModel> {
    /**
     * groupIndex and position are public and are neither read nor written by this class.
     */
    public int groupIndex;
    public int position;

    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence summary;
    private int itemId;
    private int iconRes;
    private int colorRes;
    private float scale;
    private boolean enabled;
    private boolean visible;
    private boolean checked;

    /**
     * count, maxCount and spanCount are stored as given; nothing here keeps count within maxCount.
     */
    private int count;
    private int maxCount;
    private int spanCount;
    private String tag;
    private int priority;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
    }

    public void setItemId(int item) {
        this.itemId = item;
    }

    @Override
    public int compareTo(MenuItemModel o) {
        return this.priority - o.priority;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public int getCount() {
        return count;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getSpanCount() {
        return spanCount;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public float getScale() {
        return scale;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public int getItemId() {
        return itemId;
    }

    public String getTag() {
        return tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setColorRes(int colorRes) {
        this.colorRes = colorRes;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }
}
