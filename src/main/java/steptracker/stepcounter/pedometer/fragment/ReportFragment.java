/*
 * Shows report charts in a RecyclerView fed with StepHistoryManager records and keeps them current
 * through broadcasts. onCreateView builds the adapter, starts a load whose completion reaches the
 * handler as message 1000, and registers two receivers. StatusReceiver either feeds live step
 * values into StepHistoryManager and pushes the new records, or triggers a full reload.
 * InnerAdsReceiver attaches the host activity's inner ad to the adapter. onDestroyView unregisters
 * both receivers, matching each registration made in onCreateView.
 */
package steptracker.stepcounter.pedometer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.R;
import app.config2.StepHistoryManager;
import bj.ActivityLauncher;
import steptracker.stepcounter.pedometer.adapter.ReportListAdapter;
import steptracker.stepcounter.pedometer.view.ListDividerDecoration;

public class ReportFragment extends BasePagerFragment {
    private RecyclerView chartList;
    private ReportListAdapter chartAdapter;

    private StatusReceiver statusReceiver;
    private InnerAdsReceiver innerAdsReceiver;

    /**
     * Message 1000 copies StepHistoryManager's records into the adapter, and is skipped while the
     * adapter does not exist yet.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    if (chartAdapter != null) {
                        chartAdapter.setRecords(StepHistoryManager.getRecords());
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Binds only when the adapter has no ad yet, the host is MainActivity with innerAds set,
     * showTime is below -1, and the bind succeeds. After a successful bind, showTime is stamped
     * with the current time, which is no longer below -1, so later calls skip binding.
     */
    private void maybeShowInnerAds() {
        if (chartAdapter != null && chartAdapter.getInnerAd() == null) {
            FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) fragmentActivity;
                if (mainActivity.innerAds != null) {
                    if (mainActivity.innerAds.showTime < -1L && chartAdapter.bindInnerAd(mainActivity.innerAds)) {
                        mainActivity.innerAds.showTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_report_list, null);
        bindViews(view);

        Activity activity = getActivity();

        // The adapter is created before loadData, so the handler's message 1000 finds it.
        setupChartList(activity);
        loadData();

        // Both actions go to one receiver, registered on the activity through ActivityLauncher.
        // onDestroyView unregisters it from the same activity.
        IntentFilter intentFilter = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS");
        intentFilter.addAction("pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REFRESH_LIST");
        statusReceiver = new StatusReceiver();
        ActivityLauncher.registerReceiverNotExported(activity, statusReceiver, intentFilter);

        IntentFilter intentFilter2 = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_TRIGGER_INNER_ADS");
        innerAdsReceiver = new InnerAdsReceiver();
        LocalBroadcastManager.getInstance(activity).registerReceiver(innerAdsReceiver, intentFilter2);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Activity activity = getActivity();

        // onCreateView registers new receivers every time, so unregistering here keeps exactly one
        // registration of each per view.
        activity.unregisterReceiver(statusReceiver);
        statusReceiver = null;

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(innerAdsReceiver);
        innerAdsReceiver = null;
    }

    private void bindViews(View view) {
        chartList = (RecyclerView) view.findViewById(R.id.chart_list);
    }

    private void setupChartList(Context context) {
        // The row modes 1, 0 and 2 are passed to ReportListAdapter in this order.
        ArrayList<Integer> mode = new ArrayList<Integer>();
        mode.add(1);
        mode.add(0);
        mode.add(2);
        chartAdapter = new ReportListAdapter(context, mode, StepHistoryManager.getRecords());
        chartList.setAdapter(chartAdapter);
        chartList.addItemDecoration(new ListDividerDecoration(getActivity(), 1, R.drawable.shape_report_item_divider));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        chartList.setLayoutManager(layoutManager);
    }

    public void loadData() {
        StepHistoryManager.getInstance(getActivity()).load(getActivity(), handler);
    }

    class InnerAdsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_TRIGGER_INNER_ADS":
                    maybeShowInnerAds();

                    break;

                default:
                    break;
            }
        }
    }

    class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            switch (action) {
                case "pedometer.steptracker.calorieburner.stepcounter.BROADCAST_STATUS":
                    // A missing extra falls back to 0 or false.
                    int currentStep = bundle.getInt("bundle_key_steps", 0);
                    int duration = bundle.getInt("bundle_key_seconds", 0);
                    double calorie = bundle.getDouble("bundle_key_calorie", 0);
                    double speed = bundle.getDouble("bundle_key_now_speed", 0);
                    boolean isDBChanged = bundle.getBoolean("bundle_key_db_changed", false);

                    // The manager is updated with the live values first, so the records pushed to
                    // the adapter include them.
                    StepHistoryManager.getInstance(getActivity()).update(getActivity(), currentStep, duration, speed, calorie, isDBChanged, null);
                    chartAdapter.setRecords(StepHistoryManager.getRecords());

                    break;

                // A refresh request reloads everything through loadData, and the result arrives as
                // handler message 1000.
                case "pedometer.steptracker.calorieburner.stepcounter.ACTION_BROADCAST_REFRESH_LIST":
                    loadData();
                    break;

                default:
                    break;
            }
        }
    }
}
