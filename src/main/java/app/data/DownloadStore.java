package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cylalor.workouthelper.vo.DayVo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.support.ActionFrameUtils;
import app.support.CacheFiles;
import app.support.ConfigFetcher;

/**
 * The workouts downloaded from the server: which version of each workout id is on disk (kept in
 * the preferences), and the latest versions the server lists (a JSON object of workout id to
 * version, fetched by {@link ConfigFetcher}).
 */
public class DownloadStore {
    private static final String PREFS = "daily_workout_downloads";
    private static final String KEY_VERSIONS = "versions";
    private static final String DAY_LIST_FILE = "days.json";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Map<Long, Integer> downloaded;
    private static String latestVersions;
    private static boolean versionsFetched;

    public static Handler getHandler() {
        return mainHandler;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads which versions are on disk. */
    public static synchronized void prepare(Context context) {
        Map<Long, Integer> map = new Gson().fromJson(prefs(context).getString(KEY_VERSIONS, "{}"),
                new TypeToken<ConcurrentHashMap<Long, Integer>>() {}.getType());
        downloaded = map != null ? map : new ConcurrentHashMap<Long, Integer>();
    }

    /** Workout id to the version on disk. */
    public static synchronized Map<Long, Integer> getDownloadedMap(Context context) {
        if (downloaded == null) {
            prepare(context);
        }
        return downloaded;
    }

    public static Map<Long, Integer> getAttemptMap(Context context) {
        return getDownloadedMap(context);
    }

    public static synchronized void saveAttempts(Context context, Map<Long, Integer> versions) {
        getDownloadedMap(context).putAll(versions);
        prefs(context).edit().putString(KEY_VERSIONS, new Gson().toJson(downloaded)).apply();
    }

    /** A downloaded version is the latest known one until the server lists a newer one. */
    public static synchronized void markComplete(Context context, long workoutId, int version) {
        if (getVersion(workoutId) < version) {
            try {
                JSONObject json = TextUtils.isEmpty(latestVersions) ? new JSONObject() : new JSONObject(latestVersions);
                json.put(String.valueOf(workoutId), version);
                latestVersions = json.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isDownloaded(Context context, long workoutId) {
        Integer version = getDownloadedMap(context).get(workoutId);
        return version != null && CacheFiles.isDirComplete(context, workoutId, version);
    }

    public static boolean hasStored(Context context, long workoutId) {
        return isDownloaded(context, workoutId);
    }

    /** The version a server list gives a workout, -1 when it lists none. */
    public static int getSavedAttempt(Context context, long workoutId, String versions) {
        if (TextUtils.isEmpty(versions)) {
            return -1;
        }
        try {
            return new JSONObject(versions).optInt(String.valueOf(workoutId), -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The latest version known for a workout, -1 before the server answered. */
    public static synchronized int getVersion(long workoutId) {
        return getSavedAttempt(null, workoutId, latestVersions);
    }

    public static boolean shouldUpdate(long workoutId, int version) {
        return getVersion(workoutId) > version;
    }

    /**
     * Fetches the server's version list on a worker thread (or takes the one fetched before unless
     * forced) and hands it to the listener on the main thread; "" when the server can't be reached.
     */
    public static void fetchLatestVersion(final Context context, final boolean force,
                                          final OnSuccessListener<Object> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String versions = latestVersions;
                if (force || !versionsFetched) {
                    versions = ConfigFetcher.fetchConfigOrEmpty(context.getApplicationContext());
                    synchronized (DownloadStore.class) {
                        latestVersions = versions;
                        versionsFetched = !TextUtils.isEmpty(versions);
                    }
                }
                final String result = versions;
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                }
            }
        }).start();
    }

    /** Fetches the server's version list once. */
    public static void sync(Context context) {
        fetchLatestVersion(context, false, null);
    }

    /** The days of a downloaded workout version; empty when its day list can't be read. */
    public static List<DayVo> loadDayList(Context context, long workoutId, int version, boolean isInputData) {
        File file = new File(CacheFiles.getItemDir(context, workoutId, version), DAY_LIST_FILE);
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return ActionFrameUtils.parseDayList(new String(data, 0, read, StandardCharsets.UTF_8), isInputData);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
