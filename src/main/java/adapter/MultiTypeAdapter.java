/*
 * Renders ChoiceItem rows of six view types, 23 to 28, each with its own layout from
 * resolveLayoutRes; other types use the fallback layout. bindExtra fills a type's views from the
 * item, and MultiTypeViewHolder adds click or text listeners by type in its constructor. User
 * actions reach the adapter's listener as onItemClick calls whose payload depends on the type:
 * null for types 23 and 27, a Boolean telling the two arrows of type 25 apart, and the edited text
 * for type 26.
 */
package adapter;

import app.util.StepHelper;
import app.util.LocaleUtils;

import app.base.StringDecoder;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.timeline2.ChoiceItem;

import java.util.List;

public class MultiTypeAdapter extends BaseListAdapter<MultiTypeAdapter.MultiTypeViewHolder> {
    public MultiTypeAdapter(Context context, List<ChoiceItem> items) {
        super(context, items);

    }

    @Override
    public void bindExtra(MultiTypeViewHolder holder,
                             ChoiceItem item, int position) {

        // Each case touches only views its own layout is expected to hold; the holder looks up
        // every view for every type, so views missing from a layout are null.
        switch (holder.viewType) {
            case 23:
                holder.titleView.setText(item.getTitle());
                holder.subtitleView.setText(item.getSubtitle());
                break;
            case 24:
                String[] entries = item.getEntries();
                // Exactly six entries fill the six labels in the order shown, which differs from
                // the field order; null or any other count skips all six texts.
                if(entries != null && entries.length == 6) {
                    holder.primaryLabel.setText(entries[0]);
                    holder.tertiaryLabel.setText(entries[1]);
                    holder.detail2.setText(entries[2]);
                    holder.detail3.setText(entries[3]);
                    holder.detail1.setText(entries[4]);
                    holder.secondaryLabel.setText(entries[5]);
                }
                break;
            case 25:
                String[] entriesNav = item.getEntries();
                if(entriesNav != null && entriesNav.length == 6) {
                    holder.primaryLabel.setText(entriesNav[0]);
                    holder.tertiaryLabel.setText(entriesNav[1]);
                    holder.detail2.setText(entriesNav[2]);
                    holder.detail3.setText(entriesNav[3]);
                    holder.detail1.setText(entriesNav[4]);
                    holder.secondaryLabel.setText(entriesNav[5]);
                }
                // isKeepOpen shows both arrows; INVISIBLE when false keeps their space, so the row
                // does not shift.
                if(item.isKeepOpen()) {
                    holder.rightIcon.setVisibility(View.VISIBLE);
                    holder.leftIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.rightIcon.setVisibility(View.INVISIBLE);
                    holder.leftIcon.setVisibility(View.INVISIBLE);
                }
                // getGroupId is used as a drawable resource id here and in type 27.
                holder.statusIcon.setImageResource(item.getGroupId());
                break;
            case 26:
                // setText fires the TextWatcher added for this type, so binding also calls the
                // listener with the item's title through afterTextChanged.
                holder.editor.setText(item.getTitle());
                break;
            case 27:
                holder.titleView.setText(item.getTitle());
                holder.iconA.setImageResource(item.getGroupId());
                holder.iconB.setImageResource(item.getGroupId());
                break;
            case 28:
                String[] goalEntries = item.getEntries();
                // Type 28 needs exactly four entries; index 1 goes to detail2 and index 2 to
                // detail1.
                if(goalEntries != null && goalEntries.length == 4) {
                    String lang = LocaleUtils.getLanguageCode(holder.primaryLabel.getContext());
                    holder.primaryLabel.setText(goalEntries[0]);
                    holder.detail2.setText(goalEntries[1]);
                    holder.detail1.setText(goalEntries[2]);
                    // When the language code equals the decoded constant and the screen is at most
                    // 320 px wide, detail1 drops to 10 sp; otherwise it is set back to 11 sp,
                    // which also undoes the smaller size on a reused holder.
                    if(StringDecoder.decode("IGs=", "MZNexcMt").equals(lang) && holder.primaryLabel.getResources().getDisplayMetrics().widthPixels <= 320) {
                        holder.detail1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    } else {
                        holder.detail1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    }
                    holder.secondaryLabel.setText(goalEntries[3]);
                }
                break;
        }
    }

    @Override
    public MultiTypeViewHolder newViewHolder(View view, int viewType) {
        return new MultiTypeViewHolder(view, viewType);
    }

    @Override
    public int resolveLayoutRes(int viewType, int fallback) {
        switch (viewType) {
            case 23:
                return 2131559020;
            case 24:
                return 2131559021;
            case 25:
                return 2131559018;
            case 26:
                return 2131559017;
            case 27:
                return 2131559019;
            case 28:
                return 2131559025;
            default:
                return fallback;
        }
    }

    class MultiTypeViewHolder extends BaseListAdapter.ViewHolder implements TextWatcher  {
        EditText editor;
        ImageView iconA;
        ImageView iconB;
        ImageView leftIcon;
        ImageView rightIcon;
        TextView detail1;
        TextView detail2;
        TextView detail3;

        /**
         * All optional views are looked up for every type; then only the listeners that type needs
         * are added: a text watcher for 26, a subtitle click for 23, both arrow clicks for 25 and
         * a whole-row click for 27.
         */
        public MultiTypeViewHolder(View root, int viewType) {
            super(root, viewType);
            detail1 = root.findViewById(2131362578);
            detail2 = root.findViewById(2131362574);
            detail3 = root.findViewById(2131364457);
            leftIcon = root.findViewById(2131363332);
            rightIcon = root.findViewById(2131363331);
            iconA = root.findViewById(2131363271);
            iconB = root.findViewById(2131363272);
            editor = root.findViewById(2131362710);

            switch (viewType) {
                case 26:
                    editor.addTextChangedListener(this);
                    break;
                case 23:
                    subtitleView.setOnClickListener(this);
                    break;
                case 24:
                case 25:
                    // Types 24 and 25 both call StepHelper.applyNoOpBold with false on four
                    // labels; only type 25 adds the arrow listeners.
                    StepHelper.applyNoOpBold(primaryLabel, false);
                    StepHelper.applyNoOpBold(detail2, false);
                    StepHelper.applyNoOpBold(detail1, false);
                    StepHelper.applyNoOpBold(secondaryLabel, false);
                    if(viewType == 25) {
                        leftIcon.setOnClickListener(this);
                        rightIcon.setOnClickListener(this);
                    }
                    break;
                case 27:
                    itemView.setOnClickListener(this);
                    break;
            }
        }

        // No-op
        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int before, int after) {}

        //No-op
        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int after) {}

        @Override
        public void afterTextChanged(Editable s) {
            // Reports text changes only for type 26 rows, passing the whole current text as
            // payload; getAdapterPosition returns RecyclerView.NO_POSITION while the holder is not
            // bound to a position.
            if (MultiTypeAdapter.this.listener != null && getItemViewType() == 26)
                MultiTypeAdapter.this.listener.onItemClick(MultiTypeAdapter.this, getAdapterPosition(), s.toString());
        }

        @Override
        public void onClick(View v) {
            // super.onClick runs first for every click, then the switch adds a type-specific
            // callback; types 24, 26 and 28 add nothing here.
            super.onClick(v);
            if (MultiTypeAdapter.this.listener != null) {
                switch (getItemViewType()) {
                    case 23:
                        MultiTypeAdapter.this.listener.onItemClick(MultiTypeAdapter.this, getAdapterPosition(), null);
                        break;
                    case 25:
                        // Triggered from both left and right arrows.
                        // Let activity differentiate which arrow was clicked.
                        MultiTypeAdapter.this.listener.onItemClick(MultiTypeAdapter.this, getAdapterPosition(), v==leftIcon);
                        break;
                    case 27:
                        MultiTypeAdapter.this.listener.onItemClick(MultiTypeAdapter.this, getAdapterPosition(), null);
                        break;
                }
            }
        }
    }
}
