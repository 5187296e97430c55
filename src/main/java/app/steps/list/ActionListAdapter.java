/*
 * Shows each action of a workout as a row holding a title, an amount line and an animated player
 * view. Every holder made by onCreateViewHolder is recorded in holders, and its constructor
 * records its player in playViews, so pauseAll, resumeAll and releaseAll reach every player
 * created so far, not only the visible rows. Binding reads the row's ActionListVo from the
 * workout's data list and uses its actionId to look up both an ActionCache for the texts and
 * ActionFrames for the player. releaseAll empties both lists, and holders created afterwards are
 * recorded again.
 */
package app.steps.list;

import app.base.StringDecoder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peppa.widget.ActionPlayView;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.WorkoutVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import app.player.image.BasePlayer;
import app.player.image.ImagePlayer;
import app.player.image.LottieActionPlayer;
import config.DeviceType;
import app.action.ActionCache;
import app.countdown.SafeClickListener;
import steptracker.stepcounter.pedometer.R;

public class ActionListAdapter extends RecyclerView.Adapter<ActionListAdapter.ActionViewHolder> {

    private WorkoutVo workout;
    /**
     * Grows by one per created holder, in creation order; releaseAll is what empties it.
     */
    public ArrayList<ActionViewHolder> holders = new ArrayList<>();
    /**
     * Filled by the ActionViewHolder constructor with one player per holder, so it stays parallel
     * to holders.
     */
    private ArrayList<ActionPlayView> playViews = new ArrayList<>();

    public ActionListAdapter(WorkoutVo workout) {
        this.workout = workout;
        // Ids are the positions (see getItemId), so with stable ids a row keeps its identity by
        // slot, not by action.
        setHasStableIds(true);
    }

    /**
     * Removes every child of the view's parent, not only this view; any exception is printed and
     * swallowed so release continues.
     */
    private void detachView(View view) {
        try {
            if (view == null) {
                return;
            }
            if (view.getParent() == null) {
                return;
            }
            ((ViewGroup) view.getParent()).removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_action, parent, false);
        ActionViewHolder holder = new ActionViewHolder(view);
        holders.add(holder);
        return holder;
    }

    /**
     * Calls c() on each recorded player, skipping null entries.
     */
    public void pauseAll() {
        if (playViews != null) {
            for (ActionPlayView v : playViews) {
                if (v != null) {
                    v.c();
                }
            }
        }
    }

    /**
     * Order matters: players get a() before playViews is cleared, then each item view is detached
     * and holders is cleared.
     */
    public void releaseAll() {
        if (playViews != null) {
            for (ActionPlayView v : playViews) {
                if (v != null) {
                    v.a();
                }
            }
            playViews.clear();
        }

        if (holders != null) {
            for (ActionViewHolder holder : holders) {
                detachView(holder.itemView);
            }
            holders.clear();
        }
    }

    public void resumeAll() {
        if (playViews != null) {
            for (ActionPlayView v : playViews) {
                if (v != null) {
                    v.e();
                }
            }
        }
    }

    /**
     * A null workout is accepted; getItemCount then reports zero rows, and notifyDataSetChanged
     * rebinds everything.
     */
    public void setWorkout(@Nullable WorkoutVo workout) {
        this.workout = workout;
        notifyDataSetChanged();
    }

    private OnItemClickListener listener;

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        if (workout == null) {
            return 0;
        }
        List<ActionListVo> data = workout.getDataList();
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("")
    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        Map<Integer, ActionFrames> map = workout.getActionFramesMap();
        Map<Integer, ActionCache> mvoMap = workout.getExerciseVoMap();

        ActionListVo actionListVo = workout.getDataList().get(position);
        // Returning here sets no view, so a recycled holder keeps the texts and player state of
        // whatever it showed before.
        if (actionListVo == null || map == null) {
            return;
        }

        ActionCache cache = mvoMap.get(actionListVo.actionId);
        if (cache != null) {
            String title = cache.name;
            holder.title.setText(title + "");

            String subText;
            // Without a unit, isTimeBased picks the layout: time-based puts a decoded text after
            // the value, otherwise a decoded text goes before it.
            if (actionListVo.unit == null) {
                boolean isSecondTime = cache.isTimeBased();
                subText = isSecondTime
                        ? actionListVo.time + StringDecoder.decode("", "")
                        : StringDecoder.decode("", "") + actionListVo.time;
            } else {
                // With a unit, the same two layouts are chosen by comparing the unit to a decoded
                // string.
                boolean isRepUnit = TextUtils.equals(StringDecoder.decode("", ""), actionListVo.unit);
                subText = isRepUnit
                        ? actionListVo.time + StringDecoder.decode("", "")
                        : StringDecoder.decode("", "") + actionListVo.time;
            }
            holder.detail.setText(subText);
        } else {
            // Clearing both texts keeps a recycled row from showing the previous action's name.
            holder.title.setText("");
            holder.detail.setText("");
        }

        // Frames found for the action go to d(); otherwise the player gets c().
        ActionFrames actionFrames = map.get(actionListVo.actionId);
        if (actionFrames != null) {
            holder.player.d(actionFrames);
        } else {
            holder.player.c();
        }
    }

    /**
     * Non-static so the constructor can add to playViews and the click handler can read listener.
     */
    class ActionViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView detail;
        ActionPlayView player;

        public ActionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_action_title);
            detail = itemView.findViewById(R.id.tv_action_detail);
            player = itemView.findViewById(R.id.player);

            BasePlayer basePlayer;
            if (DeviceType.isLottieSupported()) {
                basePlayer = new LottieActionPlayer(itemView.getContext());
            } else {
                basePlayer = new ImagePlayer(itemView.getContext());
            }
            player.setPlayer(basePlayer);

            playViews.add(player);

            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // The listener is read at click time, so setListener after holders exist still
                    // works; a negative adapter position means the holder has no current position,
                    // and the click is dropped.
                    if (listener != null && getAdapterPosition() >= 0) {
                        listener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
