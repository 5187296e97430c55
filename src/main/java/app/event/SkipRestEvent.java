package app.event;

/** Opens the action's detail page; autoStart resumes the action when the page closes. */
public class SkipRestEvent extends FragmentEvent {
    public final boolean autoStart;

    public SkipRestEvent() {
        this(false);
    }

    public SkipRestEvent(boolean autoStart) {
        this.autoStart = autoStart;
    }
}
