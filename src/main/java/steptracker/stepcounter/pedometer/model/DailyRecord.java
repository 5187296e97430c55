/*
 * Holds one day's step data as a map from hour of day to HourlyRecord, plus day totals derived
 * from that map: steps, seconds, calories, distance and speed. New readings enter through
 * recordSteps or recordHour, which update one hour and then call refresh to re-sum every total
 * from the map; refreshAll first has each hour recompute its own figures. JSON round-trips through
 * toJsonString and the array constructor, both built on HourlyRecord's toJson and JSON
 * constructor. A value set through a public setter holds only until the next refresh.
 */
package steptracker.stepcounter.pedometer.model;

import android.content.Context;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.DateUtil;

/**
 * 以天为分组的步数数据model
 */

public class DailyRecord implements Serializable {

    private int steps;//总步数
    private int seconds;//总秒数
    private double calories;
    private double distance;
    private double speed;//当前运动速度
    public HashMap<Integer, HourlyRecord> hours = new HashMap<>();
    public long startTime;
    public long dayKey;

    /**
     * Instantiates a new Daily record.
     *
     * @param nowMillis the now millis
     */
    public DailyRecord(Context context, long nowMillis) {
        // -1 marks no start time; the map starts empty, so refresh sets every total to zero.
        startTime = -1;
        dayKey = DateUtil.keyFromMillis(nowMillis);
        refresh();
    }

    /**
     * Instantiates a new Daily record.
     *
     * @param context   ctx
     * @param nowMiilis 开始的毫秒数
     * @param dayKey    日期关键字
     * @param totalHobj json数组的大 对象
     */
    public DailyRecord(Context context, long nowMiilis, long dayKey, JSONArray totalHobj) {

        this.startTime = nowMiilis;
        this.dayKey = dayKey;
        // Hours are parsed before refresh because refresh only sums what is already in the map.
        parseHours(totalHobj);
        refresh();
    }

    private void refresh() {
        recomputeSteps();
        recomputeSeconds();
        recomputeCalories();
        recomputeDistance();
        recomputeSpeed();
    }

    /**
     * 记录新的一步到现在的时间数据
     *
     * @param nowMillis   当前时间
     * @param steps       步数
     * @param duration_ms 毫秒时间
     * @return true-保存数据
     */
    public boolean recordSteps(Context context, long nowMillis, int steps, int duration_ms) {

        //格式化刚才的dayKey
        long dateKey = DateUtil.keyFromMillis(nowMillis);
        // A reading from a different day leaves this record untouched and returns false.
        if (dateKey != dayKey) return false;

        int hour = DateUtil.hourOfDay(nowMillis);
        HourlyRecord hourlyRecord = hours.get(hour);
        if (hourlyRecord == null) {
            hourlyRecord = new HourlyRecord(hour);
            hours.put(hour, hourlyRecord);
        }

        // steps and duration_ms are increments added to that hour, not new totals.
        hourlyRecord.update(context, steps, duration_ms);

        //全部重置
        refresh();
        return true;
    }

    /**
     * 重置某一小时的数据
     *
     * @param context       ctx.
     * @param lastHour      小时
     * @param lastRealSteps 该小时的步数
     */
    public void recordHour(Context context, int lastHour, int lastRealSteps) {

        HourlyRecord hourlyRecord = hours.get(lastHour);
        if (hourlyRecord == null) {
            hourlyRecord = new HourlyRecord(lastHour);
            hours.put(lastHour, hourlyRecord);
        }

        //重置某一时刻的整个小时时间
        hourlyRecord.reset(context, lastRealSteps, lastRealSteps * 600);

        refresh();
    }

    /**
     * 重新计算全部步数数据
     *
     * @param context ctx
     */
    public void refreshAll(Context context) {

        // Each hour recomputes first, so the sums that follow use fresh per-hour figures.
        for (int k : hours.keySet()) {
            hours.get(k).refresh(context);
        }

        refresh();
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    private void recomputeSteps() {
        this.steps = 0;

        for (int k : hours.keySet()) {
            steps += hours.get(k).steps;
        }
    }

    public int getSteps() {

        return steps;
    }

    /**
     * 重新计算总秒数
     */
    private void recomputeSeconds() {
        seconds = 0;
        for (int k : hours.keySet()) {
            // Each hour is truncated to whole seconds before summing, so two hours of 1,500 ms add
            // up to 2, not 3.
            seconds += hours.get(k).costMs / 1000;
        }
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getSeconds() {
        return seconds;
    }

    /**
     * 重新计算总卡路里
     */
    private void recomputeCalories() {

        calories = 0;
        for (int k : hours.keySet()) {
            calories += hours.get(k).calories;
        }
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    /**
     * 获取保留一位的小数
     **/
    public float getCaloriesRounded() {

        // Rounds half up to one decimal place: 12.36 becomes 12.4.
        return new BigDecimal(getCalories())
                .setScale(1, BigDecimal.ROUND_HALF_UP)
                .floatValue();
    }

    public double getCalories() {
        return calories;
    }

    /**
     * 重新计算距离
     */
    private void recomputeDistance() {

        distance = 0;
        for (int k : hours.keySet()) {
            distance += hours.get(k).distance;
        }
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }

    private void recomputeSpeed() {

        //计算当天速度
        long totalMs = 0;
        double totalDistance = 0;
        for (int k : hours.keySet()) {
            totalDistance += hours.get(k).distance;
            totalMs += hours.get(k).costMs;
        }

        //毫秒转小时
        float totalHours = totalMs / 3.6E06F;

        // With no recorded time the speed is 0 instead of a division by zero.
        if (totalHours == 0) {
            speed = 0;
        } else {
            speed = totalDistance / totalHours;
        }
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * Parse hours .
     *
     * @param hoursObj hours <b>json array</b>
     */
    private void parseHours(JSONArray hoursObj) {
        if (hoursObj != null) {
            try {
                for (int i = 0; i < hoursObj.length(); i++) {
                    JSONObject hourObj = hoursObj.getJSONObject(i);
                    HourlyRecord h = new HourlyRecord(hourObj);
                    // Entries without a valid hour are skipped, such as the empty objects
                    // HourlyRecord.toJson writes when hour is -1.
                    if (h.hour >= 0) {
                        hours.put(h.hour, h);
                    }
                }
            } catch (JSONException e) {
                // A malformed entry stops parsing, and the hours read before it stay in the map.
                e.printStackTrace();
            }
        }
    }

    public String toJsonString() {

        JSONArray jsonArray = new JSONArray();
        // Array order follows HashMap iteration, not hour order.
        for (int k : hours.keySet()) {
            jsonArray.put(hours.get(k).toJson());
        }

        return jsonArray.toString();
    }

}
