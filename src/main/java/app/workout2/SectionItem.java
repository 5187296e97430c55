/*
 * Holds one section of the daily list. type selects which of the other fields the section uses:
 * the entry tiles, the plan rows or the goal header's StepMode.
 */
package app.workout2;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the Today page's daily list. type picks its layout: 0 title, 1 category grid,
 * 2 plan card, 3 "explore more", 4 goal header (with its StepMode).
 */
public class SectionItem {
    private int type;
    private String title;
    private String subtitle;
    private int iconRes;
    private StepMode stepMode;
    /**
     * Both lists start empty rather than null, so the getters return null only after a setter
     * stored null.
     */
    private List<EntryItem> entryItems = new ArrayList<>();
    private List<CategoryItem> categoryItems = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public StepMode getStepMode() {
        return stepMode;
    }

    public void setStepMode(StepMode stepMode) {
        this.stepMode = stepMode;
    }

    public List<EntryItem> getEntryItems() {
        return entryItems;
    }

    /**
     * Returns the same list as getEntryItems, not a copy, so changes made through either name show
     * in both.
     */
    public List<EntryItem> getEntries() {
        return entryItems;
    }

    /**
     * Keeps the caller's list itself, so later changes to it alter this section.
     */
    public void setEntryItems(List<EntryItem> entryItems) {
        this.entryItems = entryItems;
    }

    public List<CategoryItem> getCategoryItems() {
        return categoryItems;
    }

    /**
     * Returns the same list object as getCategoryItems.
     */
    public List<CategoryItem> getCategories() {
        return categoryItems;
    }

    public void setCategoryItems(List<CategoryItem> categoryItems) {
        this.categoryItems = categoryItems;
    }
}
