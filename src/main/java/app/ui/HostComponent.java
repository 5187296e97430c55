package app.ui;

/** A screen that AppSettings keeps a weak reference to. */
public interface HostComponent {
}
