/*
 * A plain entity with a no-argument constructor, a full constructor and a getter and setter for
 * each stored field, the form greenDAO reads and writes. The nested FloatListConverter turns
 * chartData into one text column and back. isForceAnim is transient and has no accessor, so it
 * exists only on the object in memory.
 */
package steptracker.stepcounter.pedometer.hr.core.db;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * One heart-rate measurement, as the greenDAO store (HeartRateInfoDao) keeps it.
 */
public class HeartRateInfo {

    /**
     * Boxed so it can be null; HeartRateResultActivity.start sends a null id as -1.
     */
    private Long id;
    /**
     * Beats per minute; HeartRateResultActivity.showZone places it into a zone and the result and
     * history pages print it.
     */
    private int bpm;
    /**
     * Gender and age are saved with each measurement, and showZone builds the zone intervals from
     * them, so a record keeps the zones that fit when it was measured.
     */
    private int gender;
    private int age;
    private int measureState;
    /** Values drawn while measuring. */
    private List<Float> chartData;
    /**
     * Time of the measurement in epoch milliseconds, as DateUtils.formatDateTime expects in
     * HeartRateResultActivity.formatTime.
     */
    private long recordTime;
    private long updateTime;
    private boolean isDeleted;
    private long longBak1;
    private long longBak2;
    /** HeartRateAnalyzer's summary of the beat intervals. */
    private String stringBak1;
    /** HeartRateAnalyzer's raw detail of the beat intervals. */
    private String stringBak2;
    /** Digits choosing the order of the advice texts. */
    private String stringBak5;

    /** Not stored: the Today card animates a record it has not shown yet. */
    public transient boolean isForceAnim;

    public HeartRateInfo() {
    }

    /**
     * Takes every stored field in declaration order; chartData keeps the given list itself rather
     * than a copy.
     */
    public HeartRateInfo(Long id, int bpm, int gender, int age, int measureState, List<Float> chartData,
            long recordTime, long updateTime, boolean isDeleted, long longBak1, long longBak2,
            String stringBak1, String stringBak2, String stringBak5) {
        this.id = id;
        this.bpm = bpm;
        this.gender = gender;
        this.age = age;
        this.measureState = measureState;
        this.chartData = chartData;
        this.recordTime = recordTime;
        this.updateTime = updateTime;
        this.isDeleted = isDeleted;
        this.longBak1 = longBak1;
        this.longBak2 = longBak2;
        this.stringBak1 = stringBak1;
        this.stringBak2 = stringBak2;
        this.stringBak5 = stringBak5;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getBpm() { return bpm; }
    public void setBpm(int bpm) { this.bpm = bpm; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public int getMeasureState() { return measureState; }
    public void setMeasureState(int measureState) { this.measureState = measureState; }
    public List<Float> getChartData() { return chartData; }
    public void setChartData(List<Float> chartData) { this.chartData = chartData; }
    public long getRecordTime() { return recordTime; }
    public void setRecordTime(long recordTime) { this.recordTime = recordTime; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
    public boolean getIsDeleted() { return isDeleted; }
    public void setIsDeleted(boolean isDeleted) { this.isDeleted = isDeleted; }
    public long getLongBak1() { return longBak1; }
    public void setLongBak1(long longBak1) { this.longBak1 = longBak1; }
    public long getLongBak2() { return longBak2; }
    public void setLongBak2(long longBak2) { this.longBak2 = longBak2; }
    public String getStringBak1() { return stringBak1; }
    public void setStringBak1(String stringBak1) { this.stringBak1 = stringBak1; }
    public String getStringBak2() { return stringBak2; }
    public void setStringBak2(String stringBak2) { this.stringBak2 = stringBak2; }
    public String getStringBak5() { return stringBak5; }
    public void setStringBak5(String stringBak5) { this.stringBak5 = stringBak5; }

    @Override
    public String toString() {
        // Leaves out chartData, age, gender, measureState and the bak fields.
        return "HeartRateInfo{id=" + id + ", bpm=" + bpm + ", recordTime=" + recordTime + ", isDeleted=" + isDeleted + "}";
    }

    /** Stores chartData as one text column of comma-separated values. */
    public static class FloatListConverter implements PropertyConverter<List<Float>, String> {
        @Override
        public List<Float> convertToEntityProperty(String databaseValue) {
            // Null or empty text gives an empty list rather than null.
            List<Float> list = new ArrayList<>();
            if (databaseValue == null || databaseValue.isEmpty()) return list;
            // Pieces that do not parse are dropped one by one, e.g. "1.5,x,2" reads as [1.5, 2.0].
            for (String item : databaseValue.split(",")) {
                try {
                    list.add(Float.parseFloat(item));
                } catch (NumberFormatException ignored) {
                }
            }
            return list;
        }

        @Override
        public String convertToDatabaseValue(List<Float> entityProperty) {
            // A null list is stored as null, while an empty list becomes an empty string; reading
            // either back gives an empty list.
            if (entityProperty == null) return null;
            StringBuilder sb = new StringBuilder();
            for (Float f : entityProperty) {
                if (sb.length() > 0) sb.append(',');
                // Each value is appended in Float's string form, e.g. [1.5, 2.0] becomes
                // "1.5,2.0", which parseFloat reads back exactly; a null element is written as
                // "null" and dropped on reading.
                sb.append(f);
            }
            return sb.toString();
        }
    }
}
