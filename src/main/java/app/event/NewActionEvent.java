package app.event;

/** Shows the current action's page again. */
public class NewActionEvent extends FragmentEvent {
}
