package app.action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import frames.FrameInfo;

/**
 * What is known of one exercise action: its texts, unit, video and the frames of its man and
 * woman animations. The workout screens read it by action id from WorkoutVo.getExerciseVoMap().
 */
public class ActionCache implements Serializable {

    /** Unit of an action counted in seconds; any other unit counts repeats. */
    public static final String UNIT_SECONDS = "s";

    public int id;
    public String name = "";
    public String title = "";
    public String description = "";
    public String unit = UNIT_SECONDS;
    public String video = "";
    public String videoUrl = "";
    public boolean bothSides;
    public boolean enabled = true;
    public List<FrameInfo> manFrames = new ArrayList<>();
    public List<FrameInfo> womanFrames = new ArrayList<>();

    public boolean isTimeBased() {
        return UNIT_SECONDS.equals(unit);
    }

    public ActionCache copy() {
        ActionCache copy = new ActionCache();
        copy.id = id;
        copy.name = name;
        copy.title = title;
        copy.description = description;
        copy.unit = unit;
        copy.video = video;
        copy.videoUrl = videoUrl;
        copy.bothSides = bothSides;
        copy.enabled = enabled;
        copy.manFrames = new ArrayList<>(manFrames);
        copy.womanFrames = new ArrayList<>(womanFrames);
        return copy;
    }
}
