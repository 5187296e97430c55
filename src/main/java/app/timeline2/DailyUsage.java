/*
 * Keeps one day's usage as a map of per-hour Statistic records, plus a latest timestamp and a
 * dated threshold value, and caches the totals derived from that map: count, seconds, two score
 * sums and an average rate. The constructors and the methods that add data end with
 * recomputeTotals so the cache follows the map, while recordCurrentHour does the reverse and
 * pushes a gap between the cached totals and the map into the current hour. A day can be built
 * from random data, a JSON array or a checksummed Base64 byte form, and written back as JSON,
 * Base64 or a separator-joined string. Throughout, the timestamp and threshold travel as
 * TimestampPacket and TimedSample records but are kept in fields, outside the map. mergeCounts
 * adds another copy's counts, while mergeIfNewer takes hours from a copy whose latest timestamp is
 * newer or equal.
 */
package app.timeline2;

import app.base.StringDecoder;
import app.chart.RandomSource;
import app.config2.DateUtil;

import android.content.Context;
import android.util.Base64;

import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 每日使用区域封装。
 */
public class DailyUsage implements Serializable, Cloneable {

    /**
     * Keyed by Statistic.type. decodeFromBase64 and splitSpecialEntries keep the timestamp and
     * threshold records out of it, and loadFromJson puts only types of 0 or more in it.
     */
    public HashMap<Integer,Statistic> hours = new HashMap<>();
    public ArrayList<Integer> hourKeys = new ArrayList<>();
    /**
     * Derived by recomputeAverageRate; setAverageRate can overwrite it until the next
     * recomputeTotals.
     */
    private double averageRate;
    public boolean dirty;
    /**
     * One-shot logs that takeLog returns and clears. A holds the text returned by the last
     * Statistic.update in addUsage, and B holds the text built by the last mergeIfNewer.
     */
    private String changeLogA;
    private String changeLogB;
    /**
     * A day key as produced by DateUtil.keyFromMillis; mergeCounts, mergeIfNewer and addUsage
     * refuse data whose key differs.
     */
    public long day;
    public float ratio;
    private float threshold;
    /**
     * mergeIfNewer takes another copy's threshold only when that copy's time is later, or equal
     * while this threshold is 0.
     */
    private long thresholdTime;
    /**
     * mergeIfNewer compares this to decide whether another copy's hours replace or fill these.
     */
    private long latestTime;
    private double totalScoreA;
    private double totalScoreB;
    private int totalSeconds;
    private int totalCount;
    /**
     * -1 for records built without an explicit id.
     */
    public long id;

    /**
     * The map starts empty, so recomputeTotals sets every total and averageRate to 0.
     */
    public DailyUsage(long day){
        this.day = day;
        id = -1;
        recomputeTotals();
    }

    /**
     * Converts the time to its day key through DateUtil.keyFromMillis and starts empty.
     */
    public DailyUsage(Context context, long timeMs){
        this(DateUtil.keyFromMillis(timeMs));
    }

    public DailyUsage(Context context, long id, long day){
        this.id = id;
        this.day = day;
        fillRandomData(context);
        recomputeTotals();
    }

    /**
     * A null sample leaves the map empty and the totals at 0.
     */
    public DailyUsage(Context context, long id, long day, JSONArray sample){
        this.id = id;
        this.day = day;
        loadFromJson(sample);
        recomputeTotals();
    }

    /**
     * Adopts the map decoded by decodeFromBase64, first moving the timestamp and threshold records
     * into fields so they do not count toward the totals.
     */
    private DailyUsage(Context context, long day, HashMap<Integer,Statistic> hours) {
        this.day = day;
        id = -1;
        this.hours = hours;
        splitSpecialEntries();
        recomputeTotals();
    }

    /**
     * Each total is recomputed from the map alone, so none of them depends on another.
     */
    private void recomputeTotals() {
        recomputeCount();
        recomputeSeconds();
        recomputeScoreA();
        recomputeScoreB();
        recomputeAverageRate();
    }

    /**
     * Reads an 8-byte big-endian CRC32 of the remaining bytes followed by 32-byte records.
     * Example: 104 bytes give (104 - 8) / 32 = 3 records. Bytes past the last whole record are
     * checksummed but not parsed. Returns null on text that cannot be decoded, fewer than 8 bytes,
     * a checksum mismatch, or any record StatFactory.parseBuffer rejects.
     */
    public static DailyUsage decodeFromBase64(Context context, String encodedStr, long day) {
        byte[] data;
        try {
            data = Base64.decode(encodedStr, Base64.DEFAULT);
        }catch(Exception e){
            return null;
        }
        if(data == null || data.length < 8)
            return null;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        long checksumLong = buffer.getLong();
        Checksum crc32 = new CRC32();
        crc32.update(data, 8, data.length - 8);
        if(checksumLong != crc32.getValue())
            return null;
        int t = (data.length - 8) / 32;
        HashMap<Integer,Statistic> hours = new HashMap<>(t);
        int i = 0;
        for(;i < t;i++){
            Statistic statistic = StatFactory.parseBuffer(buffer);
            if(statistic == null)
                break;
            // Records of the same type overwrite each other, so a duplicate keeps the last one
            // while i still counts both.
            hours.put(statistic.type, statistic);
        }
        // Only a full parse of all t records yields an object; a single rejected record discards
        // the whole day.
        if(i == t)
            return new DailyUsage(context, day, hours);
        return null;
    }

    /**
     * Records with type 0 or above go into the map. Negative types are kept only as a
     * TimestampPacket or TimedSample copied into fields, and anything else is dropped. A
     * JSONException stops reading at that element but keeps what was already loaded.
     */
    private void loadFromJson(JSONArray sample){
        if(sample == null)
            return;
        try {
            for(int i = 0;i < sample.length();i++){
                Statistic statistic = StatFactory.parseJson(sample.getJSONObject(i));
                if(statistic != null) {
                    if(statistic.type >= 0)
                        hours.put(statistic.type, statistic);
                    else if(statistic instanceof TimestampPacket)
                        latestTime = ((TimestampPacket)statistic).timestamp;
                    else if(statistic instanceof TimedSample){
                        threshold = ((TimedSample)statistic).value;
                        thresholdTime = ((TimedSample)statistic).timestamp;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Removes entries through the iterator, so the map can shrink while it is being walked. If
     * several special records are present, the last one in HashMap order wins.
     */
    private void splitSpecialEntries() {
        for(Iterator<Map.Entry<Integer, Statistic>> iterator = hours.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<Integer, Statistic> stringEntry = iterator.next();
            Statistic statistic = stringEntry.getValue();
            if(statistic instanceof TimestampPacket) {
                latestTime = ((TimestampPacket)statistic).timestamp;
                iterator.remove();
            }else if(statistic instanceof TimedSample){
                threshold = ((TimedSample)statistic).value;
                thresholdTime = ((TimedSample)statistic).timestamp;
                iterator.remove();
            }
        }
    }

    /**
     * Sums the speed and the milliseconds over all hours, then divides by the hours. Example:
     * speeds 3 and 5 over 1,800,000 ms each give 8 / 1.0 = 8. With no recorded time the rate is 0
     * instead of a division by zero.
     */
    private void recomputeAverageRate() {
        // 重新计算
        double speedSum = 0;
        long totalMillis = 0;
        for(Integer i:hours.keySet()){
            speedSum += hours.get(i).speed;
            totalMillis += hours.get(i).time;
        }
        float totalHours = totalMillis / 3.6E6f;
        if(totalHours == 0)
            averageRate = 0;
        else
            averageRate = speedSum / totalHours;
    }
    private void recomputeScoreA() {
        totalScoreA = 0;
        for(Integer i:hours.keySet())
            totalScoreA += hours.get(i).distance;
    }
    private void recomputeScoreB() {
        totalScoreB = 0;
        for(Integer i:hours.keySet())
            totalScoreB += hours.get(i).speed;
    }
    /**
     * Each hour is truncated to whole seconds before adding, so two hours of 1,500 ms give 2, not
     * 3.
     */
    private void recomputeSeconds() {
        totalSeconds = 0;
        for(Integer i:hours.keySet())
            totalSeconds += hours.get(i).time / 1000;
    }
    private void recomputeCount() {
        totalCount = 0;
        for(Integer i:hours.keySet())
            totalCount+=hours.get(i).count;
    }
    /**
     * choseItem halves the ranges per step and mul scales them. With choseItem 2 and mul 3,
     * interval = 360 / 4 * 3 = 270 and operation_count = 500 / 4 * 3 = 375. Even at choseItem 7
     * and mul 1 the bounds stay at 2 and 3, so nextInt never gets 0. thresholdTime is the time of
     * the Calendar that DateUtil.calendarFromKey gives for this day.
     */
    private void fillRandomData(Context context) {
        hours.clear();
        RandomSource random = RandomSource.getInstance();
        for(int i = 0;i < 24;i++){
            // 随机指定项目的操作时间极度分开
            int choseItem = random.nextInt(8);
            int mul = random.nextInt(10) + 1;
            Statistic statistic = new Statistic(i);
            int interval = 360 / (1 << choseItem) * mul;
            int operation_count = 500 / (1 << choseItem) * mul;
            int duration = random.nextInt(interval);
            int count = random.nextInt(operation_count);
            // 尝试限制速度
            float speed = count * 0.8f;
            // Keeps count * 0.8 between 0.4 and 2.5 times the duration. With duration 10 and count
            // 100, 80 exceeds 25, so count becomes 31. With count 5 and duration 100, 4 is under
            // 40, so duration becomes 10. Duration is in seconds until it is multiplied by 1000
            // below.
            if(speed > duration * 2.5f)
                count = (int)(duration * 2.5f / 0.8f);
            else if(speed < duration * 0.4f)
                duration = (int)(speed / 0.4f);
            statistic.update(context,count,duration * 1000);
            hours.put(i,statistic);
        }
        threshold = random.nextInt(11) + 65;
        thresholdTime = DateUtil.calendarFromKey(day).getTimeInMillis();
    }
    /**
     * These sum helpers compute the same values as the recompute methods without touching the
     * cached totals, which lets recordCurrentHour compare the two.
     */
    private double sumScoreA() {
        double sum = 0;
        for(Integer i:hours.keySet())
            sum += hours.get(i).distance;
        return sum;
    }
    private double sumScoreB() {
        double sum = 0;
        for(Integer i:hours.keySet())
            sum += hours.get(i).speed;
        return sum;
    }
    private int sumSeconds() {
        int sum = 0;
        for(Integer i:hours.keySet())
            sum += hours.get(i).time / 1000;
        return sum;
    }
    private int sumCount() {
        int sum = 0;
        for(Integer i:hours.keySet())
            sum+=hours.get(i).count;
        return sum;
    }

    /**
     * 合并数据。
     * @param a 同一天的另一份数据
     * @return 是否合并
     */
    public boolean mergeCounts(Context context, DailyUsage a) {
        // Adds a's count and time into each matching hour through Statistic.reset, creating the
        // hours that are missing here; hours found only here keep their values. The timestamp and
        // threshold are not merged. This is not idempotent: merging the same copy twice adds its
        // counts twice. A different day returns false with nothing changed.
        if(day != a.day)
            return false;
        for (Integer keyA : a.hours.keySet()) {
            Statistic b = a.hours.get(keyA);
            Statistic statistic = hours.get(keyA);
            if(statistic == null) {
                statistic = new Statistic(keyA);
                hours.put(keyA, statistic);
            }
            if(b != null) {
                statistic.reset(context, statistic.count + b.count, statistic.time + b.time);
            }else{
                statistic.reset(context, statistic.count, statistic.time);
            }
        }
        recomputeTotals();
        return true;
    }

    /**
     * 如果与当前更新的话执行以下合并操作。
     * @param a 数据源
     * @return 是否写入了崭新的数据
     */
    public synchronized boolean mergeIfNewer(DailyUsage a) {
        if(a == null || day != a.day) return false;
        boolean setup = false;
        // The fixed pieces of the change log come from StringDecoder.decode, with the changed hour
        // keys appended between them.
        StringBuilder appendix = new StringBuilder(StringDecoder.decode("", ""));
        if(latestTime < a.latestTime) {
            hours.clear();
            latestTime = a.latestTime;
            setup = true;
            appendix.append(StringDecoder.decode("", ""));
        }
        if(latestTime == a.latestTime){
            appendix.append(StringDecoder.decode("", ""));
            for (Integer keyA : a.hours.keySet()) {
                Statistic before = a.hours.get(keyA);
                if(before == null) continue;
                Statistic current = hours.get(keyA);
                if(current == null){
                    hours.put(keyA, before.clone());
                    setup = true;
                    appendix.append(StringDecoder.decode("", ""));
                    appendix.append(keyA);
                    appendix.append(StringDecoder.decode("", ""));
                }else if(current.count < before.count){
                    setup = true;
                    appendix.append(StringDecoder.decode("", ""));
                    appendix.append(keyA);
                    appendix.append(StringDecoder.decode("", ""));
                    hours.put(keyA, before.clone());
                }
            }
            appendix.append(StringDecoder.decode("", ""));
        }
        if(setup)
            recomputeTotals();
        if(thresholdTime < a.thresholdTime) {
            threshold = a.threshold;
            thresholdTime = a.thresholdTime;
            setup = true;
            appendix.append(StringDecoder.decode("", ""));
        }else if(thresholdTime == a.thresholdTime && threshold == 0 && a.threshold != 0){
            threshold = a.threshold;
            setup = true;
            appendix.append(StringDecoder.decode("", ""));
        }
        changeLogB = appendix.append(StringDecoder.decode("", "")).toString();
        return setup;
    }

    /**
     * Lets each Statistic refresh itself with the context, then rebuilds the totals from the
     * results.
     */
    public void refreshHours(Context context) {
        for(Integer hour:hours.keySet())
            hours.get(hour).refresh(context);
        recomputeTotals();
    }

    public void setAverageRate(double averageRate) {
        this.averageRate = averageRate;
    }

    /**
     * Passes count and count * 600 to Statistic.reset as the hour's count and time. For example,
     * 30 gives 18,000, which the totals read as milliseconds, that is 18 seconds.
     */
    public void addHourUsage(Context context, int hour, int count){
        Statistic statistic = hours.get(hour);
        if(statistic == null) {
            statistic = new Statistic(hour);
            hours.put(hour, statistic);
        }
        statistic.reset(context, count, count * 10 * 60);
        recomputeTotals();
    }
    public void setThreshold(float val, long timeMs){
        thresholdTime = timeMs;
        threshold = val;
    }
    /**
     * Passing false keeps the old time, so mergeIfNewer still prefers another copy whose threshold
     * is dated later.
     */
    public void updateThreshold(float val, boolean updateTime){
        if(updateTime){
            setThreshold(val, System.currentTimeMillis());
        }else{
            setThreshold(val, thresholdTime);
        }
    }
    public void setLatestTime(long s){
        latestTime = s;
    }
    public void setTotalScoreA(double s){
        totalScoreA = s;
    }
    public void setTotalScoreB(double s){
        totalScoreB = s;
    }
    /**
     * The total setters only change cached values, and the next recomputeTotals replaces them from
     * the map. recordCurrentHour uses a raised total to add the gap into the current hour.
     */
    public void setTotalSeconds(int s){
        totalSeconds = s;
    }
    public void setTotalCount(int s){
        totalCount = s;
    }
    /**
     * Writes the layout decodeFromBase64 reads. t counts 32-byte slots: 5 hours plus latestTime
     * plus threshold give 7 slots, so the buffer is 8 + 224 bytes. The CRC32 of the record bytes
     * fills the first 8 bytes last.
     */
    public String encodeToBase64(){
        int t = hours.keySet().size();
        if(latestTime != 0) t++;
        if(threshold > 0) t++;
        t *= 32;
        int start = 0;
        byte[] buffer = new byte[8 + t];
        for(Integer hour:hours.keySet()) {
            byte[] data = hours.get(hour).toBytes();
            // A skipped hour leaves start short of t / 32, so the method returns null below; the
            // two special records return null at once instead.
            if(data == null || data.length != 32) continue;
            System.arraycopy(data,0,buffer,start++*32+8,32);
        }
        if(latestTime != 0) {
            byte[] data = new TimestampPacket(latestTime).toBytes();
            if(data == null || data.length != 32) return null;
            System.arraycopy(data,0,buffer,start++*32+8,32);
        }
        if(threshold > 0) {
            byte[] data = new TimedSample(threshold, thresholdTime).toBytes();
            if(data == null || data.length != 32) return null;
            System.arraycopy(data,0,buffer,start++*32+8,32);
        }
        if(start == t / 32) {
            Checksum checksum = new CRC32();
            checksum.update(buffer, 8, t);
            ByteBuffer.wrap(buffer).putLong(checksum.getValue());
            return Base64.encodeToString(buffer, Base64.DEFAULT);
        }
        return null;
    }
    /**
     * Hours with zero count and zero time are left out, and the time is written as whole seconds,
     * truncated. latestTime, threshold and thresholdTime each follow their own decoded separator
     * only when non-zero. An empty result is replaced by a fixed decoded string.
     */
    public String toStorageString() {
        StringBuilder builder = new StringBuilder(192);
        for (int hour : hours.keySet()) {
            Statistic statistic = hours.get(hour);
            if(statistic.count == 0 && statistic.time == 0) continue;
            builder.append(hour);
            builder.append(StringDecoder.decode("", ""));
            builder.append(statistic.count);
            builder.append(StringDecoder.decode("", ""));
            builder.append((int) (statistic.time / 1000));
            builder.append(StringDecoder.decode("", ""));
        }
        if(latestTime != 0){
            builder.append(StringDecoder.decode("", ""));
            builder.append(latestTime);
        }
        if(threshold != 0){
            builder.append(StringDecoder.decode("", ""));
            builder.append(threshold);
        }
        if(thresholdTime != 0){
            builder.append(StringDecoder.decode("", ""));
            builder.append(thresholdTime);
        }
        if(builder.length() == 0)
            builder.append(StringDecoder.decode("", ""));
        return builder.toString();
    }
    /**
     * 把总计与逐小时之和的差额补到当前小时。
     */
    public void recordCurrentHour() {
        Calendar calendar = Calendar.getInstance();
        long key = DateUtil.keyFromCalendar(calendar);
        if(key != day) return;
        int countDiff = sumCount();
        if(totalCount - countDiff <= 0) return;
        int secondDiff = sumSeconds();
        double obtainA = sumScoreA();
        double obtainB = sumScoreB();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        Statistic statistic = hours.get(hour);
        if(statistic == null) {
            statistic = new Statistic(hour);
            hours.put(hour, statistic);
        }
        statistic.count += totalCount - countDiff;
        statistic.time += (totalSeconds - secondDiff) * 1000L;
        statistic.distance += totalScoreA - obtainA;
        statistic.speed += totalScoreB - obtainB;
    }

    /**
     * 把操作次数与时长记入该时刻所在的小时。
     * @param context 上下文
     * @param timeMs 记录时刻
     * @param count 操作条数
     * @param ms 毫秒时长
     * @return 是否属于当天并已记录
     */
    public boolean addUsage(Context context, long timeMs, int count, int ms) {
        if(DateUtil.keyFromMillis(timeMs) != day)
            return false;
        int hour = DateUtil.hourOfDay(timeMs);
        Statistic item = hours.get(hour);
        if(item == null) {
            item = new Statistic(hour);
            hours.put(hour, item);
        }
        changeLogA = item.update(context, count, ms);
        recomputeTotals();
        return true;
    }
    /**
     * Totals are not recomputed here, so getTotalCount and hasData keep the old values until a
     * later method recomputes.
     */
    public void clearHours() {
        hours.clear();
    }
    @Override
    public DailyUsage clone() {
        try {
            DailyUsage copy = (DailyUsage) super.clone();
            copy.hours = new HashMap<>(hours.size());
            for(Integer i: hours.keySet()){
                Statistic statistic = hours.get(i);
                if(statistic == null) continue;
                copy.hours.put(i, statistic.clone());
            }
            copy.recomputeTotals();
            return copy;
        } catch (Exception e) {
            e.printStackTrace();
        }
        DailyUsage copy = new DailyUsage(null, -1, day, null);
        copy.mergeIfNewer(this);
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof DailyUsage) {
            DailyUsage another = (DailyUsage) obj;
            if(obj == this)
                return true;
            if(totalCount == another.totalCount &&
                    latestTime == another.latestTime &&
                    threshold == another.threshold &&
                    thresholdTime == another.thresholdTime &&
                    day == another.day){
                boolean equal = true;
                Set<Integer> allHours = new HashSet<>(hours.keySet());
                allHours.addAll(another.hours.keySet());
                for(Integer hour: allHours){
                    Statistic statistic = hours.get(hour);
                    Statistic otherStat = another.hours.get(hour);
                    if(statistic != null && otherStat != null ? statistic.count != otherStat.count :
                                    statistic != null ? statistic.count != 0 :
                                            !(otherStat == null || otherStat.count == 0))
                    {
                        equal = false;
                        break;
                    }
                }
                return equal;
            }
        }
        return false;
    }

    public double getAverageRate(){
        return averageRate;
    }

    public String takeChangeLog() {
        return takeLog(0);
    }
    /**
     * Returns a log once and clears it, so a second call gives null. Type 0 gives changeLogA and
     * any other value gives changeLogB.
     */
    public String takeLog(int type) {
        String log;
        if(type == 0) {
            log = changeLogA;
            changeLogA = null;
        }else {
            log = changeLogB;
            changeLogB = null;
        }
        return log;
    }

    public float getThreshold() {
        return threshold;
    }

    public long getLatestTime() {
        return latestTime;
    }

    public double getTotalScoreA() {
        return totalScoreA;
    }

    public double getTotalScoreB() {
        return totalScoreB;
    }

    /**
     * Rounds getTotalScoreA half up to one decimal, for example 12.25 becomes 12.3; averageRate is
     * not used here.
     */
    public float getRoundedAverageRate(){
        BigDecimal value = new BigDecimal(getTotalScoreA()).setScale(1, BigDecimal.ROUND_HALF_UP);
        return value.floatValue();
    }

    public int getTotalSeconds() {
        return totalSeconds;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public long getThresholdTime() {
        return thresholdTime;
    }

    /**
     * Reads the cached totalCount, so it reflects the last recomputeTotals or setTotalCount call;
     * the threshold counts only when it is positive.
     */
    public boolean hasData(){
        return totalCount > 0 || latestTime != 0 || threshold > 0;
    }
    /**
     * The constructor taking a JSONArray reads this back: first the hour records, then a
     * TimestampPacket when latestTime is non-zero and a TimedSample when threshold is positive.
     */
    public String toJsonString(){
        JSONArray values = new JSONArray();
        for(Integer hour:hours.keySet().toArray(new Integer[0]))
            values.put(hours.get(hour).toJson());
        if(latestTime != 0)
            values.put(new TimestampPacket(latestTime).toJson());
        if(threshold > 0)
            values.put(new TimedSample(threshold, thresholdTime).toJson());
        return values.toString();
    }

    // ---- The day's weight, as the weight screens name it ----
    public float getWeight() {
        return getThreshold();
    }

    public long getWeightTime() {
        return getThresholdTime();
    }

    /** A record worth keeping in a backup: it holds data. */
    public boolean isValid() {
        return hasData();
    }
}
