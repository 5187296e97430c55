package app.finish;

/** A screen that tells, when it finishes, whether its finish is announced (and counted). */
public interface FinishBroadcaster {
    boolean shouldBroadcastOnFinish();
}
