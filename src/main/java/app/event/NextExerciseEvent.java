package app.event;

/** Leaves the rest countdown for the next action. */
public class NextExerciseEvent extends FragmentEvent {
}
