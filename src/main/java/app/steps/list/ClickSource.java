/*
 * Lets a view holder fetch its adapter's current position-click listener.
 */
package app.steps.list;

interface ClickSource {
    public EntryAdapter.OnEntryPositionListener getClickListener();

}
