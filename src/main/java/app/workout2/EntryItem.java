package app.workout2;

/**
 * A tile of the Today page's category grid: a category (opens its list), the recent workouts
 * or the header tile.
 */
public class EntryItem {
    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_RECENT = 2;

    private static final String RESOURCE_PREFIX = "android.resource://pedometer.steptracker.calorieburner.stepcounter/";

    private int type = TYPE_CATEGORY;
    private String title;
    private String description;
    private int categoryId;
    private int imageRes;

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

    public void setName(String name) {
        this.title = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategory(int category) {
        this.categoryId = category;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    /** The tile's picture as a resource address, null when it has none. */
    public String getImage() {
        return imageRes == 0 ? null : RESOURCE_PREFIX + imageRes;
    }
}
