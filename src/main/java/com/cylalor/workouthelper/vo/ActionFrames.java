package com.cylalor.workouthelper.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The frames of one action, with the folders (man / woman) they were built from.
 */
public class ActionFrames implements Serializable {

    private final List<ActionFrame> frames;
    public int actionId;
    /** Folder of the gender that is played; the action's files sit under it in a folder named by its id. */
    public String currentPath = "";
    private boolean man;
    private String manPath = "";
    private String womanPath = "";
    private boolean fromDownload;

    public ActionFrames(List<ActionFrame> frames) {
        this.frames = frames == null ? new ArrayList<ActionFrame>() : new ArrayList<>(frames);
    }

    public ActionFrame getFrame(int index) {
        return frames.get(index);
    }

    public int size() {
        return frames.size();
    }

    public void setMan(boolean man) {
        this.man = man;
        updatePath();
    }

    public boolean isMan() {
        return man;
    }

    public void setManPath(String manPath) {
        this.manPath = manPath;
        updatePath();
    }

    public void setWomanPath(String womanPath) {
        this.womanPath = womanPath;
        updatePath();
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setFromDownload(boolean fromDownload) {
        this.fromDownload = fromDownload;
    }

    public boolean isFromDownload() {
        return fromDownload;
    }

    private void updatePath() {
        String path = man ? manPath : womanPath;
        currentPath = path == null ? "" : path;
    }
}
