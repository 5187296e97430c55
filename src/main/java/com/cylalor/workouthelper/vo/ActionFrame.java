package com.cylalor.workouthelper.vo;

import java.io.Serializable;

/**
 * One frame of an action animation: the image file and how long it stays on screen (ms).
 */
public class ActionFrame implements Serializable {

    public String url;
    public int rate;

    public ActionFrame(String url, int rate) {
        this.url = url;
        this.rate = rate;
    }
}
