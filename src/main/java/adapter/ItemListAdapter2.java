/*
 * Binds a list of DualValue entries into simple rows, each with the entry's label as the title and
 * its getValue() result as an image resource id. A tap on a row goes to the click listener with
 * this adapter, the row's adapter position and the tapped view. A null list gives an empty list
 * rather than an error.
 */
package adapter;

import app.timeline2.DualValue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.R;

public class ItemListAdapter2 extends RecyclerView.Adapter<ItemListAdapter2.ItemViewHolder>{
    private ArrayList<DualValue> items = null;
    private Context	context = null;
    private OnItemClickListener clickListener;

    public ItemListAdapter2(Context context, ArrayList<DualValue> items) {
        this.context = context;
        this.items = items;
    }

    public void setClickListener( OnItemClickListener clickListener ) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so getItemCount reports zero and no item is bound.
        if ( items == null ) return 0;
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private ImageView iconView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.image_icon);
            itemView.setOnClickListener( this );
        }

        @Override
        public void onClick(View v){
            if ( clickListener != null ) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
                // being updated, so the listener may receive -1.
                clickListener.onItemClick(ItemListAdapter2.this, getAdapterPosition(), v);
            }
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        DualValue item = items.get(position);
        holder.titleView.setText( item.label );
        // The value is used directly as a drawable resource id, so it must name a valid drawable.
        holder.iconView.setImageResource( item.getValue());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the context given to the constructor, not the parent's context.
        View itemView = LayoutInflater.from( context ).inflate( R.layout.item_simple_list, parent, false);
        return new ItemViewHolder( itemView );
    }
}
