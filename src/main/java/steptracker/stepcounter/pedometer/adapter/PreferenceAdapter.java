/*
 * Renders a list of StepSettings rows as a settings screen, choosing each row's layout and binding
 * from the number the item returns from getCount(). createItemHolder maps that number to a layout.
 * The view holder then looks up whichever widgets that layout has and wires click or spinner
 * handlers, and bindItem copies the item's label, value, flag, choices and icons into them.
 * Nothing is changed here in response to the user. Row taps and spinner picks are passed to the
 * single OnItemActionListener with the adapter position and an extra argument that depends on the
 * row type. They are dropped while no listener is set.
 */
package steptracker.stepcounter.pedometer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.model.StepSettings;
import app.config.DensityUtils;

public class PreferenceAdapter extends RecyclerView.Adapter {

    /**
     * Used both to inflate row layouts and to build the spinner adapters in bindItem.
     */
    Context context;
    /**
     * Kept as passed, not copied, so a caller that changes the list must notify the adapter
     * itself.
     */
    List<StepSettings> items;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createItemHolder is the only place holders are made.
        bindItem((PreferenceViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int  i){
        return createItemHolder(viewGroup, i);
    }

    public PreferenceAdapter(Context context, List<StepSettings> items){
        this.context = context;
        this.items = items;
    }

    /**
     * Types 6 and 10 share one layout but bind differently. Type 0 and any unlisted number fall
     * through to item_pref_item. The separator and padding layouts get no binding at all.
     */
    public PreferenceViewHolder createItemHolder(ViewGroup recyclerView, int viewType){
        int layoutResId;
        switch (viewType){

            case 9:{ // drop-down with title
                layoutResId = R.layout.item_pref_drop_down_2;
                break;
            }
            case 6:
            case 10:{ // drop-down
                layoutResId = R.layout.item_pref_drop_down;
                break;
            }
            case 2:{ // switch
                layoutResId = R.layout.item_pref_switch;
                break;
            }
            case 7:{ // separator
                layoutResId = R.layout.item_pref_divider;
                break;
            }
            case 12:{ // version
                layoutResId = R.layout.item_version;
                break;
            }
            case 5:{ // category
                layoutResId = R.layout.item_pref_category_title;
                break;
            }
            case 11:{ // instruction
                layoutResId = R.layout.item_pref_instruction;
                break;
            }
            case 8:{ // padding
                layoutResId = R.layout.item_pref_padding;
                break;
            }
            default:{
                layoutResId = R.layout.item_pref_item;
                break;
            }
        }

        // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
        // params while leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(this.context).inflate(layoutResId, recyclerView, false);
        // The type is stored in the holder so the constructor's click wiring and bindItem can
        // branch on it.
        return new PreferenceViewHolder(view, viewType);
    }

    public void bindItem(PreferenceViewHolder viewHolder, int index){
        StepSettings item = this.items.get(index);
        switch (viewHolder.type){
            case 0:{ // item
                viewHolder.title.setText(item.getLabel());
                break;
            }
            case 2:{ // switch
                viewHolder.title.setText(item.getLabel());
                // Only the checked state is set. The switch itself is not clickable, so it changes
                // only when the item's flag changes and the row is rebound.
                viewHolder.switchButton.setChecked(item.isFlag());
                break;
            }
            case 5:{ // category
                viewHolder.title.setText(item.getLabel());
                break;
            }
            case 6:{ // value with description
                viewHolder.title.setText(item.getLabel());
                viewHolder.value.setText(item.getTitle());
                // findViewById returns null when a layout has no tv_description, hence the check.
                // A null tag hides the view so a recycled row never keeps a previous item's text.
                if(viewHolder.description != null){
                    if(item.getTag() != null){
                        viewHolder.description.setText(item.getTag());
                        viewHolder.description.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.description.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 12:{ // version
                viewHolder.title.setText(item.getLabel());
                break;
            }
            case 9: { // drop-down with title

                viewHolder.title.setText(item.getLabel());

                // A new ArrayAdapter over the item's choices is built on every bind, so getItems()
                // must return a non-null array.
                ArrayAdapter adapter =  new ArrayAdapter<String>(context, R.layout.item_pref_drop_down_2_value, item.getItems());
                adapter.setDropDownViewResource(R.layout.item_pref_drop_down_2_value_drop_down);
                viewHolder.spinner.setAdapter(adapter);
                // Both popup offsets, 20 and 18, go through DensityUtils before use.
                viewHolder.spinner.setDropDownVerticalOffset(DensityUtils.toPixelOffset(20, context));
                viewHolder.spinner.setDropDownHorizontalOffset(DensityUtils.toPixelOffset(18, context));
                // The spinner is moved only when the stored index differs from the one it shows.
                // For example, a stored 2 with 0 showing calls setSelection(2), while a stored 2
                // with 2 showing leaves it alone.
                if(item.getSelected() != viewHolder.spinner.getSelectedItemPosition()){
                    viewHolder.spinner.setSelection(item.getSelected());
                }
                // Same optional-description handling as the value row above.
                if(viewHolder.description != null){
                    if(item.getTag() != null){
                        viewHolder.description.setText(item.getTag());
                        viewHolder.description.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.description.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 10:{ // drop-down
                viewHolder.title.setText(item.getLabel());
                // A non-empty title wins. A null or "" title falls back to the item's selected
                // choice.
                if(item.getTitle() != null && !item.getTitle().equals("")){
                    viewHolder.value.setText(item.getTitle());
                } else {
                    viewHolder.value.setText(item.getSelectedItem());
                }
                // The width is sized to the longest choice, not just the current one, so picking
                // another choice does not resize the box.
                adjustWidth(viewHolder.value, item.getItems());
                if(viewHolder.description != null){
                    if(item.getTag() != null){
                        viewHolder.description.setText(item.getTag());
                        viewHolder.description.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.description.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 11:{ // instruction
                viewHolder.title.setText(item.getLabel());
                viewHolder.value.setText(item.getTitle());
                // Numeric item fields are used here as drawable resource ids: getOffset for the
                // icon, and getMinValue or getMaxValue for the fold icon.
                viewHolder.icon.setImageResource(item.getOffset());
                // isEnabled picks the expanded state. When true, the value text shows with the
                // min-value icon. When false, the value is GONE and the max-value icon shows.
                if(item.isEnabled()){
                    viewHolder.foldIcon.setImageResource(item.getMinValue());
                    viewHolder.value.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.foldIcon.setImageResource(item.getMaxValue());
                    viewHolder.value.setVisibility(View.GONE);
                }
                break;
            }

            // Separator, padding and unknown types have nothing to bind.
            default:{
                break;
            }
        }
    }


    /**
     * Measures every choice with the TextView's own paint so widths match its font. It then adds a
     * fixed extra and enforces a minimum. items must be non-null.
     */
    private void adjustWidth(TextView value, String[] items){
        TextPaint textPaint = value.getPaint();
        float maxWidth = 0;
        for (String str : items){
            float width = textPaint.measureText(str);
            if(width > maxWidth){
                maxWidth = width;
            }
        }
        int extra = DensityUtils.toPixelSize(50, value.getContext());
        int min = DensityUtils.toPixelSize(120, value.getContext());
        // Example with extra 100 and min 240 px: a widest string of 150 gives 250 > 240, so width
        // 250. A widest string of 100 gives 200, so width 240. An empty array leaves maxWidth 0.
        if(maxWidth + extra > min){
            // Only the layout-params width is set, and the cast drops the fractional pixels.
            value.getLayoutParams().width = (int) (maxWidth + extra);

        } else {
            value.getLayoutParams().width = min;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // getCount doubles as the view type, so it must return one of the numbers handled in
        // createItemHolder and bindItem.
        return items.get(position).getCount();
    }


    /**
     * Holds at most one listener, null until setListener is called. Every handler checks it before
     * calling.
     */
    OnItemActionListener listener;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public interface OnItemActionListener{

        /**
         * The extra argument is null, the switch's Boolean state, the spinner's Integer index, or
         * the value TextView, depending on the row type and the tapped view.
         */
        void onItemAction(PreferenceAdapter adapter, int position, Object context);
    }


    /**
     * The holder is its own click and selection listener, so its handlers can reach both its
     * widgets and the outer adapter's listener.
     */
    class PreferenceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, AdapterView.OnItemSelectedListener {
        TextView title;
        TextView value;
        SwitchCompat switchButton;
        Spinner spinner;
        TextView description;
        ImageView icon;
        ImageView foldIcon;

        /**
         * Fixed at construction. RecyclerView only reuses a holder for the same view type.
         */
        int type;



        PreferenceViewHolder(View view, int type){
            super(view);
            this.type = type;

            this.title = (TextView) view.findViewById(R.id.tv_title);
            this.value = (TextView) view.findViewById(R.id.tv_value);
            this.switchButton = (SwitchCompat) view.findViewById(R.id.sc_button);

            // Made non-clickable so taps fall through to the row and reach onClick.
            if(this.switchButton != null){
                this.switchButton.setClickable(false);
            }

            this.spinner = (Spinner) view.findViewById(R.id.sp_value);
            if(this.spinner != null){
                this.spinner.setOnItemSelectedListener(this);
            }

            this.description = (TextView) view.findViewById(R.id.tv_description);

            this.icon = (ImageView) view.findViewById(R.id.iv_icon);
            this.foldIcon = (ImageView) view.findViewById(R.id.iv_fold);

            // Separator, padding and unknown types get no click listener. Type 11 also listens on
            // the value text so onClick can tell which view was tapped.
            switch (type){
                case 0:
                case 2:
                case 5:
                case 6:
                case 9:
                case 10:
                case 12:
                    itemView.setOnClickListener(this);
                    break;
                case 11: {
                    this.value.setOnClickListener(this);
                    itemView.setOnClickListener(this);
                    break;
                }
            }
        }

        @Override
        public void onClick(View v) {

            // With no listener nothing happens, including the type 9 spinner opening.
            if(listener != null){

                // This is the holder's bound view type, which matches the type field for a bound
                // holder.
                switch (this.getItemViewType()){
                    case 9:{
                        if(spinner != null){
                            // A row tap only opens the popup. The pick arrives later through
                            // onItemSelected.
                            spinner.performClick();
                        }
                        break;
                    }
                    case 0:
                    case 5:
                    case 6:
                    case 12: {
                        listener.onItemAction(PreferenceAdapter.this, this.getAdapterPosition(), null);
                        break;
                    }
                    case 2: {
                        // Because the switch is not clickable, this is still the bound flag. The
                        // listener decides the new value.
                        listener.onItemAction(PreferenceAdapter.this, this.getAdapterPosition(),this.switchButton.isChecked());
                        break;
                    }
                    case 11:{
                        // A tap on the row passes null, and a tap on the value text passes that
                        // TextView.
                        if(v == this.itemView){
                           listener.onItemAction(PreferenceAdapter.this, this.getAdapterPosition(),null);
                        } else {
                            listener.onItemAction(PreferenceAdapter.this, this.getAdapterPosition(),this.value);
                        }
                        break;
                    }
                    case 10:{
                        listener.onItemAction(PreferenceAdapter.this, this.getAdapterPosition(),this.value);
                        break;
                    }
                }
            }
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int id, long position) {

            // The third parameter, the index within the spinner's adapter, is boxed to an Integer
            // as the extra.
            if(listener != null)
                listener.onItemAction(PreferenceAdapter.this, this.getAdapterPosition(), id);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

            // Reported with a null extra.
            if(listener != null)
                listener.onItemAction(PreferenceAdapter.this, this.getAdapterPosition(),null);
        }
    }
}
