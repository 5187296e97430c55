package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A list of instruction-library workouts with its header: title, subtitle, banner and icon. */
public class WorkoutListData implements Serializable {
    public String title;
    public String subtitle;
    public String bannerUrl;
    public String iconUrl;
    public List<WorkoutData> workoutDataList = new ArrayList<>();
}
