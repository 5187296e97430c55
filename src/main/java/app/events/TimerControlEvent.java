package app.events;

import app.event.NextStepEvent;

/** Ends the action on screen: forward to the next action (or the end), else back; force marks a move the user asked for. */
public class TimerControlEvent extends NextStepEvent {
    public TimerControlEvent() {
    }

    public TimerControlEvent(boolean forward, boolean force) {
        super(forward, force);
    }
}
