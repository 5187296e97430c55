package app.util;

import java.util.Arrays;
import java.util.Collections;

/** Puts an array in a random order, in place. */
public class Shuffler {
    public static <T> void shuffle(T[] values) {
        Collections.shuffle(Arrays.asList(values));
    }
}
