/*
 * Shows an overview list: a header for the current level followed by four category rows, and opens
 * the category screen for the row that is tapped. buildItems refills the list held by the adapter
 * and the divider decoration, and stores a category key of 0 to 4 in each item's spanCount.
 * onItemClick passes that key to AchievementContainerActivity. A local broadcast of the filtered
 * action rebuilds the list and launches GetAchievementActivity with source -1.
 */
package achievements;

import app.lottie.GroupedDividerDecoration;

import app.model.MenuItemModel;

import app.signal.LevelIconSet;

import app.device.DeviceUtils;

import core.SessionHolder;

import app.broadcast.LocalBroadcaster;

import app.widget.WeakActionReceiver;

import app.ui.base.SimpleResultFragment;

import ui.recycler.OnItemClickListener;

import app.base.StringDecoder;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import adapters.AchievementAdapter;

import java.util.ArrayList;
import java.util.List;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.external.achievement.activity.AchievementContainerActivity;
import steptracker.stepcounter.pedometer.external.achievement.activity.GetAchievementActivity;
import steptracker.stepcounter.pedometer.widgets.CatchLinearLayoutManager;

public class AchievementSummaryFragment extends SimpleResultFragment implements WeakActionReceiver.ActionListener, OnItemClickListener {

    /**
     * Shared with the adapter and the divider decoration, and rebuilt in place, so changes must be
     * followed by notifyDataSetChanged.
     */
    List<MenuItemModel> achievements;

    AchievementAdapter adapter;
    WeakActionReceiver<AchievementSummaryFragment> broadcastReceiver;

    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        View mainView = inflater.inflate(R.layout.alg, container, false);

        bindViews(mainView);
        setupRecycler(context);

        // Unregistered in onDestroyView, which also nulls the field so that repeated calls do
        // nothing.
        broadcastReceiver = new WeakActionReceiver<>(this);
        IntentFilter serviceFilter = new IntentFilter();
        serviceFilter.addAction(StringDecoder.decode("", ""));
        LocalBroadcaster localBroadcaster = LocalBroadcaster.getInstance(context);
        localBroadcaster.registerReceiver(broadcastReceiver, serviceFilter);

        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (broadcastReceiver != null) {
            LocalBroadcaster.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> holder, int position, Object param) {
        if (position < 0) return;
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // buildItems sets spanCount to 0 for the header and 1 to 4 for the category rows, and each
        // of these launches that category. For example, tapping the mileage row launches category
        // 2. Any other value is ignored.
        int spanCount = achievements.get(position).getSpanCount();
        if (spanCount == 0 || spanCount == 1 || spanCount == 2 || spanCount == 3 || spanCount == 4)
            AchievementContainerActivity.launchCategory(activity, spanCount);
    }

    @Override
    public int getResultCode() {
        return 2131886158;
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        // Rebuilds only when the list and adapter exist. The activity is then launched only while
        // the fragment is still added.
        if (StringDecoder.decode("", "").equals(action) && achievements != null && adapter != null) {
            buildItems(achievements);
            adapter.notifyDataSetChanged();

            if (isAdded()) GetAchievementActivity.launchFromSource(context, -1);
        }
    }

    void bindViews(View mainView) {
        recyclerView = mainView.findViewById(R.id.recycler);
    }

    /**
     * Loads the icon set on each call. If the activity or the set is missing, it returns before
     * clearing, so the previous items remain. Otherwise it builds a header (id 0) and four rows
     * (ids 1 to 4), and each item's spanCount and priority equal its id.
     */
    void buildItems(List<MenuItemModel> items) {
        Context context = getActivity();
        if (context == null) return;
        LevelIconSet stepSettings = LevelIconSet.getIconSet(context, 0);
        if (stepSettings == null) return;

        items.clear();
        MenuItemModel header = new MenuItemModel();
        header.setSpanCount(0);
        header.setItemId(0);
        header.setTitle(context.getString(R.string.overview));

        // The header subtitle is set only when isLast is true; otherwise it is left unset.
        if (stepSettings.isLast()) {
            if (!SessionHolder.getSession().isReady(context))
                header.setSubtitle(context.getString(R.string.sys_connect_notready));
            else
                header.setSubtitle(context.getString(R.string.sys_connect_ready));
        }

        int currentLevel = stepSettings.getCurrentLevel();
        header.setSummary(stepSettings.getDetail(context, currentLevel));
        header.setIconRes(stepSettings.getIconRes(currentLevel, true));
        header.setScale(stepSettings.getValueAt(currentLevel));
        header.setPriority(0);

        items.add(header);

        MenuItemModel step = new MenuItemModel();
        step.setSpanCount(1);
        step.setItemId(1);
        step.setTitle(context.getString(R.string.gps_land_usage_steps));
        step.setPriority(1);
        items.add(step);
        MenuItemModel mileage = new MenuItemModel();
        mileage.setSpanCount(2);
        mileage.setItemId(2);
        mileage.setTitle(context.getString(R.string.mileage));
        mileage.setPriority(2);
        items.add(mileage);
        MenuItemModel duration = new MenuItemModel();
        duration.setSpanCount(3);
        duration.setItemId(3);
        duration.setTitle(context.getString(R.string.duration));
        duration.setPriority(3);
        items.add(duration);
        MenuItemModel burn = new MenuItemModel();
        burn.setSpanCount(4);
        burn.setItemId(4);
        // The calorie row's second string depends on the session's isEnabled check. Both strings
        // are then combined with the decoded format string under the device locale.
        int subtitleText = R.string.unit_interval_outdoor;
        if (!SessionHolder.getSession().isEnabled(context, ""))
            subtitleText = R.string.upgrade_for_pro;
        burn.setTitle(String.format(DeviceUtils.getLocale(context), StringDecoder.decode("", ""), context.getString(R.string.calories),
                context.getString(subtitleText)));
        burn.setPriority(4);
        items.add(burn);
    }

    /**
     * The list is filled before the adapter and decoration are created, so both receive the
     * populated instance. The layout is vertical and not reversed.
     */
    void setupRecycler(Context context) {
        achievements = new ArrayList<>();
        buildItems(achievements);

        adapter = new AchievementAdapter(context, achievements);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);

        CatchLinearLayoutManager layoutManager = new CatchLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        GroupedDividerDecoration dividerDecoration = new GroupedDividerDecoration(context, achievements, 0, 6f, 16f);
        recyclerView.addItemDecoration(dividerDecoration);
    }
}
