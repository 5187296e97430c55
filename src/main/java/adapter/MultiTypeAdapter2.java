/*
 * Shows a list of ListItem records in several card layouts, using each item's getSpanCount value
 * as its view type. onCreateViewHolder picks the layout for that type. The holder looks up every
 * child view that any of the layouts might contain, and views missing from a layout stay null.
 * onBindViewHolder then fills only the views that the holder's type is expected to have. Taps go
 * to one OnItemClickListener: cup taps pass the cup index, the whole row and the action text pass
 * a fixed string from StringDecoder, and any other wired view passes its view id.
 */
package adapter;

import app.base.StringDecoder;
import app.config.DensityUtils;
import app.timeline2.ListItem;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chart.data.CombinedData;

import chart.LineChartView;

import java.util.List;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.water.WaterTitleView;
import steptracker.stepcounter.pedometer.widgets.HealthBMILayout;
import steptracker.stepcounter.pedometer.widgets.WaterCupLayout;

public class MultiTypeAdapter2 extends RecyclerView.Adapter<MultiTypeAdapter2.MultiViewHolder> {

    private List<ListItem> items;
    /**
     * Package-private so that the inner holder can read it at click time; it stays null until
     * setClickListener is called.
     */
    OnItemClickListener	clickListener;

    class MultiViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, WaterCupLayout.OnCupClickListener {
        TextView	titleView;			// 左边上方标题
        TextView	subValueView;		// 右边子项目
        TextView	valueView;			// 右边主项目（数值）
        WaterTitleView waterTitleView;	// 水标题视图（数值）
        TextView	tagView;			// 中间项目
        ImageView	iconView;			// 左边图标
        ImageView	actionIconView;		// 右边图标
        TextView 	actionView;			// 右边文字按钮
        TextView	firstValueView;		// 第一个数值
        TextView	secondValueView;	// 第二个数值

        TextView 	extraView;			// 预留扩展控件
        TextView	captionView;		// 底下备注信息
        LineChartView chartView;			// 折线图
        WaterCupLayout   waterCupView;		// 水杯视图
        HealthBMILayout bmiView;			// BMI视图
        TextView    bmiHintView;        // BMI提示信息
        TextView    editActionView;     // 右边编辑按钮
        int			viewType;

        /**
         * The type is kept on the holder because onBindViewHolder branches on holder.viewType
         * rather than asking the item again.
         */
        public MultiViewHolder(View itemView, int type) {
            super( itemView );
            viewType = type;
            titleView = itemView.findViewById( R.id.title);
            valueView = itemView.findViewById( R.id.value );
            // Only layouts whose value view is a WaterTitleView get a waterTitleView; type 0
            // binding depends on it.
            if ( valueView instanceof WaterTitleView )
                waterTitleView = (WaterTitleView)valueView;
            tagView = itemView.findViewById( R.id.text_tag );
            actionView = itemView.findViewById( R.id.text_action );
            firstValueView = itemView.findViewById( R.id.upfront_value);
            secondValueView = itemView.findViewById( R.id.second_value);

            chartView = itemView.findViewById( R.id.chart );
            iconView = itemView.findViewById(R.id.image_badge);
            actionIconView = itemView.findViewById(R.id.image_action_icon);
            extraView = itemView.findViewById(R.id.text_extra);
            subValueView = itemView.findViewById(R.id.sub_value);
            captionView = itemView.findViewById( R.id.text_caption);

            // For the water and BMI cards the root view is itself the custom layout, so it is cast
            // instead of being looked up by id.
            if ( itemView instanceof WaterCupLayout) {
                waterCupView = (WaterCupLayout) itemView;
                waterCupView.setmListener( this );
            } else if ( itemView instanceof HealthBMILayout ) {
                bmiView = (HealthBMILayout) itemView;
            }

            bmiHintView = itemView.findViewById(R.id.detail_text);
            if ( actionView != null )
                actionView.setOnClickListener( this );
            if ( actionIconView != null )
                actionIconView.setOnClickListener( this );
            if ( extraView != null )
                extraView.setOnClickListener( this );
            if ( subValueView != null )
                subValueView.setOnClickListener( this );
            // Only type 4 cards can be tapped as a whole; for other types only the wired child
            // views respond.
            if ( type == 4 )
                itemView.setOnClickListener( this );

            editActionView = itemView.findViewById( R.id.text_action_edit);
            if ( editActionView != null ) {
                editActionView.setOnClickListener(this);
            }
        }

        @Override
        public void onCupClick(int pos) {
            if ( clickListener != null ) {
                // Cup taps reach the listener only for type 0 holders, and the cup index is passed
                // as the value.
                if (  getItemViewType() == 0 ) {
                    clickListener.onItemClick( MultiTypeAdapter2.this, getAdapterPosition(), pos );
                }
            }
        }

        @Override
        public void onClick(View v){
            if ( clickListener != null ) {
                int id = v.getId();
                // The whole-row check comes first, so a tap on the root is never treated as a
                // child view tap.
                if ( v == itemView ) {
                    clickListener.onItemClick(MultiTypeAdapter2.this, getAdapterPosition(),
                            StringDecoder.decode("", ""));
                } else if ( id == R.id.text_action) {
                    clickListener.onItemClick(MultiTypeAdapter2.this, getAdapterPosition(),
                            StringDecoder.decode("", ""));
                } else {
                    // Passing the view id lets the listener tell apart the action icon, the extra
                    // text, the sub value and the edit button.
                    clickListener.onItemClick(MultiTypeAdapter2.this, getAdapterPosition(), id);
                }
            }
        }
    }

    public MultiTypeAdapter2(Context context, List<ListItem> items) {
        this.items = items;
    }

    public void setClickListener( OnItemClickListener clickListener ) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The span count doubles as the view type, so it must be one of the values
        // onCreateViewHolder and onBindViewHolder handle.
        return items.get(position).getSpanCount();
    }

    @Override
    public void onBindViewHolder(MultiViewHolder holder, int position) {
        ListItem item = items.get(position);
        int type = holder.viewType;
        if ( type == 0 ) {
            holder.itemView.setVisibility( View.VISIBLE);
            // The payload is cast to String, so for type 0 items it must be a String or null.
            holder.waterCupView.setCupCount(item.getPosition(), item.getOptions(),
                    (String) item.getPayload());
            holder.waterTitleView.bindTitle(holder.itemView.getContext(),
                    item.getRating(), item.isEnabled());
            holder.tagView.setText(item.getTag());
        } else if ( type == 1 ) {
            // Type 1 needs at least two options, and if its payload is an Object[] that array
            // needs three entries: chart data, a background resource Integer and a Boolean "small"
            // flag.
            CharSequence[] values = item.getOptions();
            holder.firstValueView.setText(values[0]);
            holder.secondValueView.setText(values[1]);
            Object data = item.getPayload();
            if (data instanceof Object[]) {
                Object[] datas = (Object[]) data;
                Object chart_data = datas[0];
                if (chart_data instanceof CombinedData) {
                    holder.chartView.setData((CombinedData) chart_data);
                    holder.chartView.setVisibleXRange( 30 );
                }
                Object res = datas[1];
                if (res instanceof Integer) {
                    holder.secondValueView.setBackgroundResource((Integer) res);
                }
                Object size = datas[2];
                if ( size instanceof Boolean) {
                    Boolean isSmall = (Boolean)size;
                    // The small flag gives 20 sp text with 4 dp of padding above and below;
                    // otherwise the text is 26 sp with no vertical padding.
                    holder.firstValueView.setTextSize( isSmall? 20: 26);
                    holder.firstValueView.setPadding( 0, isSmall ? DensityUtils.dpToPx(4) : 0,
                            0, isSmall?DensityUtils.dpToPx(4): 0);
                }
            }
        } else if (  type == 2 ) {
            // The subtitle replaces the title only when it is non-empty; otherwise the layout's
            // own title stays.
            if (!TextUtils.isEmpty(item.getSubtitle())) {
                holder.titleView.setText(item.getSubtitle());
            }
            Object saved = item.getPayload();
            // A Boolean payload of true hides the BMI hint; any other payload leaves both the hint
            // and the weight flag unchanged.
            if ( saved instanceof Boolean ) {
                Boolean hasUserWeight = (Boolean)saved;
                holder.bmiView.setUserNoSetWeight( hasUserWeight );
                holder.bmiHintView.setVisibility( hasUserWeight? View.GONE: View.VISIBLE);
            }
            holder.bmiView.setBmiValue( item.getWeight() );
            holder.valueView.setText( item.getLabel() );
        } else if (  type == 3 ) {
            holder.captionView.setText(item.getCaption());
        } else if ( type == 4 ){
            holder.titleView.setText( item.getSubtitle() );
            holder.captionView.setText( item.getCaption() );
            holder.iconView.setImageResource( item.getBadge());
        }
    }

    @Override
    public MultiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from( parent.getContext());
        // The water layout is the default, so type 0, type 5 and any unknown type all use it.
        int itemLayout = R.layout.item_water_overview;
        if ( viewType == 1 )
            itemLayout = R.layout.item_graph_overview;
        else if ( viewType == 2 )
            itemLayout = R.layout.item_profile_info;
        else if ( viewType == 3 )
            itemLayout = R.layout.item_hero_notice;
        else if ( viewType == 4 )
            itemLayout = R.layout.item_planet_state;
        else if ( viewType == 6 )
            itemLayout = R.layout.item_message_box_2;
        View itemView = inflater.inflate( itemLayout, parent, false);
        return new MultiViewHolder( itemView, viewType );
    }
}
