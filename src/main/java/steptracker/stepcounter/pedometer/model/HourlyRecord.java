/*
 * Accumulates steps and moving time for one hour of a day and derives calories, distance, time and
 * speed from them through MetricsCalculator. update adds increments, reset replaces the totals,
 * and refresh recomputes the derived values. lastCostZero records whether the latest update
 * brought steps without time. Calories are replaced only when new figures pass a check against
 * lastSpeed. fromJson and toJson persist the state and accept entries that stored only time.
 */
package steptracker.stepcounter.pedometer.model;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import steptracker.stepcounter.pedometer.utils.CrashLogger;
import steptracker.stepcounter.pedometer.utils.MetricsCalculator;

/**
 * 以小时为分组的步数数据model
 */

public class HourlyRecord implements Serializable {

    public int hour = -1;//day之内,按小时分组
    public int steps = 0;//这段时间内的steps

    public long costMs = 0;//运动的毫秒数

    public double calories = 0;//步数计算的卡路里
    public double distance = 0;//步数计算的距离

    double time = 0;//小时
    public double speed = 0;//calculate-speed
    /**
     * Speed of the last stats whose calories were accepted; update compares new speeds against it.
     */
    private double lastSpeed = 5;//加点速度权重，防止干扰

    //记录最后一次插入是否是cost==0的数据
    private boolean lastCostZero = false;

    public HourlyRecord(int hour) {
        this.hour = hour;
    }

    /**
     * 累加步数和耗时,并重新计算数据
     *
     * @param context          ctx
     * @param measuredSteps    新增的步数
     * @param deltaMilliSecond 和上一次比,时间增量
     */
    public void update(Context context, int measuredSteps, int deltaMilliSecond) {

        MetricsCalculator.WorkoutStats stats = null;

        // Time advanced, so both totals grow and stats are recomputed from the new totals.
        if (deltaMilliSecond != 0) {//有差值s

            steps += measuredSteps;
            costMs += deltaMilliSecond;
            stats = MetricsCalculator.getInstance(context).calculateStats(steps, (int) (costMs / 1000));
            lastCostZero = false;

        } else if (measuredSteps != 0) {

            // Steps without time are counted, but stats wait for a later update that brings time.
            steps += measuredSteps;//步数统计对
            lastCostZero = true;

        } else {
            //未运动情况
            if (!lastCostZero) {
                //结束最后一次运动
                stats = MetricsCalculator.getInstance(context).calculateStats(steps, (int) (costMs / 1000));
            }
        }

        if (stats != null) {
            //此处剔除更新有问题的数据
            if ((calories > 1 && Math.abs(lastSpeed - stats.speed) < 5)
                    || (stats.calories > calories && stats.speed < 10)
                    ) {

                calories = stats.calories;
                lastSpeed = stats.speed;

            } else {
                //写crashlog,捕获数据源
                CrashLogger.getInstance().writeCrashLog(context,
                        String.format(Locale.getDefault(),
                                "drop speed %.2f when （%d, %d), total (%d,%d)",
                                stats.speed, measuredSteps, deltaMilliSecond, steps, costMs));
            }
            // Distance, time and speed are taken even when the calories were rejected.
            distance = stats.distance;
            time = stats.hours;
            speed = stats.speed;
        }

    }

    /**
     * 清零步数和耗时后重新记录
     *
     * @param context  ctx
     * @param steps    测得步数
     * @param cost_ms  耗时毫秒数
     */
    public void reset(Context context, int steps, int cost_ms) {

        // Zeroing first makes update store steps and cost_ms as the new totals; with cost_ms 0 and
        // nonzero steps, only steps are set and no stats are computed.
        this.steps = 0;
        this.costMs = 0;
        update(context, steps, cost_ms);
    }

    /**
     * 刷新该条记录
     *
     * @param context ctx.
     */
    public void refresh(Context context) {

        // Skipped only when the last update brought steps without time and calories are already
        // set.
        if (!lastCostZero || calories == 0) {

            MetricsCalculator.WorkoutStats stats = MetricsCalculator.getInstance(context).calculateStats(steps, (int) (costMs / 1000));

            calories = stats.calories;
            distance = stats.distance;
            time = stats.hours;
            speed = stats.speed;
        }
    }

    public HourlyRecord(JSONObject object) {

        fromJson(object);
    }

    private void fromJson(JSONObject object) {

        if (object != null && !object.equals("")) {

            hour = object.optInt("hour", -1);
            steps = object.optInt("steps", 0);
            calories = object.optDouble("calories", 0);
            distance = object.optDouble("distance", 0);
            // -1 marks an entry that has no cost_ms.
            costMs = object.optInt("cost_ms", -1);
            lastCostZero = object.optBoolean("lastCostZero", false);

            if (costMs < 0) {
                //兼容只保存time的数据
                time = object.optDouble("time", 0);
                // Entries that stored hours are converted: a time of 0.5 becomes 1,800,000 ms.
                costMs = (long) (time * 60 * 60 * 1000);//小时转毫秒
            }

            // A negative stored time is clamped to zero.
            if (costMs < 0) costMs = 0;

            speed = object.optDouble("speed", 0);
        }
    }

    public JSONObject toJson() {

        JSONObject jsonObject = new JSONObject();

        // Hour -1 gives an empty object, which DailyRecord.parseHours skips; time is not written,
        // so reading depends on cost_ms.
        if (hour != -1) {

            try {
                jsonObject.put("hour", hour);
                jsonObject.put("steps", steps);
                jsonObject.put("calories", calories);
                jsonObject.put("distance", distance);
                jsonObject.put("cost_ms", costMs);
                jsonObject.put("speed", speed);
                jsonObject.put("lastCostZero", lastCostZero);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonObject;
    }
}
