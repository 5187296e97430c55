package app.timer.event;

import app.event.NextStepEvent;

/** Goes back to the previous action. */
public class PreviousEvent extends NextStepEvent {
    public PreviousEvent() {
        super(false, false);
    }
}
