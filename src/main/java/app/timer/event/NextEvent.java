package app.timer.event;

import app.event.NextStepEvent;

/** Ends the action on screen and moves to the next one. */
public class NextEvent extends NextStepEvent {
}
