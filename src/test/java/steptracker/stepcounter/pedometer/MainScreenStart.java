package steptracker.stepcounter.pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.util.AppSettings;
import app.util.LocaleUtils;
import bj.ActivityLauncher;
import steptracker.stepcounter.pedometer.activity.SplashActivity;

/**
 * Where the main screen's tests start. The launcher has run and stopped at the licence check, so
 * the screens open behind it. Every hidden preference key is the same key "", so the level labels
 * that MainActivity.onCreate announces (AchievementChecker.refresh, a String) would be read back
 * as the Today page's Int in onStart. The levels are therefore announced first, as the counter
 * service's notification does in the same process, and the settings store is then emptied as a
 * fresh install's would be (in the device's language: a language another test chose stays in the
 * process, and the levels are announced again for each new locale). The profile guide is done.
 */
public final class MainScreenStart {
    private MainScreenStart() {
    }

    public static Context behindTheLicenceCheck() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AppSettings.getConfigPreferences(context).edit().clear().commit();
        LocaleUtils.applyCurrentLocale(context);
        a3.AchievementChecker.refresh(context, null);
        AppSettings.getConfigPreferences(context).edit().clear().commit();
        ActivityLauncher.markGuideFinished(context);
        return context;
    }

    public static MainActivity open() {
        behindTheLicenceCheck();
        return launch();
    }

    public static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The first fragment of this type, searched through the child fragments too. */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }
}
