/*
 * Checks two building blocks: MathUtils' unit conversions and rounding, and delivery of
 * LocalBroadcaster intents to a WeakActionReceiver that wraps a Screen callback. The broadcast
 * test registers for one action and sends it. It idles the main looper so delivery runs, and reads
 * the action the Screen recorded. It then unregisters and sends again to see that nothing arrives.
 */
package app.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.broadcast.LocalBroadcaster;
import app.math.MathUtils;
import app.widget.WeakActionReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import app.AppTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Rules that the profile, settings and refresh jobs rest on. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class PlatformRulesTest {

    /** Profile and settings store kg and cm; imperial input is converted and rounded to 0.1. */
    @Test
    public void bodyMeasuresConvertBetweenUnits() {
        // 70 kg is about 154.32 lb, which roundWeight takes to 154.3; converting 154.3 lb back and
        // rounding gives 70.0.
        assertEquals(154.3f, MathUtils.roundWeight(MathUtils.kgToLb(70f)), 0.001f);
        assertEquals(70.0f, MathUtils.roundWeight(MathUtils.poundsToKg(154.3f)), 0.001f);
        // 70.87 inches is about 180.0 cm, and 180 cm is about 70.87 inches, which rounds to 71.
        assertEquals(180, Math.round(MathUtils.toMetric(70.87f)));
        assertEquals(71, Math.round(MathUtils.cmToInch(180f)));
        // clamp bounds 9 to the range 0 to 4, giving the upper limit.
        assertEquals(4, MathUtils.clamp(9, 0, 4));
    }

    /** A screen's receiver gets the in-app broadcasts it registered for, and stops after unregistering. */
    @Test
    public void localBroadcastReachesScreenUntilUnregistered() {
        Context context = RuntimeEnvironment.getApplication();
        Screen screen = new Screen();
        WeakActionReceiver<Screen> receiver = new WeakActionReceiver<>(screen);
        LocalBroadcaster.getInstance(context).registerReceiver(receiver, new IntentFilter("PlatformRulesTest.ACTION"));

        LocalBroadcaster.getInstance(context).sendBroadcast(new Intent("PlatformRulesTest.ACTION"));
        // Delivery goes through the main looper, so the looper has to be idled before the
        // callback's effect is visible.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PlatformRulesTest.ACTION", screen.lastAction);

        // Cleared first so that the value left from the first delivery can't satisfy the null
        // check below.
        screen.lastAction = null;
        LocalBroadcaster.getInstance(context).unregister(receiver);
        LocalBroadcaster.getInstance(context).send(new Intent("PlatformRulesTest.ACTION"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.lastAction);
    }

    /**
     * Records the action of its last callback, so the test can see whether the receiver was called
     * and with what.
     */
    static class Screen implements WeakActionReceiver.ReceiverCallback {
        String lastAction;

        @Override
        public void onReceive(Context context, String action, Intent intent) {
            lastAction = action;
        }
    }
}
