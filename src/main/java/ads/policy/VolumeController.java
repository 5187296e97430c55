/*
 * Lowers the music stream volume to a time-of-day percentage while nothing is playing, and can
 * later put the earlier level back. A JSON config read through PrefsReader can turn the feature
 * off or override the hour window and the percentages. lowerVolume records the original and
 * reduced levels, and restoreVolume restores only after a lowerVolume call that actually reduced
 * the level, and only if the stream is still at that reduced level.
 */
package ads.policy;

import app.base.StringDecoder;

import ads.tracking.CrashReporter;

import prefs.PrefsReader;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class VolumeController {

    /**
     * Created eagerly. The null check in getInstance only matters if this public, non-final field
     * is reassigned.
     */
    public static VolumeController instance = new VolumeController();

    private VolumeController() {
    }

    public static synchronized VolumeController getInstance() {
        if (instance == null) {
            instance = new VolumeController();
        }
        return instance;
    }

    /**
     * -1 means nothing has been saved. lowerVolume sets both fields, but restoreVolume resets only
     * savedVolume.
     */
    private int savedVolume = -1;
    private int reducedVolume = -1;

    /**
     * Defaults: hours 9 up to, but not including, 21 use 30 percent of max volume; all other hours
     * use 10 percent.
     */
    private int dayStartHour = 9;
    private int nightStartHour = 21;
    private int dayVolumePercent = 30;
    private int nightVolumePercent = 10;

    /**
     * Returns false only when a config is present and its enable flag is not 1. An empty config or
     * malformed JSON keeps the current fields and returns true. Missing keys fall back to the same
     * defaults as the field initialisers, so each successful parse overwrites earlier values.
     */
    private boolean loadConfig(Context context) {
        try {
            String config = PrefsReader.getString(context, StringDecoder.decode("", ""), "");
            if (!TextUtils.isEmpty(config)) {
                JSONObject jsonObject = new JSONObject(config);
                int enabled = jsonObject.optInt(StringDecoder.decode("", ""), 1);
                if (enabled != 1) {
                    return false;
                }

                dayStartHour = jsonObject.optInt(StringDecoder.decode("", ""), 9);
                nightStartHour = jsonObject.optInt(StringDecoder.decode("", ""), 21);
                dayVolumePercent = jsonObject.optInt(StringDecoder.decode("", ""), 30);
                nightVolumePercent = jsonObject.optInt(StringDecoder.decode("", ""), 10);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public static boolean isMusicPlaying(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(StringDecoder.decode("", ""));
            return audioManager.isMusicActive();
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public void lowerVolume(Context context) {
        if (!loadConfig(context)) {
            return;
        }
        // A separate pref can also block adjustment; it is checked only after the config allows
        // it.
        if (PrefsReader.isVolumeAdjustDisabled(context)) {
            return;
        }

        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(StringDecoder.decode("", ""));
            // Adjusts only while the music stream is idle; if music is active, the volume is left
            // as it is.
            if (!audioManager.isMusicActive()) {
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", "") + maxVolume + StringDecoder.decode("", "") + volume);
                // Is not playing music
                Calendar calendar = Calendar.getInstance();
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int percent;
                // The day window is dayStartHour inclusive to nightStartHour exclusive. With the
                // defaults, hours 9 through 20 use the day percent and 21 through 8 use the night
                // percent. If the day start is not before the night start, every hour counts as
                // night.
                if (currentHour >= dayStartHour && currentHour < nightStartHour) {
                    percent = dayVolumePercent;
                } else {
                    percent = nightVolumePercent;
                }
                // For example, a max of 15 at 30 percent gives 4.5, which is truncated to 4. Only
                // a higher current volume is lowered, so a quieter setting is never raised.
                int targetVolume = (int) (maxVolume * percent / 100.0f);
                if (volume > targetVolume) {
                    savedVolume = volume;
                    reducedVolume = targetVolume;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
                    CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", "") + reducedVolume);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void restoreVolume(Context context) {
        if (!loadConfig(context)) {
            return;
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(StringDecoder.decode("", ""));
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Restores only if a level was saved, the stream has moved away from it, and the
            // stream still sits at the reduced level. If the user changed the volume in between,
            // it is left alone. savedVolume is then cleared, so a second call does nothing.
            if (savedVolume != -1 && savedVolume != volume) {
                if (reducedVolume == volume) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    CrashReporter.getInstance().logMessage(context, StringDecoder.decode("", "") + savedVolume);
                }
            }
            savedVolume = -1;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
