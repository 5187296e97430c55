/*
 * Keeps a list of Notice items with at most one selected and restores that selection from the
 * arguments once the view exists. The stored position goes through CoordFormat.resolveLevel
 * against getItemCount and is treated as 1-based. selectItem clears every flag, sets one and
 * refreshes the adapter.
 */
package app.fragments;

import app.util.CoordFormat;

import app.base.StringDecoder;

import adapter.PlanCardAdapter;

import android.os.Bundle;
import android.view.View;

import app.timeline2.Notice;

import java.util.ArrayList;

public abstract class SingleSelectFragment extends ReceiverFragment {

    protected ArrayList<Notice> items = new ArrayList<>();
    protected PlanCardAdapter adapter;

    abstract int getItemCount();

    protected void restoreSelection() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            int selectedPos = CoordFormat.resolveLevel(bundle.getInt(StringDecoder.decode("",""), 0), getItemCount(), true);
            // The position is 1-based: 1 selects items.get(0), while 0 or anything past the list
            // size selects nothing.
            if (selectedPos > 0 && selectedPos <= items.size()) {
                selectItem(items.get(selectedPos - 1));
            }
        }
    }

    protected void selectItem(Notice item) {
        for (Notice activity : items) {
            activity.setSelected(false);
        }
        item.setSelected(true);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        restoreSelection();
    }
}
