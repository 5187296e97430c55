package app.workout2;

/**
 * A row of the Today page's plan card: a plan (its name, description, "joined" count, workout id
 * and category) or a blank divider row. The type picks the row's layout.
 */
public class CategoryItem {
    public static final int TYPE_BLANK = 0;
    public static final int TYPE_DIVIDER = TYPE_BLANK;
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_CENTER = 2;
    public static final int TYPE_MIDDLE = TYPE_CENTER;
    public static final int TYPE_LAST = 3;
    public static final int TYPE_SINGLE = 4;
    public static final int TYPE_INDICATOR = 5;
    public static final int TYPE_INDICATOR_CENTER = 6;

    public static final int STATUS_NONE = 0;

    private int type = TYPE_BLANK;
    private int status = STATUS_NONE;
    private String title;
    private String summary;
    private String count;
    private String image;
    private long workoutId;
    private int categoryId;
    private int times;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setDescription(String description) {
        this.summary = description;
    }

    /** The "joined" text shown beside the title. */
    public String getCount() {
        return count;
    }

    public void setValueText(String valueText) {
        this.count = valueText;
    }

    public String getImage() {
        return image;
    }

    public void setWorkoutId(long workoutId) {
        this.workoutId = workoutId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategory(int category) {
        this.categoryId = category;
    }

    /** How many times the plan was done. */
    public int getTimes() {
        return times;
    }
}
