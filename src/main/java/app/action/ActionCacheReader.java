package app.action;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the action-info file that comes with a downloaded workout: a JSON array with one object
 * per action, its keys named as ActionCache's fields (id, name, title, description, unit, video,
 * videoUrl, bothSides). Gives the actions by id, or null when the file is missing or unreadable.
 */
public class ActionCacheReader {

    public static Map<Integer, ActionCache> read(Context context, String dirPath, String fileName) {
        File file = new File(dirPath, fileName);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONArray array = new JSONArray(new String(data, 0, read, "UTF-8"));
            Map<Integer, ActionCache> actions = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ActionCache action = new ActionCache();
                action.id = item.getInt("id");
                action.name = item.optString("name", action.name);
                action.title = item.optString("title", action.name);
                action.description = item.optString("description", action.description);
                action.unit = item.optString("unit", action.unit);
                action.video = item.optString("video", action.video);
                action.videoUrl = item.optString("videoUrl", action.videoUrl);
                action.bothSides = item.optBoolean("bothSides", false);
                actions.put(action.id, action);
            }
            return actions;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
