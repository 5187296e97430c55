/*
 * Holds the display and state values of one selectable list row as plain fields with getters and
 * setters, and orders rows by sortOrder through compareTo. Most setters only store their argument.
 * setCheckable also sets checked, and setSelection falls back to index 0 when the index does not
 * fit entries. The second block of methods renames stored fields for the list screens and their
 * adapter, so several setters write into fields with unrelated names: setGroup writes sortOrder,
 * setIntValue writes badge, setFlags writes shortcut and setTint(int) writes priority.
 */
package app.timeline2;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

/**
 * 选择项数据类。
 */
public class ChoiceItem implements Comparable<ChoiceItem>{
    private Segment callback;
    private Object tag;
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence summary;
    private Drawable icon;
    private int iconResId;

    private boolean visible = true;
    private boolean enabled;
    private boolean checkable;
    private boolean checked;
    /**
     * Written by setChoiceMode, setLayoutType and setType, so all three share this one value, and
     * the last call made wins.
     */
    private int choiceMode = 0;
    private boolean highlighted = false;

    /**
     * Holds both a badge count and a slider row's value, because setIntValue and getIntValue go
     * through setBadge and getBadge.
     */
    private int badge = 0;
    private int spanSize;
    private float weight = 0.0f;
    private float scale = 1.0f;
    private int level;

    private Animation animation = null;
    private int layoutMode = 0;

    /**
     * Written by setGroupId and by setIcon(int), so an icon resource id passed to setIcon(int) is
     * read back through getGroupId and not through getIconResId.
     */
    private int groupId;
    private int position = 0;

    /**
     * Option labels that selection indexes into; getSelectedEntry, getOptions and getValueOptions
     * all read this same array.
     */
    private String[] entries;
    /**
     * setSelection keeps this in 0..entries.length-1 and stores 0 for any other index, including
     * every index while entries is null.
     */
    private int selection;

    /**
     * Also written by setFlags, so getShortcut returns whichever of the two was called last.
     */
    private int shortcut = 0;
    private boolean keepOpen = false;
    private CharSequence tooltip = null;
    private boolean collapsible;
    /**
     * Boxed, so setPriority(null) makes getPriority return null; setTint(int) also stores a colour
     * value here.
     */
    private Integer priority = 0;
    private int minWidth;
    private int minHeight;
    /**
     * Read back by getBackgroundRes as well as getExtraSpace.
     */
    private int extraSpace;
    private boolean dismissOnClick = false;

    private ColorStateList tint;
    /**
     * The only field compareTo looks at; setGroup writes it too.
     */
    private int sortOrder = 0;

    public String hint = "";
    public int spanCount = 0;
    public float elevation = 0.0f;

    public int getChoiceMode() {
        return choiceMode;
    }

    public String[] getEntries(){
        return entries;
    }

    public int getSelection(){
        return selection;
    }

    public boolean isVisible(){
        return visible;
    }

    public CharSequence getSubtitle(){
        return subtitle;
    }
    public Segment getCallback(){
        return callback;
    }
    public boolean isCheckable() {
        return checkable;
    }
    public boolean isChecked() {
        return checked;
    }

    public void setVisible(boolean v){
        visible = v;
    }
    public void setTooltip(CharSequence t){
        tooltip = t;
    }
    public void setAnimation(Animation a){
        animation = a;
    }
    public void setLayoutMode(int v){
        layoutMode = v;
    }

    public void setPriority(Integer v){
        priority = v;
    }
    public void setCollapsible(boolean v){
        collapsible = v;
    }

    /**
     * Checked follows checkable here: making a row checkable also checks it, and making it
     * non-checkable unchecks it, so call setChecked afterwards when another state is needed.
     */
    public void setCheckable(boolean v){
        checkable = v;
        checked = v;
    }
    public void setIconResId(int id){
        iconResId = id;
    }
    public void setTint(ColorStateList v){
        tint = v;
    }
    public void setSortOrder(int v){
        sortOrder = v;
    }
    public void setSummary(CharSequence v){
        summary = v;
    }
    public void setIcon(Drawable d){
        icon = d;
    }
    public void setMinSize(int w,int h){
        minWidth = w;
        minHeight = h;
    }

    /**
     * Ascending by sortOrder: 2 against 5 gives -3, so the row with 2 sorts first. Equal sortOrder
     * gives 0, with no tie-break on any other field.
     */
    @Override
    public int compareTo(ChoiceItem o) {
        return this.sortOrder - o.sortOrder;
    }

    public void setHighlighted(boolean v){
        highlighted = v;
    }
    public CharSequence getTooltip(){
        return tooltip;
    }
    public void setScale(float s){
        scale = s;
    }
    public Animation getAnimation(){
        return animation;
    }
    public void setGroupId(int id){
        groupId = id;
    }
    public int getSpanSize(){
        return spanSize;
    }
    public void setLevel(int l){
        level = l;
    }
    public void setExtraSpace(int v){
        extraSpace = v;
    }
    public int getLayoutMode(){
        return layoutMode;
    }
    public void setKeepOpen(boolean v){
        keepOpen = v;
    }

    public Integer getPriority() {
        return priority;
    }
    public void setShortcut(int v){
        shortcut = v;
    }
    public boolean isCollapsible(){
        return collapsible;
    }
    public void setPosition(int p){
        position = p;
    }

    public int getIconResId() {
        return iconResId;
    }
    public void setElevation(float e){
        elevation = e;
    }
    public ColorStateList getTint() {
        return tint;
    }

    public void setBadge(int b){
        badge = b;
    }
    public CharSequence getSummary(){
        return summary;
    }
    public void setTitle(CharSequence t){
        title = t;
    }
    public Drawable getIcon() {
        return icon;
    }
    public void setChoiceMode(int m){
        choiceMode = m;
    }
    public int getMinHeight() {
        return minHeight;
    }

    public void setChecked(boolean on){
        checked = on;
    }
    public int getMinWidth() {
        return minWidth;
    }

    public void setEntries(String[] v){
        entries = v;
    }
    public boolean isHighlighted() {
        return highlighted;
    }
    /**
     * Example with three entries: 2 is kept, while 3 or -1 is stored as 0. With entries still null
     * every index becomes 0, so setEntries must come first.
     */
    public void setSelection(int sel){
        selection = sel;
        if(entries == null || sel >= entries.length || sel < 0)
            selection = 0;
    }


    public float getScale(){
        return scale;
    }
    public void setSubtitle(CharSequence s){
        subtitle = s;
    }

    public int getGroupId() {
        return groupId;
    }
    public void setCallback(Segment view){
        callback = view;
    }
    public int getLevel() {
        return level;
    }
    public int getExtraSpace() {
        return extraSpace;
    }
    public boolean isKeepOpen() {
        return keepOpen;
    }
    public int getShortcut() {
        return shortcut;
    }
    public Object getTag() {
        return tag;
    }
    public int getPosition() {
        return position;
    }
    public int getBadge(){
        return badge;
    }
    /**
     * Checks the bounds again because setEntries can swap in a shorter array after setSelection.
     * With null entries or an index outside the array, it returns an empty string.
     */
    public String getSelectedEntry(){
        if(entries != null && selection < entries.length && selection >= 0)
            return entries[selection];
        return "";
    }
    public CharSequence getTitle(){
        return title;
    }

    // ---- Names the list screens and their adapter use ----
    public int expandedMode;
    private int gravity;
    private int iconPadding;

    /** The rows of one group share a card (GroupedDividerDecoration compares the sort order). */
    public void setGroup(int group) {
        // Stores the group number as sortOrder, so compareTo keeps the rows of a group together; a
        // later setSortOrder overwrites it.
        setSortOrder(group);
    }

    /** The view type the list adapters switch on. */
    public void setLayoutType(int type) {
        // Shares choiceMode with setType and setChoiceMode.
        setChoiceMode(type);
    }

    /** The adapters show the row icon from the group id. */
    public void setIcon(int resId) {
        // Unlike setIcon(Drawable), this writes groupId and leaves icon and iconResId unchanged.
        setGroupId(resId);
    }

    public void setType(int type) {
        setChoiceMode(type);
    }

    public void setIconScale(float scale) {
        setScale(scale);
    }

    public void setIconData(Drawable drawable) {
        setIcon(drawable);
    }

    /**
     * Goes through setEntries, which does not revisit selection; getSelectedEntry still guards the
     * index.
     */
    public void setOptions(String[] options) {
        setEntries(options);
    }

    public String[] getOptions() {
        return getEntries();
    }

    /**
     * Returns the same array as getOptions; no separate list of values is kept.
     */
    public String[] getValueOptions() {
        return getEntries();
    }

    /**
     * The same clamping as setSelection applies, so an index outside entries reads back as 0.
     */
    public void setSelectedIndex(int index) {
        setSelection(index);
    }

    public int getSelectedIndex() {
        return getSelection();
    }

    /**
     * Returns the position stored by setPosition.
     */
    public int getIndex() {
        return getPosition();
    }

    /** A slider row's value is the badge the adapter sets its progress from. */
    public void setIntValue(int value) {
        setBadge(value);
    }

    public int getIntValue() {
        return getBadge();
    }

    /** The row's least height in dp, as setShortcut. */
    public void setFlags(int value) {
        // Stores the value in shortcut, so getShortcut returns it.
        setShortcut(value);
    }

    /** A row colour given as a plain colour is the row's background, as setPriority. */
    public void setTint(int color) {
        // Unlike setTint(ColorStateList), this autoboxes the colour into priority and leaves tint
        // unchanged, so hasCustomTint stays false.
        setPriority(color);
    }

    public void setGravity(int value) {
        gravity = value;
    }

    public void setIconPadding(int padding) {
        iconPadding = padding;
    }

    /** The checked button of a two-way choice row; the adapter checks getIconResId. */
    public void setCheckedId(Integer id) {
        // Unboxes id into iconResId, so a null id throws NullPointerException. The value is read
        // back by getIconResId, getExpandedIconRes and getCollapsedIconRes.
        setIconResId(id);
    }

    /**
     * True only after setTint(ColorStateList) was given a non-null list.
     */
    public boolean hasCustomTint() {
        return getTint() != null;
    }

    /** An option row without its own subtitle shows the selected option. */
    public CharSequence getDefaultSubtitle() {
        // Does not look at subtitle; it always returns getSelectedEntry.
        return getSelectedEntry();
    }

    /** The background drawable of the row, kept as its extra space value. */
    public int getBackgroundRes() {
        // Returns the value stored by setExtraSpace.
        return getExtraSpace();
    }

    public CharSequence getCaption() {
        return getTooltip();
    }

    /**
     * Reads keepOpen as set by setKeepOpen; the expandedMode field is not consulted.
     */
    public boolean isExpanded() {
        return isKeepOpen();
    }

    /**
     * This method and getCollapsedIconRes both return iconResId, so they always give the same
     * resource.
     */
    public int getExpandedIconRes() {
        return getIconResId();
    }

    public int getCollapsedIconRes() {
        return getIconResId();
    }
}
