package unnamed;

/**
 * Asks for, and answers, the unlock of a locked workout on the event bus. The request carries
 * isUnlocked false; whoever grants the unlock posts one carrying true.
 */
public class UnlockWorkoutEvent {
    public final boolean isUnlocked;

    public UnlockWorkoutEvent() {
        this(false);
    }

    public UnlockWorkoutEvent(boolean isUnlocked) {
        this.isUnlocked = isUnlocked;
    }
}
