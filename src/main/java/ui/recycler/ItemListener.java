package ui.recycler;

/**
 * What a {@link ClickableAdapter} hands its rows to report user actions; each kind of action
 * extends it.
 */
public interface ItemListener {
}
