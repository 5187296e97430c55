package app.countdown;

/** Which page of the exercise player runs the timer now: 1 an action, 2 a rest. */
public class CountdownMode {
    public static final CountdownMode INSTANCE = new CountdownMode();

    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
