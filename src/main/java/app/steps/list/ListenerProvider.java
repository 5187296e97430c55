/*
 * Lets nested adapters fetch the entry and card click listeners at click time.
 */
package app.steps.list;

interface ListenerProvider {
    public SectionAdapter.OnEntryClickListener getEntryListener();
    public SectionAdapter.OnRecordClickListener getCardListener();
}
