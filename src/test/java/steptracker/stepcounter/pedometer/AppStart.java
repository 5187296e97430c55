/*
 * Builds the launcher activity, lets two seconds of main-looper time pass and prints where it
 * went. It then prepares state through MainScreenStart, opens MainActivity and selects each tab in
 * turn. After every step, settle runs pending and delayed main-thread work. snap then draws the
 * window's decor view into an ARGB bitmap and saves it as a PNG, so each image shows the state
 * after settling. Native graphics mode is what lets the canvas produce real pixels.
 */
package steptracker.stepcounter.pedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import steptracker.stepcounter.pedometer.activity.SplashActivity;

/**
 * The README's start: MyApp, the launcher activity (which stops at the licence check's store
 * dialog), then the main screen behind the check, through its four tabs. Prints the screens that
 * opened and writes a PNG of each to target/. Run with: mvn -B -o test -Dtest=AppStart
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("app: " + RuntimeEnvironment.getApplication().getClass().getName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        // A null intent means the splash started nothing, which the print reports as stopping at
        // the licence check.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("launcher: " + splash.getClass().getSimpleName() + " -> "
                + (next == null ? "stops at the licence check" : next.getComponent()));
        snap(splash, "start-0-splash");

        // Builds the launcher again, empties the config store around AchievementChecker.refresh
        // and marks the guide finished, the state MainActivity is built on here.
        MainScreenStart.behindTheLicenceCheck();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        TabLayout tabs = main.tabLayout;
        // Tab i pairs with pageFragments.get(i), so the printed class is the page that tab shows.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            settle();
            System.out.println("tab " + i + ": " + main.pageFragments.get(i).getClass().getName()
                    + " \"" + main.getTitle() + "\"");
            snap(main, "start-" + (i + 1) + "-tab" + i);
        }
    }

    private static void settle() {
        // idleFor advances the clock two seconds and runs delayed posts as well, which a plain
        // idle would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    private static void snap(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before layout the decor view can be 0×0, and a bitmap cannot be created with a zero
        // size, so 1080×1920 is used in that case.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist or the stream fails to open. The name keeps the
        // step order, e.g. start-2-tab1 for tab index 1.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getPath());
    }
}
