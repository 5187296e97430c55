package app.event;

/** Restarts the action on screen (the pause screen's restart): its page is shown again. */
public class RefreshEvent extends NewActionEvent {
}
