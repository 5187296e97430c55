package steptracker.stepcounter.pedometer.view.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A list in sections: each section may start with a header row, followed by its item rows.
 * Subclasses give the section and item counts and bind the rows; {@link StickyHeaderLayoutManager}
 * keeps the header of the section at the top in view.
 */
public abstract class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int TYPE_HEADER = 1000;

    /** For each adapter position: the section, and the item offset in it (-1 for the header). */
    private final ArrayList<int[]> positions = new ArrayList<>();

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getSectionCount();

    public abstract int getItemCountInSection(int sectionIndex);

    public boolean hasHeader(int sectionIndex) {
        return true;
    }

    public boolean hasFooter(int sectionIndex) {
        return false;
    }

    /** The view type of an item row, handed to onCreateItemViewHolder. */
    public int getSectionItemViewType(int sectionIndex, int itemOffset) {
        return 0;
    }

    public abstract HeaderHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderHolder holder, int sectionIndex, int headerType);

    /** adjacentOffset is the row's position in the whole list. */
    public abstract void onBindItemViewHolder(ItemHolder holder, int sectionIndex, int itemOffset, int adjacentOffset);

    /** Re-reads the sections after they changed and redraws the list. */
    public void notifySectionsChanged() {
        positions.clear();
        notifyDataSetChanged();
    }

    private ArrayList<int[]> positions() {
        if (positions.isEmpty()) {
            for (int section = 0; section < getSectionCount(); section++) {
                if (hasHeader(section)) {
                    positions.add(new int[]{section, -1});
                }
                for (int item = 0; item < getItemCountInSection(section); item++) {
                    positions.add(new int[]{section, item});
                }
            }
        }
        return positions;
    }

    public boolean isHeader(int position) {
        return position >= 0 && position < positions().size() && positions().get(position)[1] < 0;
    }

    public int getSectionForPosition(int position) {
        return positions().get(position)[0];
    }

    /** The adapter position of a section's header, or -1 when it has none. */
    public int getHeaderPosition(int sectionIndex) {
        for (int i = 0; i < positions().size(); i++) {
            int[] p = positions().get(i);
            if (p[0] == sectionIndex && p[1] < 0) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return positions().size();
    }

    @Override
    public int getItemViewType(int position) {
        int[] p = positions().get(position);
        return p[1] < 0 ? TYPE_HEADER : getSectionItemViewType(p[0], p[1]);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] p = positions().get(position);
        if (p[1] < 0) {
            onBindHeaderViewHolder((HeaderHolder) holder, p[0], 0);
        } else {
            onBindItemViewHolder((ItemHolder) holder, p[0], p[1], position);
        }
    }
}
