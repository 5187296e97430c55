package app.util;

/**
 * The same class as {@link AppSettings} under another name: its members and its state stand
 * in AppSettings, and the callers that name StepUtils reach them through this subclass.
 */
public class StepUtils extends AppSettings {
}
