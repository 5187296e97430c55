package bj;

import android.content.Context;

import java.util.List;

import model.DailyRecord;

/** The walking plan the user chose: its id, its days, and whether it has been started. */
public class PlanUtils {
    /** Packs the plan's kind, level, week and goal (each below 256) into one id. */
    public static int makePlanId(int kind, int level, int week, int goal) {
        return kind << 24 | level << 16 | week << 8 | goal;
    }

    public static int getPlanId(Context context) {
        return PlanStore.getPlanLevel(context);
    }

    public static List<DailyRecord> getRecords(Context context, int planId) {
        return PlanStore.loadPlans(context, planId);
    }

    /** 0 while no plan is chosen (the plan start page), 1 once one runs. */
    public static int getPlanStage(Context context, boolean refresh) {
        return getPlanId(context) > 0 ? 1 : 0;
    }
}
