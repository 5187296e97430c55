package app.event;

/** Closes the detail page and goes back to the page it covered. */
public class CountdownEvent extends FragmentEvent {
}
