package app.event;

/** Leaves the ready countdown for the first action. */
public class StartActionEvent extends FragmentEvent {
}
