/*
 * A serializable holder of one workout's display data, filled through setters and read by getters
 * whose names sometimes differ from their fields. getWorkoutId reads id, getImage reads
 * coverImage, and getTime and getDuration both read time. The nested Tag is Serializable as well,
 * so a set tag travels with the workout.
 */
package unnamed;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

/**
 * One workout of the instruction library as its lists and headers show it: id and day, names,
 * cover image, length in seconds, the per-day exercise counts, an optional tag and cover gradient,
 * and whether it can be opened (available and unlocked).
 */
public class WorkoutData implements Serializable {
    private long id;
    private int day;
    /**
     * type and status are written through setters; no getter of this class returns them.
     */
    private int type;
    private int status;
    private String name;
    private String subtitle;
    private String description;
    private String coverImage;
    private String levelText;
    /**
     * Seconds, as getTime states; read by both getTime and getDuration.
     */
    private int time;
    /**
     * One entry per day, each the number of exercises that day; null until set.
     */
    private List<Integer> sportsDataList;
    private Tag tag;
    /**
     * Kept and returned as the same array, so changing the returned array changes this object.
     */
    private int[] gradient;
    /**
     * available and unlocked are separate flags; nothing in this class combines them.
     */
    private boolean available;
    private boolean unlocked;

    /** A label shown on a list row, e.g. "new". */
    public static class Tag implements Serializable {
        private final String text;

        public Tag(String text) {
            this.text = text;
        }

        /**
         * Returns the constructor's text as is, whatever context is passed.
         */
        public String getText(Context context) {
            return text;
        }
    }

    /**
     * Reads the id field written by setId.
     */
    public long getWorkoutId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Reads coverImage, written by setCoverImage.
     */
    public String getImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getLevelText() {
        return levelText;
    }

    public void setLevelText(String levelText) {
        this.levelText = levelText;
    }

    /** Length in seconds. */
    public int getTime() {
        return time;
    }

    /**
     * Same field as getTime, so it is also seconds: 900 for a 15-minute workout.
     */
    public int getDuration() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /** Per day, the number of exercises. */
    public List<Integer> getSportsDataList() {
        return sportsDataList;
    }

    public void setSportsDataList(List<Integer> sportsDataList) {
        this.sportsDataList = sportsDataList;
    }

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    /**
     * The stored array itself, or null if never set.
     */
    public int[] getGradient() {
        return gradient;
    }

    public void setGradient(int[] gradient) {
        this.gradient = gradient;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
