package frames;

import java.io.Serializable;

/**
 * One image of an action's animation as the action file lists it: file name and duration (ms).
 */
public class FrameInfo implements Serializable {

    public String fileName;
    public int duration;

    public FrameInfo(String fileName, int duration) {
        this.fileName = fileName;
        this.duration = duration;
    }
}
