package app.event;

/**
 * Ends the current action: forward moves to the next one (or finishes the workout after the last),
 * otherwise back to the previous one; force marks a move the user asked for.
 */
public class NextStepEvent extends FragmentEvent {
    public final boolean forward;
    public final boolean force;

    public NextStepEvent() {
        this(true, false);
    }

    public NextStepEvent(boolean forward, boolean force) {
        this.forward = forward;
        this.force = force;
    }
}
