/*
 * Shows one daily category as a flat list of typed ListItem rows, and opens a workout or the
 * reorder page when a row is tapped. refreshItems empties the shared items list and adds a type 0
 * header for the matching CategoryType. populateItems then adds group sections in the order saved
 * by DailyAdjustOrderActivity, or a single default section when no groups load. CategoryAdapter
 * holds the same items list, so each rebuild shows after notifyDataSetChanged. A
 * WeakActionReceiver registered in onCreate calls refreshItems when the reorder page broadcasts
 * its refresh action, and onDestroy unregisters it.
 */
package steptracker.stepcounter.pedometer.dailyworkout.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.CategoryAdapter;
import utils.ActivityLauncher;

import navigation.CategoryTracker;

import data.CategoryType;
import workout.GroupUtils;
import data.ListItem;
import workout.Workout;
import data.WorkoutGroup;

import analytics.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

import pedometer.steptracker.calorieburner.stepcounter.R;

import app.broadcast.LocalBroadcaster;

import steptracker.stepcounter.pedometer.BaseActivity;

import app.widget.WeakActionReceiver;

public class DailyCategoryListActivity extends BaseActivity implements WeakActionReceiver.ReceiverCallback {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Rebuilt in place by refreshItems rather than replaced, because the adapter keeps this
     * instance.
     */
    private List<ListItem> items;
    private WeakActionReceiver<DailyCategoryListActivity> receiver;
    private CategoryAdapter adapter;
    //分类id，intent传递过来的
    private int categoryId;

    /**
     * Adds one type 2 item, then each workout as type 3, except the last, which is type 4 and is
     * followed by an empty type 5 item. Three workouts give types 2,3,3,4,5, and no workouts give
     * only the type 2 item.
     */
    private void loadDefaultItems(int principle) {
        List<Workout> workouts = GroupUtils.getCategoryWorkouts(this, categoryId);
        int size = workouts.size();
        ListItem section = new ListItem();
        section.setType(2);
        items.add(section);
        for (int i = 0; i < size; i++) {
            Workout workout = workouts.get(i);
            ListItem item = new ListItem();
            // The last workout is added inside this branch, and item is replaced by a type 5 item,
            // which the shared add after the branch appends.
            if (i == size - 1) {
                item.setType(4);
                item.setTitle(workout.getTitle(this));
                item.setGroupId(workout.getGroupId());
                item.setWorkoutId(workout.getId());
                item.setSubtitle(workout.getSubtitle(this));
                item.setDetail(workout.getDetail(this));
                item.setCategoryId(categoryId);
                items.add(item);
                item = new ListItem();
                item.setType(5);
            } else {
                item.setType(3);
                item.setTitle(workout.getTitle(this));
                item.setGroupId(workout.getGroupId());
                item.setWorkoutId(workout.getId());
                item.setSubtitle(workout.getSubtitle(this));
                item.setDetail(workout.getDetail(this));
                item.setCategoryId(categoryId);
            }
            items.add(item);
        }
    }

    /**
     * Each group with workouts becomes a type 1 section carrying its group and category ids,
     * followed by rows built like loadDefaultItems, so a group with two workouts yields types
     * 1,3,4,5. A group with no workouts adds nothing, not even its section.
     */
    private void addGroupItems(List<WorkoutGroup> groups, int principle) {
        for (int i = 0; i < groups.size(); i++) {
            WorkoutGroup group = groups.get(i);
            String name = group.getTitle(this);
            int groupId = group.getId();
            List<Workout> workouts = GroupUtils.getGroupWorkouts(this, groupId);
            int count = workouts.size();
            if (count > 0) {
                ListItem section = new ListItem();
                section.setGroupId(groupId);
                section.setCategoryId(this.categoryId);
                section.setTitle(name);
                section.setType(1);
                items.add(section);
                for (int j = 0; j < count; j++) {
                    Workout workout = workouts.get(j);
                    ListItem item = new ListItem();
                    if (j == count - 1) {
                        item.setType(4);
                        item.setTitle(workout.getTitle(this));
                        item.setGroupId(workout.getGroupId());
                        item.setWorkoutId(workout.getId());
                        item.setSubtitle(workout.getSubtitle(this));
                        item.setDetail(workout.getDetail(this));
                        item.setCategoryId(categoryId);
                        items.add(item);
                        item = new ListItem();
                        item.setType(5);
                    } else {
                        item.setType(3);
                        item.setTitle(workout.getTitle(this));
                        item.setGroupId(workout.getGroupId());
                        item.setWorkoutId(workout.getId());
                        item.setSubtitle(workout.getSubtitle(this));
                        item.setDetail(workout.getDetail(this));
                        item.setCategoryId(categoryId);
                    }
                    items.add(item);
                }
            }
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler);
    }

    /**
     * Finishes and returns false when the intent or the category_id extra (default -2) is missing.
     * onCreate then skips view setup and receiver registration.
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

    /**
     * Reads the string DailyAdjustOrderActivity saves under the same key. With at least one comma,
     * ids come from that string, or from GroupUtils.mergeOrder when it differs from the current
     * groups. Each id is matched against ordinal(), and an id that matches no group adds nothing.
     * No availability filter is applied here, unlike the reorder page. Without a comma, the
     * default getGroups order is returned.
     */
    private List<WorkoutGroup> loadSortedGroups() {
        String keyDep = "daily_group_drag_order_" + categoryId + "-" + ActivityLauncher.getPrinciple(this);
        String orderStr = ActivityLauncher.getOrPutString(this, keyDep, null, "");
        Log.i("DailyCategory-", "list页排序结果: " + orderStr);
        List<WorkoutGroup> groups = new ArrayList<>();
        if (!TextUtils.isEmpty(orderStr) && orderStr.contains(",") && orderStr.split(",").length > 0) {
            List<WorkoutGroup> groupsFromSp = GroupUtils.getGroups(this, categoryId);
            String groupOrderFormSp = GroupUtils.toOrderString(groupsFromSp);
            String[] groupIds = orderStr.split(",");
            if (!GroupUtils.isSameOrder(groupOrderFormSp, orderStr)) {
                Log.e("DailyCategory-", "不一致，采用本地，顺序要按sp的: ");
                groupIds = GroupUtils.mergeOrder(groupOrderFormSp, orderStr);
            }
            for (int i = 0; i < groupIds.length; i++) {
                int groupId = Integer.parseInt(groupIds[i]);
                for (WorkoutGroup group : groupsFromSp) {
                    if (groupId == group.ordinal()) {
                        groups.add(group);
                    }
                }
            }
        } else {
            groups = GroupUtils.getGroups(this, categoryId);
        }
        return groups;
    }

    private void refreshItems() {
        // The list is cleared and notified before the rebuild so the adapter sees it empty first.
        // The header is added only when a CategoryType id equals categoryId, so an unmatched id
        // gives a list with no header. On the first call from setupRecycler the adapter is still
        // null, and both notifies are skipped.
        if (items != null && items.size() > 0) {
            items.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        ListItem header = new ListItem();
        header.setType(0);
        CategoryType[] types = CategoryType.values();
        for (CategoryType type : types) {
            if (type.getId() == categoryId) {
                header.setTitle(type.getTitle(this));
                header.setSubtitle(type.getSubtitle(this));
                items.add(header);
            }
        }
        populateItems();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupRecycler() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }
        // items must exist before refreshItems adds to it. It is filled before CategoryAdapter
        // receives the same list.
        items = new ArrayList<>();
        refreshItems();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CategoryAdapter(items, categoryId);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                int size = items.size();
                // Positions outside the current list are ignored.
                if (position < 0 || position >= size) {
                    return;
                }
                ListItem item = items.get(position);
                int itemType = item.getType();
                // Type 6 is the reorder row added by populateItems. Types 3 and 4 are workout
                // rows, and they open only when the workout id is above 0.
                if (itemType == 6) {
                    openAdjustOrder();
                } else if (itemType == 3 || itemType == 4) {
                    int workoutId = item.getWorkoutId();
                    if (workoutId > 0) {
                        CategoryTracker.INSTANCE.openWorkout(DailyCategoryListActivity.this,
                                workoutId, "type_from_daily", "module");
                    }
                }
            }
        });
    }

    private void populateItems() {
        int principle = ActivityLauncher.getPrinciple(this);
        List<WorkoutGroup> sortedGroups = loadSortedGroups();
        //点击调整位置文案
        if (sortedGroups != null && sortedGroups.size() > 0) {
            addGroupItems(sortedGroups, principle);
            ListItem item = new ListItem();
            item.setType(6);
            items.add(item);
        } else {
            loadDefaultItems(principle);
        }
    }


    private void trackPageShow() {
        String event, from;
        event = "";
        // Category ids 0 through 6 each map to an event name. Any other id logs an empty event
        // name, and the from value is always empty.
        if (categoryId == 0) {
            event = "Stretch_show";
        } else if (categoryId == 1) {
            event = "Face_show";
        } else if (categoryId == 2) {
            event = "Pain_show";
        } else if (categoryId == 3) {
            event = "Correction_show";
        } else if (categoryId == 4) {
            event = "Warm up_show";
        } else if (categoryId == 5) {
            event = "Fast Workout_show";
        } else if (categoryId == 6) {
            event = "BodyFocus_show";
        }
        from = "";
        AnalyticsUtils.logEvent(this, event, from);
    }

    /**
     * Returns silently for a null context. type becomes the category_id extra that
     * loadCategoryExtra reads.
     */
    public static void start(Context context, int type) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DailyCategoryListActivity.class);
        intent.putExtra("category_id", type);
        context.startActivity(intent);
    }

    @NonNull
    @Override
    public String getPageTitle() {
        return "daily分类列表页";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_category_list);
        if (loadCategoryExtra()) {
            Log.i("DailyCategory-", "categoryId: " + categoryId);
            initViews();
            setupRecycler();
            // The receiver is created only after the extra is valid, which is why onDestroy checks
            // it for null.
            receiver = new WeakActionReceiver<>(this);
            IntentFilter intentFilter = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_REFRESH_GROUP_ORDER");
            LocalBroadcaster.getInstance(this).registerReceiver(receiver, intentFilter);
            trackPageShow();
        }
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        // Only the group-order refresh action rebuilds the list.
        if (action.equals("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_REFRESH_GROUP_ORDER")) {
            refreshItems();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            List<WorkoutGroup> list = loadSortedGroups();
            //如果列表里面有数据才显示菜单
            if (null != list && list.size() > 0) {
                getMenuInflater().inflate(R.menu.menu_category, menu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The up arrow finishes directly, because this page saves no order.
            finish();
            return true;
        } else if (itemId == R.id.menu_order) {
            openAdjustOrder();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openAdjustOrder() {
        Log.i("DailyCategory-", "startAdjustOrder: 跳转到排序页面");
        DailyAdjustOrderActivity.start(this, categoryId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters and clears the receiver, and drops the click listener, whose anonymous class
        // refers to this activity.
        if (receiver != null) {
            LocalBroadcaster.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
        if (adapter != null) {
            adapter.setOnItemClickListener(null);
        }
    }
}
