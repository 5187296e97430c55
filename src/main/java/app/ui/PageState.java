package app.ui;

/** A page whose state AppSettings keeps a weak reference to. */
public interface PageState {
}
