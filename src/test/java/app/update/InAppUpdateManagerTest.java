/*
 * Initializes the InAppUpdateManager singleton on the Robolectric application, asks for update
 * info and waits for the answer. The callback must deliver null, and afterwards no last update
 * info may be kept.
 */
package app.update;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Without Google Play the update check answers "no update", as on a phone without the store. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class InAppUpdateManagerTest {

    @Test
    public void withoutPlayTheUpdateCheckReportsNoUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InAppUpdateManager.INSTANCE.initialize(app, false);
        AtomicBoolean answered = new AtomicBoolean(false);
        // The flag is set only after the assertion, so a non-null answer leaves it false and the
        // final check fails, even if the error thrown inside the callback does not reach the test.
        InAppUpdateManager.INSTANCE.fetchUpdateInfoAndNotify(info -> {
            assertNull(info);
            answered.set(true);
        });
        // Up to 50 rounds, each running 100 ms of main-looper time and sleeping 20 ms of real
        // time, so work done on another thread can post its answer back.
        for (int i = 0; i < 50 && !answered.get(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(answered.get());
        assertNull(InAppUpdateManager.INSTANCE.getLastUpdateInfo());
    }
}
