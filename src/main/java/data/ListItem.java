/*
 * A plain holder for one row of the daily category list: each field is set and read through its
 * own setter and getter with no checks, so any int is accepted as type and any string, null
 * included, as a text.
 */
package data;

/**
 * One row of the daily category list: 0 header, 1 group title, 2 untitled section, 3 workout,
 * 4 last workout of a section, 5 section end, 6 the adjust-order row.
 */
public class ListItem {

    private int type;
    private String title;
    private String subtitle;
    private String detail;
    /**
     * An id that is never set reads 0, the int default, so a row without an id can't be told from
     * one whose id really is 0.
     */
    private int groupId;
    private int categoryId;
    private int workoutId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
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

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getWorkoutId() {
        return workoutId;
    }

    public void setWorkoutId(int workoutId) {
        this.workoutId = workoutId;
    }
}
