package app.exercise.ui;

/** The rest page the exercise screen opens on when it is started at a rest (see readFromIntent). */
public class RestFragment extends CountdownFragment2 {
}
