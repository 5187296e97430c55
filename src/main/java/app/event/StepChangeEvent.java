package app.event;

/** Moves from the action on screen to the next or the previous one. */
public class StepChangeEvent extends FragmentEvent {
    public static final int NEXT = 0;
    public static final int PREVIOUS = 1;

    public final int type;

    public StepChangeEvent() {
        this(NEXT);
    }

    public StepChangeEvent(int type) {
        this.type = type;
    }
}
