package com.cylalor.workouthelper.vo;

import java.io.Serializable;

/**
 * One action of a workout day: which action, for how long (seconds, or repeats when the unit
 * says so) and the rest after it (seconds).
 */
public class ActionListVo implements Serializable {

    public int actionId;
    /** The action of the plan this one replaces, or itself. */
    public int srcActionId;
    public int time;
    public String unit;
    public int rest;
}
