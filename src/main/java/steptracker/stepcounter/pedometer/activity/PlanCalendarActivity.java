/*
 * Shows the current workout plan as a horizontally scrolling grid of days grouped under week
 * headers, with a progress bar, a title and a header cover image. onCreate binds views and
 * prepares the cover loader; loadPlan then builds listItems, and initViews builds the grid from
 * that list, so loadPlan must run first. The three local broadcasts rerun loadPlan and
 * updateProgress and hand the new list to the adapter. The cover image comes through handler
 * messages: 1000 asks the CoverLoader to fetch, 1001 reads the bitmap from a zip on a worker
 * thread, and 1002 shows it on the handler. Tapping a day opens it or a purchase dialog, depending
 * on IapManager; tapping a header scrolls one group ahead.
 */
package steptracker.stepcounter.pedometer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

import bj.ActivityLauncher;
import bj.PlanStore;
import app.util.CoordFormat;
import utils.ZipImageLoader;

import resource.CoverLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import pedometer.steptracker.calorieburner.stepcounter.R;

import ri.IapEvent;
import ri.IapProduct;
import ri.IapTracker;

import si.IapManager;

import steptracker.stepcounter.pedometer.BaseActivity;

import adapter.OnItemClickListener;
import adapter.PlanAdapter;

import app.widget.WeakActionReceiver;
import app.widget.WeakHandler;

import model.DailyRecord;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PlanCalendarActivity extends BaseActivity implements OnItemClickListener,
        WeakActionReceiver.ReceiverCallback, WeakHandler.Callback {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Plan days as loaded by PlanStore; listItems is this list with a week header string inserted
     * before every spanCount days.
     */
    private List<DailyRecord> plans;
    private List<Object> listItems;
    WeakActionReceiver<PlanCalendarActivity> broadcastReceiver;
    private PlanAdapter adapter;
    private TextView progressText;
    private TextView titleText;
    private ProgressBar progressBar;
    private ImageView headerImage;

    /**
     * Derived from planLevel as planLevel / 10 - 1, and used to index both titleResIds and
     * coverPaths, so it must stay within 0..3.
     */
    private int planIndex;
    private int planLevel;

    private int[] titleResIds = new int[]{R.string.lose_weight_1,
            R.string.plan_title_2, R.string.plan_title_3, R.string.plan_title_4};

    /**
     * Zip entry names per plan index, read by loadCoverImage; an empty entry makes that method
     * return early, so the default drawable stays in the header.
     */
    String[] coverPaths = new String[]{"res/lose.png", "", "res/relax.png", "res/sleep.png"};
    String coverImageName;
    Bitmap coverBitmap;
    /**
     * Set to null once the cover zip needs no further fetching, either when init reports true or
     * when message 32769 reports arg1 above 100; null sends loadPlan straight to the zip-reading
     * path.
     */
    private CoverLoader coverLoader;
    WeakHandler<PlanCalendarActivity> handler;
    /**
     * Number of day items shown per group, from PlanStore; it sets the list layout, the grid span
     * total and the scroll arithmetic.
     */
    int spanCount;

    private void closeActivity() {
        finish();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rv_list);
        headerImage = findViewById(R.id.iv_header_bg);
        progressBar = findViewById(R.id.progress);
        titleText = findViewById(R.id.tv_title);
        progressText = findViewById(R.id.tv_progress);
    }

    /**
     * Reloads the plan and rebuilds listItems; onReceive also calls it, so it must leave every
     * field consistent for updateProgress and adapter.update.
     */
    private void loadPlan() {
        planLevel = PlanStore.getPlanLevel(this);
        plans = PlanStore.loadPlans(this, planLevel);

        // Example: planLevel 30 gives 30 / 10 - 1 = 2, which picks the third title and cover.
        planIndex = planLevel / 10 - 1;

        coverImageName = coverPaths[planIndex];
        coverBitmap = null;

        // Removing pending 1001 messages first keeps repeated broadcasts from queuing several zip
        // reads at once.
        if (coverLoader == null) {
            handler.removeMessages(1001);
            handler.obtainMessage(1001).sendToTarget();
        } else {
            handler.obtainMessage(1000).sendToTarget();
        }

        spanCount = PlanStore.getColumnCount(this, 2, false);

        String weekIndex;
        int size = plans.size();
        // Capacity counts one header per spanCount days plus one spare: 6 days with spanCount 2
        // gives 6 + 3 + 1 = 10.
        this.listItems = new ArrayList<>(size + size / spanCount + 1);
        for (int i = 0; i < size; i++) {
            // A header goes in before each group start; with spanCount 2 and 6 days the list is
            // H1,d0,d1,H2,d2,d3,H3,d4,d5.
            if (i % spanCount == 0) {
                weekIndex = getString(R.string.week_index, String.valueOf(i / spanCount + 1));
                this.listItems.add(weekIndex);
            }
            listItems.add(plans.get(i));
        }

        // The purchase prompt impression is logged on every reload while the purchase is not
        // owned.
        if (!IapManager.getInstance(this).isPurchased()) {
            IapTracker.trackEvent(this, IapProduct.IAP_CalListPay, IapEvent.IAP_CalListPay_Show);
        }
    }

    private void setupRecyclerView() {
        // Total spans are spanCount * 98 + 50, so one 50-span item plus spanCount 98-span items
        // fill one line exactly; with spanCount 2 that is 50 + 196 = 246.
        layoutManager = new GridLayoutManager(this,
                spanCount * 98 + 50,
                RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PlanAdapter(this, listItems, spanCount, this);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // View type 0 takes 98 spans and every other type takes 50, matching the total set
                // above.
                return (type == 0 ? 98 :
                        50);
            }
        });

        recyclerView.setAdapter(adapter);
        // Snapping settles the horizontal scroll on whole items rather than stopping between them.
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
    }

    private void initViews() {
        // 添加ToolBar
        setupActionBar();
        titleText.setVisibility(View.VISIBLE);

        setupRecyclerView();
        updateProgress();

        // Runs after updateProgress, which has already set the title text.
        CoordFormat.applyNoOpFont(titleText, true);
    }

    /**
     * Does nothing when the cover name is empty. The bitmap is written from a background thread,
     * and message 1002 brings the display back onto the handler. An IOException is only printed,
     * so the header keeps its fallback drawable.
     */
    private void loadCoverImage(final Context context) {
        if (TextUtils.isEmpty(coverImageName)) {
            return;
        }
        // Reads from the local cover_image.zip file that CoverLoader places; the entry name comes
        // from coverPaths.
        final File file = CoverLoader.getCoverFile(context, "cover_image.zip");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try (ZipFile zipFile = new ZipFile(file)) {
                    coverBitmap = ZipImageLoader.readBitmap(zipFile, coverImageName, false);
                    handler.sendEmptyMessage(1002);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);
        setTitle("");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_backarrow_white);
        }
    }

    @Override
    protected int getBackgroundColorResId() {
        return R.color.dark_16131c;
    }

    @Override
    public String getPageName() {
        return "锻炼页日历页";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_calendar);

        // The handler must exist before coverLoader.init and loadPlan, since both post messages to
        // it.
        handler = new WeakHandler<>(this);

        bindViews();

        coverLoader = new CoverLoader("res/cover_image.zip", "cover_image.zip", 1);
        // A true result means the loader is not needed further, so it is dropped and loadPlan
        // reads the zip directly through message 1001.
        if (coverLoader.init(this, handler, savedInstanceState)) {
            coverLoader = null;
        }

        loadPlan();
        initViews();

        broadcastReceiver = new WeakActionReceiver<>(this);

        IntentFilter intentFilter = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE");
        intentFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_REFRESH_PLAN");
        intentFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_WORKOUT_RESET");
        // This registration is matched by the unregister in onDestroy, which also nulls the field
        // to avoid a second unregister.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_plan_calendar, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        int what;
        // Stays null for the train config item, so ContainerActivity gets target 13 with no extra
        // argument; history gets 8 with FALSE.
        Boolean arg = null;
        switch (itemId) {
            case android.R.id.home:
                closeActivity();
                return true;
            case R.id.menu_history:
                what = 8;
                arg = Boolean.FALSE;
                break;
            case R.id.menu_train_config:
                what = 13;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        ContainerActivity.start(this, what, arg);
        return true;
    }

    private void updateProgress() {
        int count = plans.size();
        // Completion ratio from the shared DailyRecord counter: 7 completed of 28 days gives 0.25,
        // shown as a percent with no decimals and as bar progress 25.
        float progress = DailyRecord.completedCount * 1f / count;

        progressText.setText(ActivityLauncher.formatPercent(this, progress, 0));
        progressBar.setProgress((int) (progress * 100));
        titleText.setText(titleResIds[planIndex]);
        showCoverImage(this);
        // Scrolls to the header of the group holding the current day: currentIndex 5 with
        // spanCount 2 gives (4 / 2) * 3 = 6, the H3 slot in the layout of listItems.
        recyclerView.scrollToPosition((DailyRecord.currentIndex - 1) / spanCount * (spanCount + 1));
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE".equals(action) ||
                "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_REFRESH_PLAN".equals(action) ||
                "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_WORKOUT_RESET".equals(action)) {
            loadPlan();
            updateProgress();
            if (adapter != null) {
                adapter.update(listItems, spanCount);
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter holder, int position, Object data) {
        if (position < 0) {
            return;
        }

        // position indexes listItems, the same list handed to the adapter, so headers and days
        // share one index space.
        Object item = listItems.get(position);
        if (item instanceof DailyRecord) {
            if (IapManager.getInstance(this).isPurchased()) {
                // Day numbers are 1-based here and passed on 0-based.
                ContainerActivity.start(this, 1,
                        ((DailyRecord) item).getDayNumber() - 1);
            } else {
                TitleLessContainerActivity.startDialogContainerWithData(this,
                        7,
                        IapProduct.IAP_CalListPay.ordinal());
            }
        } else {
            if (recyclerView != null) {
                // Header tap: skips one header plus spanCount days to reach the next header; e.g.
                // 3 + 2 + 1 = 6. It only scrolls when that target is before the last index.
                if (position + spanCount + 1 < listItems.size() - 1) {
                    recyclerView.smoothScrollToPosition(position + spanCount + 1);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves loader progress so that coverLoader.init can resume from savedInstanceState after
        // recreation.
        if (coverLoader != null) {
            coverLoader.saveState(outState);
        }
    }

    private void showCoverImage(Context context) {
        if (headerImage != null) {
            if (coverBitmap != null) {
                headerImage.setImageBitmap(coverBitmap);
            } else {
                headerImage.setImageResource(R.drawable.ic_plan_status);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Loader progress message: once arg1 passes 100 the loader is dropped and the bitmap
            // is read from the zip via 1001.
            case 32769:
                if (msg.arg1 > 100) {
                    handler.sendEmptyMessage(1001);
                    coverLoader = null;
                }
                break;
            case 1001:
                loadCoverImage(this);
                break;
            case 1000:
                if (coverLoader != null) {
                    coverLoader.load(this);
                }
                break;
            case 1002:
                showCoverImage(this);
                break;
        }
    }
}
