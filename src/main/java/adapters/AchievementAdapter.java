/*
 * Binds each MenuItemModel to one achievement row and uses the item's id as its view type,
 * although every row inflates the same layout. Blank texts and a zero icon hide their views.
 * Header rows, with ids 0 and 6, show a progress bar when their scale is 0 or more. Level rows,
 * with id 7, dim while not enabled. A level row flagged visible plays a scale-up animation on its
 * icon once and clears that flag. The adapter counts the running animations, and isLoading is true
 * until they have all ended. Clicks are handled by the DebouncedViewHolder base with the listener
 * set through setItemClickListener.
 */
package adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import app.model.MenuItemModel;
import steptracker.stepcounter.pedometer.R;
import ui.recycler.ClickableAdapter;
import ui.recycler.DebouncedViewHolder;
import ui.recycler.OnItemClickListener;

/**
 * Rows of the achievement screens, one row per {@link MenuItemModel}: its icon, title, subtitle
 * and summary, and for the headers (item ids 0 and 6) the progress toward the next level. A level
 * row (item id 7) is dimmed while locked; a level just unlocked (visible) pops in once, and the
 * adapter reports itself loading until that animation is over.
 */
public class AchievementAdapter extends ClickableAdapter<AchievementAdapter.Holder, OnItemClickListener> {
    private final Context context;
    private final List<MenuItemModel> items;
    /**
     * Counts the pop-in animations that have started but not ended, and isLoading reports whether
     * this is above 0.
     */
    private int runningAnimations = 0;

    public AchievementAdapter(Context context, List<MenuItemModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        setListener(listener);
    }

    public boolean isLoading() {
        return runningAnimations > 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item id doubles as the view type, so rows of different ids are not recycled into
        // each other even though they share one layout.
        return items.get(position).getItemId();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_achievement, parent, false);
        return new Holder(view, this);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MenuItemModel item = items.get(position);
        if (item.getIconRes() != 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(item.getIconRes());
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        setText(holder.title, item.getTitle());
        setText(holder.subtitle, item.getSubtitle());
        setText(holder.summary, item.getSummary());

        int itemId = item.getItemId();
        boolean header = itemId == 0 || itemId == 6;
        // A negative scale means no progress, and the bar is hidden for it.
        if (header && item.getScale() >= 0) {
            holder.progress.setVisibility(View.VISIBLE);
            // The scale is taken as a fraction of 1. For example 0.457 × 100 rounds to 46 on the
            // bar.
            holder.progress.setProgress(Math.round(item.getScale() * 100));
        } else {
            holder.progress.setVisibility(View.GONE);
        }

        // A locked level row drops to 0.3 alpha. Other rows are reset to full alpha, because a
        // reused holder may have been dimmed before.
        holder.icon.setAlpha(itemId == 7 && !item.isEnabled() ? 0.3f : 1f);
        if (itemId == 7 && item.isVisible()) {
            // The flag is cleared before the animation starts, so binding the row again does not
            // replay the pop-in.
            item.setVisible(false);
            popIn(holder.icon);
        }
    }

    private void popIn(View icon) {
        runningAnimations++;
        icon.setScaleX(0f);
        icon.setScaleY(0f);
        icon.animate().scaleX(1f).scaleY(1f).setDuration(600).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // ViewPropertyAnimator keeps its listener for later animations on the same view,
                // so the listener is detached to stop any later animation from running this
                // decrement again.
                icon.animate().setListener(null);
                // The count is held at 0 or above even if more ends than starts arrive.
                runningAnimations = Math.max(0, runningAnimations - 1);
            }
        }).start();
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // Null or empty text hides the view, so the row closes up around the texts that are
        // missing.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public static class Holder extends DebouncedViewHolder<Holder> {
        final ImageView icon;
        final TextView title;
        final TextView subtitle;
        final TextView summary;
        final ProgressBar progress;

        Holder(View itemView, AchievementAdapter adapter) {
            super(itemView, adapter);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
            subtitle = itemView.findViewById(R.id.tv_subtitle);
            summary = itemView.findViewById(R.id.tv_summary);
            progress = itemView.findViewById(R.id.pb_progress);
            // Row clicks go to the holder itself, whose click handling comes from
            // DebouncedViewHolder.
            itemView.setOnClickListener(this);
        }
    }
}
