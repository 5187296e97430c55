package workoutdata;

import android.content.Context;

/**
 * Where the cover image of a daily workout is: shipped in the assets under daily/cover.
 */
public class ActionImageHelper {

    public static final ActionImageHelper instance = new ActionImageHelper();

    public String imageUrl(Context context, long workoutId) {
        return "file:///android_asset/daily/cover/" + workoutId + ".png";
    }
}
