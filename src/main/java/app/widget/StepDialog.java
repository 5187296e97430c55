package app.widget;

/** A step dialog that AppSettings keeps a weak reference to. */
public interface StepDialog {
}
