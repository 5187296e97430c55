package app.events;

import app.event.StepChangeEvent;

/** Moves from the action on screen to the next one. */
public class ActionChangeEvent extends StepChangeEvent {
}
