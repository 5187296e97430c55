/*
 * Holds a small list of DailyUsage records and turns it to and from one string of day and Base64
 * pairs. addUsage routes each event to the records for its day, or appends a new record when none
 * accepts it. mergeAndGetCurrent merges each held record into the current or stored record for its
 * day, upserts every result through StepRecordDao and returns today's record.
 */
package app.timeline2;

import app.base.StringDecoder;
import app.config2.DateUtil;
import app.config2.StepRecordDao;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class UsageHistory {
    ArrayList<DailyUsage> usages = null;
    public UsageHistory(Context context) {
        usages = new ArrayList<>(2);
    }
    public UsageHistory(Context context, long day) {
        usages = new ArrayList<>(2);
        usages.add(new DailyUsage(context, day));
    }
    /**
     * Splits on a decoded separator and reads the parts as pairs: an even index holds the day
     * number and the next one holds its Base64 record. Four parts give two days, and an odd
     * leftover part is ignored. Reading stops at the first bad day number or unreadable record,
     * keeping the days read before it.
     */
    public static UsageHistory decodeAll(Context context, String encodedStr) {
        UsageHistory historian = new UsageHistory(context);
        if(!TextUtils.isEmpty(encodedStr)) {
            String[] batch = encodedStr.split(StringDecoder.decode("", ""));
            for(int i = 0;i < batch.length / 2;i++) {
                try {
                    long day = Long.parseLong(batch[i * 2]);
                    DailyUsage usage = DailyUsage.decodeFromBase64(context, batch[i * 2 + 1], day);
                    if(usage != null)
                        historian.usages.add(usage);
                    else
                        break;
                }catch(Exception e){
                    e.printStackTrace();
                    break;
                }
            }
        }
        return historian;
    }


    /**
     * Every held record with the same day key gets the event, and success reflects the last of
     * them. When none matches or accepts it, a new record for that day is appended.
     */
    public void addUsage(Context context, long timeMs, int count, int ms) {
        long key = DateUtil.keyFromMillis(timeMs);
        boolean success = false;
        for(DailyUsage usage:usages)
            if(key == usage.day){
                success = usage.addUsage(context, timeMs, count, ms);
            }
        if(!success){
            DailyUsage usage = new DailyUsage(context, timeMs);
            usage.addUsage(context, timeMs, count, ms);
            usages.add(usage);
        }
    }
    /**
     * current must not be null, because current.day is read for each record. The target is current
     * when the days match, otherwise the stored record for that day; when none is stored, the held
     * record is upserted as it is. The list is not cleared, so a second call adds the same counts
     * again. Returns today's merged record, else the stored one, else a new empty record.
     */
    public DailyUsage mergeAndGetCurrent(Context context, DailyUsage current){
        long currentTime = System.currentTimeMillis();
        long key = DateUtil.keyFromMillis(currentTime);
        DailyUsage result = null;
        for(DailyUsage usage:usages){
            DailyUsage todayUsage = usage;
            if(usage.day != current.day)
                todayUsage = StepRecordDao.getRecordByTime(context, usage.day);
            else
                todayUsage = current;
            if(todayUsage != null) {
                todayUsage.mergeCounts(context, usage);
                usage = todayUsage;
            }
            StepRecordDao.upsertRecord(context, usage);
            if(key == usage.day)
                result = usage;
        }
        if(result == null)
            if((result = StepRecordDao.getRecordByTime(context, key)) == null)
                result = new DailyUsage(context, currentTime);
        return result;
    }

    public int getTotalCount() {
        int count = 0;
        for(DailyUsage usage:usages)
            count += usage.getTotalCount();
        return count;
    }

    /**
     * Writes day,Base64 pairs joined by commas and cuts the trailing comma; an empty list gives an
     * empty string.
     */
    public String toStorageString(){
        StringBuilder appendix = new StringBuilder(1024);
        for(DailyUsage usage:usages){
            appendix.append(usage.day);
            appendix.append(',');
            appendix.append(usage.encodeToBase64());
            appendix.append(',');
        }
        if(appendix.length() > 0)
            appendix.setLength(appendix.length() - 1);
        return appendix.toString();
    }
}
