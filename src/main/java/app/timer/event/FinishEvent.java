package app.timer.event;

import app.event.StartActionEvent;

/** The ready countdown is over: the exercise screen starts the action. */
public class FinishEvent extends StartActionEvent {
}
