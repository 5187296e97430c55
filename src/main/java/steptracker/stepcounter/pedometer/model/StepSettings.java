/*
 * Holds the data for one settings row: a title, an optional list of choices with a selected index,
 * and a numeric count with an offset and a min/max range. It also holds a label, tag, type and
 * enabled, visible and flag switches. Only the selection code checks its input: setSelected and
 * getSelectedItem both test the index against the current items array.
 */
package steptracker.stepcounter.pedometer.model;

/**
 * 设置项数据.
 * <p/>
 * <p>setTitle-列表标题</p>
 * <p>item-选择项</p>
 * <p>selected-选中项位置</p>
 * <p>isEnabled-条目禁用启用</p>
 */

public class StepSettings {

    private boolean enabled = false;
    private CharSequence title;//format title
    private String[] items;//单选项
    private int selected;
    private boolean visible = true;
    private int count = 0;//纯数字的数值
    private int offset;//数字的偏移量
    private int minValue;//限定最值
    private int maxValue;
    private String label;//标签
    private boolean flag = false;//独立的标志位
    private String tag;

    private int type;

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Both bounds are stored as given; nothing checks that min is not above max.
     */
    public void setRange(int min, int max) {
        minValue = min;
        maxValue = max;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * Replacing items keeps the old index; getSelectedItem checks it against the new array.
     */
    public void setItems(String[] items) {
        this.items = items;
    }

    public String[] getItems() {
        return items;
    }

    public String getSelectedItem() {
        // Null items or an index out of range gives "" instead of throwing.
        if (items != null && selected < items.length && selected >= 0) {
            return items[selected];
        } else {
            return "";
        }
    }

    public void setSelected(int selected) {
        // While items is null, or for any index outside the array, 0 is stored, so items must be
        // set before selecting; with three items, setSelected(5) stores 0.
        if (items != null && selected < items.length && selected >= 0) {
            this.selected = selected;
        } else {
            this.selected = 0;
        }
    }

    public int getSelected() {
        return selected;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
