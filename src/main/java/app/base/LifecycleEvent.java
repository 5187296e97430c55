package app.base;

/** What a page's listener hears when the daily content download finishes: ENABLED on success. */
public enum LifecycleEvent {
    ENABLED,
    DISABLED
}
