package app.event;

/** Closes the exercise screen (the user quit from ExitActivity). */
public class QuitExerciseEvent {
}
