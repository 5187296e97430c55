package utils;

import android.content.Context;

import app.context.AppContextProvider;

/**
 * How hard the user found the last finished workout, as rated on the result screen: 1 easy,
 * 2 just right, 3 hard. Kept with the workout's saved state.
 */
public class DifficultyStore {
    private static final String FILE_NAME = "workout_state";
    private static final String KEY_DIFFICULTY = "key_workout_difficulty";
    private static DifficultyStore instance;

    public static synchronized DifficultyStore getInstance() {
        if (instance == null) {
            instance = new DifficultyStore();
        }
        return instance;
    }

    public void saveDifficulty(int difficulty) {
        Context context = AppContextProvider.getContext();
        if (context != null) {
            context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
                    .putInt(KEY_DIFFICULTY, difficulty).apply();
        }
    }
}
