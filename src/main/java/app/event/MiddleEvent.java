package app.event;

/** Ends the action and shows the ready countdown of the next one. */
public class MiddleEvent extends FragmentEvent {
}
