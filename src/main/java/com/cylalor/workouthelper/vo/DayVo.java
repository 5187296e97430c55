package com.cylalor.workouthelper.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One day of a workout plan: its name and its list of actions.
 */
public class DayVo implements Serializable {

    public String name;
    public ArrayList<ActionListVo> dayList = new ArrayList<>();
}
