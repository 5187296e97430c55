/*
 * Lets the user reorder the workout groups of one daily category by dragging, and stores that
 * order as a comma-separated string of group ordinals. onCreate reads the category id, then
 * setupRecycler loads the groups in their saved order into the groups list and gives that same
 * list to a drag-enabled RecyclerView. Leaving by back or by the up arrow runs saveOrderConfig,
 * which writes the current list order under a key built from the category id and
 * ActivityLauncher.getPrinciple. It then sends a local broadcast that DailyCategoryListActivity
 * listens for to rebuild its list. onDestroy releases the drag manager and the wrapped adapter.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.DragAdapter;
import utils.ActivityLauncher;

import workout.GroupUtils;
import data.WorkoutGroup;

import java.util.ArrayList;
import java.util.List;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import pedometer.steptracker.calorieburner.stepcounter.R;

import app.broadcast.LocalBroadcaster;

import app.config.DensityUtils;
import app.lottie.SpacingItemDecoration;

import steptracker.stepcounter.pedometer.BaseActivity;

/**
 * 调整daily模块的锻炼分类位置，拖动位置调整、保存、
 */
public class DailyAdjustOrderActivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private int categoryId;
    private List<WorkoutGroup> groups;
    /**
     * Holds the wrapper returned by the drag manager, not the DragAdapter itself, so onDestroy can
     * release the whole wrapper chain.
     */
    private RecyclerView.Adapter adapter;
    private RecyclerViewDragDropManager touchHelper;

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler);
    }

    /**
     * Returns false after calling finish when there is no intent or no category_id extra (default
     * -2). onCreate then skips all view setup and the fields stay null.
     */
    private boolean loadCategoryExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return false;
        }
        categoryId = intent.getIntExtra("category_id", -2);
        if (-2 == categoryId) {
            finish();
            return false;
        }
        return true;
    }

    @NonNull
    @Override
    public String getPageTitle() {
        return "调整daily锻炼分组位置";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_adjust_order);
        if (loadCategoryExtra()) {
            initViews();
            setupRecycler();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it also saves the order and sends the
            // refresh broadcast.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        //点击返回保存排序位置
        saveOrderConfig();
        // The order is saved before the broadcast is sent, so a receiver that reloads the order
        // reads the new string.
        super.onBackPressed();
        //通知分类列表页刷新分组顺序
        LocalBroadcaster.getInstance(this).
                sendBroadcast(new Intent("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_REFRESH_GROUP_ORDER"));
    }

    /**
     * The key for category 3 and principle 1 is "daily_group_drag_order_3-1", and this read passes
     * null as the value. A stored string with no comma (empty, or a single entry) falls back to
     * the default GroupUtils.getGroups order. When the stored order differs from the current
     * groups, GroupUtils.mergeOrder supplies the ids to walk.
     */
    private void loadGroups(List<WorkoutGroup> list) {
        //读取组序列
        String key = "daily_group_drag_order_" + categoryId + "-" + ActivityLauncher.getPrinciple(this);
        String orderStr = ActivityLauncher.getOrPutString(this, key, null, "");
        Log.i("DailyAdjust-", "adjust获取排序: " + orderStr);
        List<WorkoutGroup> temps = new ArrayList<>();
        if (!TextUtils.isEmpty(orderStr)) {
            if (orderStr.contains(",") && orderStr.split(",").length > 0) {
                List<WorkoutGroup> groupsFromSp = GroupUtils.getGroups(this, categoryId);
                String groupOrderFormSp = GroupUtils.toOrderString(groupsFromSp);
                String[] groupIds = orderStr.split(",");
                if (!GroupUtils.isSameOrder(groupOrderFormSp, orderStr)) {
                    groupIds = GroupUtils.mergeOrder(groupOrderFormSp, orderStr);
                }
                // Each id is matched against ordinal(), the same value saveOrderConfig writes.
                // Groups that GroupUtils.isGroupAvailable rejects are left out of the rows shown.
                for (int i = 0; i < groupIds.length; i++) {
                    int intId = Integer.parseInt(groupIds[i]);
                    for (WorkoutGroup wg : groupsFromSp) {
                        if (intId == wg.ordinal()) {
                            if (GroupUtils.isGroupAvailable(this, wg.getId())) {
                                temps.add(wg);
                            }
                        }
                    }
                }
            } else {
                temps = GroupUtils.getGroups(this, categoryId);
            }
        } else {
            temps = GroupUtils.getGroups(this, categoryId);
            Log.i("DailyAdjust-", "empty: " + temps.size());
        }
        list.addAll(temps);
    }

    private void setupRecycler() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.index_resort));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }
        groups = new ArrayList<>();
        loadGroups(groups);
        // DragAdapter receives the same list instance that saveOrderConfig later reads. The
        // RecyclerView gets the wrapped adapter, and attachRecyclerView runs last, after the
        // adapter and animator are set.
        DragAdapter adapter = new DragAdapter(groups);
        this.touchHelper = new RecyclerViewDragDropManager();
        this.adapter = touchHelper.createWrappedAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(this.adapter);
        recyclerView.setHasFixedSize(true);
        SpacingItemDecoration decoration = new SpacingItemDecoration(0, (int) DensityUtils.dpToPx(10.0F), 0, 0);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setItemAnimator(new DraggableItemAnimator());
        touchHelper.attachRecyclerView(recyclerView);
    }


    /**
     * 保存adjust order的列表位置
     */
    private void saveOrderConfig() {
        // Groups left out by the availability filter are appended after the shown ones, so the
        // saved string covers all groups. For example, 3 shown groups and 5 from getAllGroups add
        // the 2 missing ones at the end.
        List<WorkoutGroup> groupsSp = GroupUtils.getAllGroups(this, categoryId);
        if (groups != null && groups.size() != groupsSp.size()) {
            //之前没有展示的项目，需要将其添加到项目中，更新groups数据
            for (WorkoutGroup germWorkoutGroup : groupsSp) {
                if (!groups.contains(germWorkoutGroup)) {
                    groups.add(germWorkoutGroup);
                    Log.e("DailyAdjust-", "saveOrderConfig: 添加进去付费分组" + germWorkoutGroup.name());
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        String orderStr = "";
        try {
            // Ordinals 2, 0 and 5 in list order give "2,0,5". If building throws, orderStr stays
            // empty and that empty string is still passed on.
            for (int i = 0; i < groups.size(); i++) {
                builder.append(groups.get(i).ordinal());
                //如果不是最后一个，就添加“，分割”
                if (i != groups.size() - 1) {
                    builder.append(",");
                }
            }
            orderStr = builder.toString();
            Log.i("DailyAdjust-", "saveOrderConfig:save " + builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the same key as loadGroups, but passes the built string as the value. The returned
        // value is only logged.
        String orderSaved = ActivityLauncher.getOrPutString(this,
                "daily_group_drag_order_" + categoryId + "-" + ActivityLauncher.getPrinciple(this),
                orderStr, "");
        Log.i("DailyAdjust-", "saveOrderConfig:get " + orderSaved);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The fields are null when onCreate finished early. The drag manager is released
            // before the wrapped adapter.
            if (touchHelper != null) {
                touchHelper.release();
            }
            if (adapter != null) {
                WrapperAdapterUtils.releaseAll(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null context. Passing -2 makes the started activity finish at once.
     */
    public static void start(Context context, int categoryId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DailyAdjustOrderActivity.class);
        intent.putExtra("category_id", categoryId);
        context.startActivity(intent);
    }
}
