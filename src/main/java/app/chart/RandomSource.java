package app.chart;

import java.util.concurrent.ThreadLocalRandom;

/** The random numbers the app draws (texts to show, sample values). */
public class RandomSource {

    private static final RandomSource INSTANCE = new RandomSource();

    public static RandomSource getInstance() {
        return INSTANCE;
    }

    /** 0 (inclusive) to bound (exclusive). */
    public int nextInt(int bound) {
        return ThreadLocalRandom.current().nextInt(bound);
    }

    /** origin (inclusive) to bound (exclusive). */
    public int nextInt(int origin, int bound) {
        return ThreadLocalRandom.current().nextInt(origin, bound);
    }

    public boolean nextBoolean() {
        return ThreadLocalRandom.current().nextBoolean();
    }

    /** origin (inclusive) to bound (exclusive). */
    public double nextDouble(double origin, double bound) {
        return ThreadLocalRandom.current().nextDouble(origin, bound);
    }
}
