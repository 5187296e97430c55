package app.data;

import android.content.Context;

import com.cylalor.workouthelper.vo.DayVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.support.ActionFrameUtils;

/**
 * The day lists of the workouts that ship with the app: the configuration's labels map a
 * workout id to its day-list file (in the assets or on disk). A list once read stays cached.
 */
public class DayListRepository {
    private static Map<Long, String> labels = new HashMap<>();
    private static final Map<Long, ArrayList<DayVo>> cache = new HashMap<>();

    public static synchronized void setCountryCode(Map<Long, String> dayListFiles) {
        labels = dayListFiles != null ? dayListFiles : new HashMap<Long, String>();
    }

    public static synchronized boolean hasDayList(long workoutId) {
        return labels.containsKey(workoutId);
    }

    public static synchronized boolean hasCached(long workoutId) {
        return cache.containsKey(workoutId);
    }

    public static List<DayVo> getDayList(Context context, long workoutId, boolean isInputData) {
        return loadDays(context, workoutId, isInputData);
    }

    /** The days of a workout, read from its day-list file; null when it has none or it can't be read. */
    public static synchronized ArrayList<DayVo> loadDays(Context context, long workoutId, boolean isInputData) {
        ArrayList<DayVo> days = cache.get(workoutId);
        if (days != null) {
            return days;
        }
        String path = labels.get(workoutId);
        if (path == null) {
            return null;
        }
        try (InputStream in = ActionFrameUtils.isAssetPath(path)
                ? context.getAssets().open(ActionFrameUtils.stripBasePath(path))
                : new FileInputStream(new File(path))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            days = ActionFrameUtils.parseDayList(new String(out.toByteArray(), StandardCharsets.UTF_8), isInputData);
            cache.put(workoutId, days);
            return days;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
