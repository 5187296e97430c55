/*
 * Shows a titled list of Notice cards with two buttons and an empty view, and leaves the button
 * wiring and the card contents to subclasses. onCreateView inflates the layout and binds the
 * views. setupList then calls bindActions before buildLevels, so both hooks can use the bound
 * views, and only after that wraps the filled items list in a PlanCardAdapter. A tapped row is
 * selected, its card type is logged unless it is B, and that type's ordinal is posted as an
 * action. openLink instead posts the mode of the first enabled notice, or of the first notice.
 */
package app.fragments;

import app.base.StringDecoder;
import app.lottie.SpacingDecoration;
import app.timeline2.CardType2;
import app.timeline2.Notice;
import app.util.ListUtils;
import app.util.LogUtils;

import adapter.OnItemClickListener;
import adapter.PlanCardAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.R;

public abstract class BaseListFragment extends SingleSelectFragment implements OnItemClickListener {

    protected RecyclerView recycler;

    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView primaryButton;
    protected TextView secondaryButton;

    protected View emptyView;

    /**
     * Fills the view fields; it must run before setupList, since the subclass hooks write to these
     * views.
     */
    private void bindViews(View root) {
        titleView = root.findViewById(R.id.title);
        subtitleView = root.findViewById(R.id.subtitle);
        recycler = root.findViewById(R.id.recycler);
        primaryButton = root.findViewById(R.id.btn_1);
        secondaryButton = root.findViewById(R.id.btn_2);
        emptyView = root.findViewById(R.id.empty_view);
    }

    private void setupList(Context context) {
        // Runs before buildLevels, so a subclass can change button visibility in buildLevels after
        // wiring listeners here.
        bindActions(context);
        buildLevels(items);
        adapter = new PlanCardAdapter(items);
        ((PlanCardAdapter)adapter).setOnItemClickListener(this);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.addItemDecoration(new SpacingDecoration(context,
                0f, 10f,0f,10f));
        // The layout animation plays as the rows are first laid out.
        LayoutAnimationController animation = new LayoutAnimationController(
                AnimationUtils.loadAnimation(context,
                        R.anim.layout_animation_moving));
        recycler.setLayoutAnimation(animation);
    }

    /**
     * Must fill the given list in place; a subclass that returns early leaves it as it was.
     */
    protected abstract void buildLevels(ArrayList<Notice> items);
    abstract void bindActions(Context context);

    @Override
    public int getLayoutId() {
        // Returns 0; onCreateView below inflates the layout directly.
        return 0;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        View v = inflater.inflate(R.layout.fragment_noticeboard,
                container, false);
        bindViews(v);
        setupList(activity);
        return v;
    }

    protected void openLink() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Nothing is posted when detached or when the list is null or empty.
        if (ListUtils.isNullOrEmpty(items)) return;
            Notice level = null;
        // first enabled entry, else the first one
        for (Notice notice: items) {
            if (notice.isEnabled()) {
                level = notice;
                break;
            }
        }
        if (level == null) {
            level = items.get(0);
        }
        // The chosen notice's mode value is posted as it is stored, without going through
        // CardType2.
        postAction(level.getMode());

    }

    @Override
    public void onItemClick(RecyclerView.Adapter holder, int position, Object data) {
        // A negative position is ignored; otherwise position is used directly as an index into
        // items.
        if (position < 0) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        Notice item = items.get(position);
        // The notice's mode code is turned into a CardType2 so it can be logged by name and posted
        // by ordinal.
        CardType2 mode = CardType2.fromCode(item.getMode());
        selectItem(item);
        if (mode != CardType2.B) {
            LogUtils.logFullAlt(activity, StringDecoder.decode("", ""),
                    getScreenName(),
                    mode.name(), null);
        }
        postAction(mode.ordinal());
    }

}
