package goal;

import android.content.Context;

import app.util.AppSettings;

/** The daily step goal while it is being edited: read once by prepare, kept by save. */
public class StepGoalManager {
    private static StepGoalManager instance;
    private int goal;

    public static synchronized StepGoalManager getInstance() {
        if (instance == null) {
            instance = new StepGoalManager();
        }
        return instance;
    }

    public void prepare(Context context) {
        goal = AppSettings.getGoalSteps(context);
    }

    public int getGoal() {
        return goal;
    }

    /** Keeps a positive goal; anything else leaves the goal as it is. */
    public boolean save(Context context, int newGoal) {
        if (newGoal <= 0) {
            return false;
        }
        goal = newGoal;
        AppSettings.setGoal(context, newGoal);
        return true;
    }
}
