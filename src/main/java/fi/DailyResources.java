package fi;

import java.util.HashMap;
import java.util.Map;

/** The daily-workout texts and images read from the downloaded resources, kept until a reload. */
public class DailyResources {
    public static final DailyResources INSTANCE = new DailyResources();

    private final Map<String, Object> loaded = new HashMap<>();

    /** Forgets what was read, so the next use reads the resources again. */
    public synchronized void reset() {
        loaded.clear();
    }
}
