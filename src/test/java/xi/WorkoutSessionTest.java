/*
 * Drives WorkoutSession with explicit millisecond timestamps instead of a real clock, over two
 * actions of 20 and 30 seconds. resume and update take the current time. The tests read step,
 * count, progress, phase time, remaining time and totals at chosen instants. Other tests check
 * what start and stop do to isRunning and to the time that later updates add. They also check
 * where setRemaining, reset and setStopped leave the session.
 */
package xi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.timeline2.Segment;

/** The stretch session's steps: get ready, action, rest; holding; skipping ahead; the end. */
public class WorkoutSessionTest {

    /**
     * Only duration and label are set on each segment; the second label is what getArg is expected
     * to return in step 2.
     */
    private static WorkoutSession twoActions() {
        List<Segment> actions = new ArrayList<>();
        for (int seconds : new int[]{20, 30}) {
            Segment s = new Segment();
            s.duration = seconds;
            s.label = "action " + seconds;
            actions.add(s);
        }
        return new WorkoutSession(actions);
    }

    @Test
    public void theClockWalksThroughReadyActionRestAndEnds() {
        WorkoutSession session = twoActions();
        session.resume(1000L);
        session.update(1000L);
        assertEquals(0, session.getStep());
        assertEquals(10, session.getCount());

        // Five seconds into the 20 s action, the test expects step 1, a phase time of 5000 ms and
        // progress 15.
        session.update(1000L + WorkoutSession.READY_MS + 5000L);
        assertEquals(1, session.getStep());
        assertEquals(15, session.getProgress());
        assertEquals(5000L, session.getPhaseTime());

        // Exactly 20 s into the first action the session is expected at step 2, with one action
        // counted as done.
        session.update(1000L + WorkoutSession.READY_MS + 20000L);
        assertEquals(2, session.getStep());
        assertEquals("action 30", session.getArg());
        assertEquals(1, session.getTotalSteps());

        // ready 10 + 20 + rest 10 + ready 10 + 30; the last action has no rest
        session.update(1000L + 80000L);
        assertEquals(0L, session.getRemaining());
        assertEquals(2, session.getTotalSteps());
    }

    @Test
    public void aHeldSessionKeepsItsTime() {
        WorkoutSession session = twoActions();
        session.resume(0L);
        session.update(0L);
        session.update(3000L);
        session.start();
        assertTrue(session.isRunning());
        session.update(60000L);
        // After start, the update at 60 s is expected to leave the total at the 3 s reached before
        // it.
        assertEquals(3000L, session.getTotalTime());
        session.stop();
        assertFalse(session.isRunning());
        session.update(61000L);
        // After stop, the update one second later is expected to add that second, giving 4000 ms.
        assertEquals(4000L, session.getTotalTime());
    }

    @Test
    public void skippingAheadAndRestartingAnAction() {
        WorkoutSession session = twoActions();
        session.resume(0L);
        session.update(0L);
        // Setting -1 as the remaining time is expected to move the session from the get-ready step
        // to step 1.
        session.setRemaining(-1L);
        assertEquals(1, session.getStep());
        session.update(12000L);
        // reset is expected to send the session back to step 0 with zero total time, even 12 s in.
        session.reset();
        assertEquals(0, session.getStep());
        assertEquals(0L, session.getTotalTime());

        session.setStopped(true);
        assertEquals(0L, session.getRemaining());
    }
}
