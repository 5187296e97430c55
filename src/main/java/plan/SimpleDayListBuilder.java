package plan;

import com.cylalor.workouthelper.vo.ActionListVo;

import java.util.ArrayList;

/** A day played as it is listed: one entry per action, in order. */
public class SimpleDayListBuilder implements DayListBuilder {
    @Override
    public ArrayList<ActionListVo> build(ArrayList<ActionListVo> actions) {
        return new ArrayList<>(actions);
    }
}
