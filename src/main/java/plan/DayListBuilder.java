package plan;

import com.cylalor.workouthelper.vo.ActionListVo;

import java.util.ArrayList;

/** Turns the actions a workout day lists into the day's list of actions to play. */
public interface DayListBuilder {
    ArrayList<ActionListVo> build(ArrayList<ActionListVo> actions);
}
