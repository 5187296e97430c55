package app.event;

/**
 * Ends the workout early: type 1 counts the current action and finishes, type 2 counts it and
 * exits, any other type exits without counting it.
 */
public class QuitChallengeEvent {
    public final int type;

    public QuitChallengeEvent(int type) {
        this.type = type;
    }
}
