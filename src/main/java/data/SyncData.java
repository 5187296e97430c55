/*
 * Reads, writes and applies a backup kept as one UTF-8 JSON file with the arrays days, configs and
 * sessions and an optional daily string. loadLocal fills a backup from the local step records and
 * config preferences, and save writes it out through toJson. load parses a file through fromJson,
 * and restoreFromFile applies it to the records, preferences and saved sessions. toItem, readValue
 * and put convert each setting between preferences, ConfigItem and JSON.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zaldadex.step.dislib.syncdata.DailyBackupData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.config2.StepRecordDao;
import app.timeline2.BackupData;
import app.timeline2.ConfigItem;
import app.timeline2.DailyUsage;
import app.timeline2.Session;
import app.util.AppSettings;
import app.util.LocalDataCleaner;

/**
 * A backup as the sync service moves it between this device, Firebase Storage and Drive: the
 * days' step records (in the record's own checksummed form), the settings, the walking-workout
 * sessions and the daily workouts, in one JSON file.
 */
public class SyncData extends BackupData {

    /** The backup in the file, or null when there is none or it can't be read. */
    public static SyncData load(Context context, String path) {
        File file = new File(path);
        // A missing path or a directory gives null, just as a file that can't be read does.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // read may return fewer bytes than asked, so the loop goes on until the buffer is full
            // or the stream ends. Only the bytes actually read are decoded, so a file that shrank
            // meanwhile still parses as its shorter content.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return fromJson(context, new JSONObject(new String(bytes, 0, read, StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** This device's step records and settings. */
    public static SyncData loadLocal(Context context) {
        SyncData data = new SyncData();
        data.usageList = StepRecordDao.getAllRecords(context, false);
        // Only String, Long, Integer, Float and Boolean preferences become items; toItem drops any
        // other value, such as a string set.
        for (Map.Entry<String, ?> entry : AppSettings.getConfigPreferences(context).getAll().entrySet()) {
            ConfigItem item = toItem(entry.getKey(), entry.getValue());
            if (item != null) {
                data.configList.add(item);
            }
        }
        return data;
    }

    /** Writes the backup in the file into this device's records and settings; false when it can't be read. */
    public static boolean restoreFromFile(Context context, String path) {
        SyncData data = load(context, path);
        if (data == null) {
            return false;
        }
        // Records go in first, then all settings through one editor, then the sessions; commit
        // writes the settings synchronously before true is returned.
        for (DailyUsage usage : data.usageList) {
            StepRecordDao.upsertRecord(context, usage);
        }
        SharedPreferences.Editor editor = AppSettings.getConfigPreferences(context).edit();
        for (ConfigItem item : data.configList) {
            put(editor, item);
        }
        editor.commit();
        for (Session session : data.sessionList) {
            LocalDataCleaner.saveSession(context, session.getYear(), session.getWeek(), session.getDay(),
                    session.getTime(), session.getNote());
        }
        return true;
    }

    public void save(Context context, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(toJson().toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // On a write or JSON failure the partly written file is removed, so no half backup is
            // left for load to read.
            file.delete();
        }
    }

    private JSONObject toJson() throws JSONException {
        JSONArray days = new JSONArray();
        for (DailyUsage usage : usageList) {
            // A record whose encoding comes back null is left out of the file.
            String encoded = usage.encodeToBase64();
            if (encoded != null) {
                days.put(new JSONObject().put("day", usage.day).put("data", encoded));
            }
        }
        JSONArray configs = new JSONArray();
        for (ConfigItem item : configList) {
            // The type is stored by enum name so fromJson can turn it back with valueOf.
            configs.put(new JSONObject().put("key", item.key).put("type", item.type.name())
                    .put("value", item.value).put("time", item.timestamp).put("version", item.version));
        }
        JSONArray sessions = new JSONArray();
        for (Session session : sessionList) {
            // The key level holds the session's year value, which fromJson passes back as the
            // first argument of Session.create.
            sessions.put(new JSONObject().put("level", session.getYear()).put("week", session.getWeek())
                    .put("day", session.getDay()).put("time", session.getTime())
                    .put("checked", session.isChecked()).put("note", session.getNote()));
        }
        JSONObject json = new JSONObject().put("days", days).put("configs", configs).put("sessions", sessions);
        if (dailyBackupData != null) {
            // The daily data goes in as a Gson string nested inside the JSON, not as an object,
            // and fromJson reads it back with getString.
            json.put("daily", new Gson().toJson(dailyBackupData));
        }
        return json;
    }

    private static SyncData fromJson(Context context, JSONObject json) throws JSONException {
        SyncData data = new SyncData();
        // A missing array reads as null and leaves that list empty, so a file without one of the
        // arrays still loads.
        JSONArray days = json.optJSONArray("days");
        for (int i = 0; days != null && i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            DailyUsage usage = DailyUsage.decodeFromBase64(context, day.getString("data"), day.getLong("day"));
            // A day that decodeFromBase64 can't turn into a record is skipped rather than failing
            // the load.
            if (usage != null) {
                data.usageList.add(usage);
            }
        }
        JSONArray configs = json.optJSONArray("configs");
        for (int i = 0; configs != null && i < configs.length(); i++) {
            JSONObject config = configs.getJSONObject(i);
            ConfigItem.ValueType type = ConfigItem.ValueType.valueOf(config.getString("type"));
            ConfigItem item = new ConfigItem(config.getString("key"), type, readValue(config, type),
                    config.optLong("time"));
            item.version = config.optInt("version");
            data.configList.add(item);
        }
        JSONArray sessions = json.optJSONArray("sessions");
        for (int i = 0; sessions != null && i < sessions.length(); i++) {
            JSONObject item = sessions.getJSONObject(i);
            Session session = Session.create(item.getInt("level"), item.getInt("week"), item.getInt("day"));
            session.setTime(item.getLong("time"));
            session.setChecked(item.optBoolean("checked"));
            String note = item.optString("note");
            // The note is first read as metrics; when it isn't metrics JSON, it is kept as a plain
            // note instead.
            try {
                session.parseMetrics(note, false);
            } catch (JSONException e) {
                session.setNote(note);
            }
            data.sessionList.add(session);
        }
        if (json.has("daily")) {
            data.dailyBackupData = new Gson().fromJson(json.getString("daily"), DailyBackupData.class);
        }
        return data;
    }

    private static ConfigItem toItem(String key, Object value) {
        ConfigItem.ValueType type;
        if (value instanceof String) {
            type = ConfigItem.ValueType.STRING;
        } else if (value instanceof Long) {
            type = ConfigItem.ValueType.LONG;
        } else if (value instanceof Integer) {
            type = ConfigItem.ValueType.INT;
        } else if (value instanceof Float) {
            type = ConfigItem.ValueType.FLOAT;
        } else if (value instanceof Boolean) {
            type = ConfigItem.ValueType.BOOLEAN;
        } else {
            return null;
        }
        // Settings read from preferences get timestamp 0; for example, a Boolean true under some
        // key becomes a BOOLEAN item holding true.
        return new ConfigItem(key, type, value, 0L);
    }

    private static Object readValue(JSONObject config, ConfigItem.ValueType type) throws JSONException {
        switch (type) {
            case LONG:
                return config.getLong("value");
            case INT:
                return config.getInt("value");
            case FLOAT:
                // JSON numbers come back as double, so a FLOAT value is narrowed: a stored 1.5
                // returns as 1.5f.
                return (float) config.getDouble("value");
            case BOOLEAN:
                return config.getBoolean("value");
            default:
                // STRING, and any type not listed above, uses optString, so a missing value
                // doesn't fail the load.
                return config.optString("value");
        }
    }

    private static void put(SharedPreferences.Editor editor, ConfigItem item) {
        // Each cast matches what toItem and readValue put in item.value for that type, such as a
        // Long for LONG.
        switch (item.type) {
            case LONG:
                editor.putLong(item.key, (Long) item.value);
                break;
            case INT:
                editor.putInt(item.key, (Integer) item.value);
                break;
            case FLOAT:
                editor.putFloat(item.key, (Float) item.value);
                break;
            case BOOLEAN:
                editor.putBoolean(item.key, (Boolean) item.value);
                break;
            case STRING:
                editor.putString(item.key, (String) item.value);
                break;
            default:
                break;
        }
    }
}
