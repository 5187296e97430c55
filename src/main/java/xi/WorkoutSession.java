package xi;

import java.util.ArrayList;
import java.util.List;

import app.timeline2.Segment;
import steptracker.stepcounter.pedometer.R;

/**
 * A stretch session: its actions (segments) one after the other, each as three steps: a get-ready
 * count-down (step % 3 == 0), the action itself (1), and a rest before the next action (2; the
 * last action has none). StretchActivity drives it with update(now) from its ticks.
 *
 * The host's words: isRunning() is true while the session is held (the pause cover shows),
 * start() holds it and stop() lets it go on; resume(now) starts the clock the first time and
 * isPaused() tells that it has been started.
 */
public class WorkoutSession {
    public static final long READY_MS = 10000L;
    public static final long REST_MS = 10000L;

    private final List<Segment> actions;
    private long[] stepEnds;
    private long totalLength;

    private long elapsed;
    private long lastUpdate;
    private boolean started;
    private boolean held;
    private boolean stopped;
    private int step;

    public WorkoutSession(List<Segment> actions) {
        this.actions = actions != null ? actions : new ArrayList<Segment>();
        layOut();
    }

    private void layOut() {
        int n = actions.size();
        stepEnds = new long[n * 3];
        long acc = 0;
        for (int i = 0; i < n; i++) {
            acc += READY_MS;
            stepEnds[i * 3] = acc;
            acc += actions.get(i).duration * 1000L;
            stepEnds[i * 3 + 1] = acc;
            acc += i == n - 1 ? 0 : REST_MS;
            stepEnds[i * 3 + 2] = acc;
        }
        totalLength = acc;
    }

    /** Moves the clock to now (when started and not held) and works out the step. */
    public void update(long now) {
        if (started && !held) {
            elapsed += Math.max(0L, now - lastUpdate);
        }
        lastUpdate = now;
        findStep();
    }

    private void findStep() {
        if (elapsed < 0) {
            elapsed = 0;
        }
        int s = 0;
        while (s < stepEnds.length && elapsed >= stepEnds[s]) {
            s++;
        }
        step = s;
    }

    /** Time left in the whole session, in ms (0 once it is over or stopped). */
    public long getRemaining() {
        return stopped ? 0L : Math.max(0L, totalLength - elapsed);
    }

    /** Leaves ms (may be below 0) in the current step, moving the clock on or back. */
    public void setRemaining(long ms) {
        if (step < stepEnds.length) {
            elapsed = stepEnds[step] - ms;
            findStep();
        }
    }

    public int getStep() {
        return step;
    }

    private long stepStart() {
        return step == 0 ? 0L : stepEnds[Math.min(step, stepEnds.length) - 1];
    }

    /** ms since the current step began. */
    public long getPhaseTime() {
        return elapsed - stepStart();
    }

    /** Whole seconds left in the current step, rounded up (the get-ready count-down). */
    public long getCount() {
        if (step >= stepEnds.length) {
            return 0;
        }
        return (stepEnds[step] - elapsed + 999) / 1000;
    }

    /** Seconds left in the current action (its count-down); 0 out of an action. */
    public int getProgress() {
        return step % 3 == 1 ? (int) getCount() : 0;
    }

    /** The tick pace: the next tick falls when the count-down next changes. */
    public int getTickDelay() {
        if (step >= stepEnds.length) {
            return 1000;
        }
        int toNext = (int) ((stepEnds[step] - elapsed) % 1000L);
        return toNext <= 50 ? 1000 : toNext;
    }

    public int getActionIndex() {
        return Math.min(step / 3, Math.max(0, actions.size() - 1));
    }

    /** The action now going on (or coming, during its get-ready time; the next one during a rest). */
    public Segment getAction() {
        if (actions.isEmpty()) {
            return null;
        }
        int i = step % 3 == 2 ? step / 3 + 1 : step / 3;
        return actions.get(Math.min(i, actions.size() - 1));
    }

    public List<Segment> getActions() {
        return actions;
    }

    /** The coach's tip format for the step: the action's name in it, "next" during the rest. */
    public int getTitleId() {
        return step % 3 == 2 ? R.string.stretch_tip_next : R.string.stretch_tip_now;
    }

    /** What the tip names: the action now or next. */
    public String getArg() {
        Segment action = getAction();
        return action == null || action.label == null ? "" : action.label;
    }

    /** The second tip of an action: one of its coaching words. */
    public String getSpeech() {
        Segment action = getAction();
        if (action == null || action.words == null || action.words.isEmpty()) {
            return "";
        }
        return action.words.get((int) (elapsed / 1000L) % action.words.size());
    }

    /** Time spent in the session's actions and rests, in ms. */
    public long getTotalTime() {
        return Math.min(elapsed, totalLength);
    }

    /** How many actions were done to the end. */
    public int getTotalSteps() {
        int done = 0;
        for (int i = 0; i < actions.size(); i++) {
            if (elapsed >= stepEnds[i * 3 + 1]) {
                done++;
            }
        }
        return done;
    }

    /** The action the session is at (the feedback screen's first value). */
    public int getFirstValue() {
        return getActionIndex();
    }

    /** The number of actions (the feedback screen's second value). */
    public int getSecondValue() {
        return actions.size();
    }

    /** Each action's length, in seconds. */
    public ArrayList<Integer> getIntervals() {
        ArrayList<Integer> list = new ArrayList<>();
        for (Segment s : actions) {
            list.add(s.duration);
        }
        return list;
    }

    public boolean isRunning() {
        return held;
    }

    /** Holds the session (pause). */
    public void start() {
        held = true;
    }

    /** Lets a held session go on. */
    public void stop() {
        held = false;
    }

    public boolean isPaused() {
        return started;
    }

    /** Starts the clock the first time. */
    public void resume(long now) {
        started = true;
        lastUpdate = now;
    }

    /** Starts the current action again from its get-ready count-down. */
    public void reset() {
        elapsed = step / 3 == 0 ? 0L : stepEnds[step / 3 * 3 - 1];
        findStep();
    }

    /** A stopped session has no time left: it ends at the next tick. */
    public void setStopped(boolean on) {
        stopped = on;
    }

    public WorkoutSession copy() {
        WorkoutSession copy = new WorkoutSession(actions);
        copy.copyFrom(this);
        return copy;
    }

    public void copyFrom(WorkoutSession other) {
        elapsed = other.elapsed;
        lastUpdate = other.lastUpdate;
        started = other.started;
        held = other.held;
        stopped = other.stopped;
        step = other.step;
    }
}
