package app.event;

/** Shows the action's detail page over the current one. */
public class InfoEvent extends FragmentEvent {
}
