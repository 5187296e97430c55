/*
 * Shows the level achievements in a RecyclerView and lets the user share the list, or a separate
 * achievement view, as an image. buildItems refills the achievements list that the adapter also
 * holds, either in normal mode or in a "fake" capture mode with an extra leading item and an info
 * footer. startLoading switches to capture mode, and after a delay it posts message 256, which
 * lays out the recycler at full height and hands it to a ShareDialogHelper. onMessage dispatches
 * every handler message by code. Message 8192 shares the string in obj and then resetLayout
 * restores the normal list. Local broadcasts of the filtered action rebuild the list, and the
 * rebuild is put off while the adapter reports loading.
 */
package achievements;

import app.util.StepUtils;
import app.util.ShareHelper;

import com.zaldadex.stepcounter.common.helper.ShareDialogHelper;

import app.base.StringDecoder;

import app.model.MenuItemModel;

import app.signal.LevelIconSet;
import app.signal.TextFormatter;

import app.device.SpannableHelper;
import app.config2.DateUtil;

import core.SessionHolder;

import dialogs.ClickHandlerDialog;

import app.broadcast.LocalBroadcaster;

import app.widget.WeakActionReceiver;
import app.widget.WeakHandler;

import app.ui.base.SimpleResultFragment;

import ui.recycler.OnItemClickListener;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import scheduling.intervals.IntervalTables;

import adapters.AchievementAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.external.achievement.activity.GetAchievementActivity;

public class AchievementListFragment extends SimpleResultFragment implements WeakActionReceiver.ActionListener, WeakHandler.MessageListener,
        OnItemClickListener {
    /**
     * Icon set for index 0, loaded in onCreateView; while it is null, buildItems returns early and
     * the list stays empty.
     */
    LevelIconSet stepSettings;
    /**
     * The same list instance is held by the adapter; buildItems clears and refills it in place, so
     * each rebuild is followed by notifyDataSetChanged.
     */
    List<MenuItemModel> achievements;
    /**
     * Elapsed-realtime value of the last accepted menu click; clicks within 1000 ms of it are
     * dropped.
     */
    private long lastClickTime = 0;

    WeakActionReceiver<AchievementListFragment> broadcastReceiver;
    WeakHandler<AchievementListFragment> handler;
    /**
     * Latest share helper, kept so that permission results with request code 4096 can be forwarded
     * to it.
     */
    ShareDialogHelper taskRunner;

    AchievementAdapter adapter;
    RecyclerView recyclerView;

    /**
     * True from startLoading until resetLayout; while it is set, the upgrade action does not open
     * its dialog.
     */
    private boolean loading;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        try {
            // An inflation failure is printed and swallowed, so the menu is shown without the help
            // entries.
            inflater.inflate(R.menu.menu_help, menu);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // Created before the views, because delayed refreshes, capture messages and the share
        // helper all post to this handler.
        handler = new WeakHandler<>(this);

        View mainView = inflater.inflate(R.layout.alg, container, false);

        // Must be loaded before setupRecycler, since buildItems returns without adding items when
        // it is null.
        stepSettings = LevelIconSet.getIconSet(context, 0);
        bindViews(mainView);
        setupRecycler(context);

        setHasOptionsMenu(true);

        // Registered here and unregistered in onDestroyView, which also nulls the field so a
        // second call does nothing.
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

    /**
     * Leaves capture mode: it rebuilds the normal list and restores the match-parent size and
     * empty background that startLoading changed. It does nothing if the view is not set up.
     */
    private void resetLayout() {
        Context context = getContext();
        if (context == null || adapter == null || recyclerView == null) return;

        loading = false;
        buildItems(achievements, false);
        adapter.notifyDataSetChanged();
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        recyclerView.setLayoutParams(params);
        recyclerView.setBackground(null);
    }

    /**
     * With fake false, adds a header (id 6) and then one row (id 7) per entry of
     * IntervalTables.spareB. With fake true, it first adds an id 8 item, gives the header scale -1
     * and the label text, stops the rows at levelCount and ends with an id 9 footer.
     */
    private void buildItems(List<MenuItemModel> items, boolean fake) {
        Context context = getActivity();
        if (context == null || stepSettings == null) return;

        // Cleared in place because the adapter reads this same list instance.
        items.clear();

        if (fake) {
            MenuItemModel menuItemModel = new MenuItemModel();
            menuItemModel.setItemId(8);
            items.add(menuItemModel);
        }

        SharedPreferences preferences = StepUtils.getConfigPreferences(context);
        int currentLevel = stepSettings.getCurrentLevel();

        MenuItemModel header = new MenuItemModel();
        header.setItemId(6);

        if (!fake) {
            if (stepSettings.isLast()) {
                if (!SessionHolder.getSession().isReady(context))
                    header.setSubtitle(context.getString(R.string.sys_connect_notready));
                else
                    header.setSubtitle(context.getString(R.string.sys_connect_ready));
            }
            header.setScale(stepSettings.getValueAt(currentLevel));
        } else {
            header.setScale(-1);
        }

        if (!fake)
            header.setSummary(stepSettings.getDetail(context, currentLevel));
        else
            header.setSummary(stepSettings.getLabel(context, currentLevel));

        header.setIconRes(stepSettings.getIconRes(currentLevel, true));
        items.add(header);

        DateFormat dateFormat = DateUtil.getDateFormat(context);
        String defaultDate = dateFormat.format(new Date());

        // Stored level read before the update below, so the rows reached since then can still be
        // marked.
        int previousLevel = stepSettings.getStoredLevel(StringDecoder.decode("", ""));
        // Moves the stored level forward only, and only in normal mode. The edit is applied only
        // when unlockTo reports a change. Example: stored 2 and current 4 updates the store, while
        // previousLevel keeps 2 for this build.
        if (!fake && previousLevel < currentLevel) {
            SharedPreferences.Editor editor = preferences.edit();
            boolean updated = stepSettings.unlockTo(StringDecoder.decode("", ""), currentLevel, editor);
            if (updated) editor.apply();
        }

        for (int i = 0; i < IntervalTables.spareB.length; i++) {
            // In capture mode with a non-negative levelCount, rows run from 0 to levelCount
            // inclusive; for example, levelCount 5 gives six rows.
            if (fake && stepSettings.levelCount >= 0 && i > stepSettings.levelCount) {
                break;
            }

            MenuItemModel item = new MenuItemModel();
            item.groupIndex = 0;
            item.position = i;
            item.setItemId(7);
            // Rows up to and including the current level are enabled, and onItemClick opens only
            // enabled rows.
            item.setEnabled(currentLevel >= i);

            // Marks the rows reached since the stored level; for example, previous 2 and current 4
            // make rows 3 and 4 visible.
            if (!fake) item.setVisible(currentLevel >= i && previousLevel < i);

            // If the timestamp table is null or shorter than spareB, the row gets no title.
            // Timestamps of zero or less show today's date instead.
            if (IntervalTables.timestampsC != null && i < IntervalTables.timestampsC.length) {
                long timestamp = IntervalTables.timestampsC[i];
                if (timestamp > 0) {
                    item.setTitle(dateFormat.format(DateUtil.toCalendar(timestamp).getTime()));
                } else {
                    item.setTitle(defaultDate);
                }
            }

            // Row 0 uses fixed strings and is unchecked. Every other row takes its weight and its
            // thousands-formatted threshold from the tables at the same index.
            if (i != 0) {
                item.setSummary(TextFormatter.formatSpanned(context, IntervalTables.weights[i]));
                item.setSubtitle(TextFormatter.formatThousands(IntervalTables.spareB, i));
                item.setChecked(true);
            } else {
                item.setSummary(context.getString(R.string.begin_your_6_month_achievement));
                item.setSubtitle(context.getString(2131886924));
                item.setChecked(false);
            }

            item.setIconRes(IntervalTables.spareG[i]);
            items.add(item);
        }

        // The footer with the embedded info icon exists only in capture mode.
        if (fake) {
            MenuItemModel footer = new MenuItemModel();
            footer.setItemId(9);
            Drawable infoDrawable = ContextCompat.getDrawable(context, R.drawable.ic_info_small);
            Drawable[] drawables = {infoDrawable};
            footer.setSummary(SpannableHelper.applyImageSpan(context, R.string.achievement_recalculate_info, drawables, 13));
            items.add(footer);
        }
    }

    /**
     * Rebuilds the normal list and, while the fragment is added, launches GetAchievementActivity
     * with source 0. It skips everything until the view state exists.
     */
    private void refreshAchievements(Context context) {
        if (adapter == null || stepSettings == null || achievements == null) return;

        buildItems(achievements, false);
        adapter.notifyDataSetChanged();
        if (isAdded()) GetAchievementActivity.launchFromSource(context, 0);
    }

    /**
     * Called when a message is delivered
     */
    @Override
    public void onMessage(Message msg) {
        // Every case needs an activity, so messages that arrive after detaching are ignored.
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        switch (msg.what) {
            // Posted by startLoading with the share type in arg1. The recycler is measured at its
            // current width with unbounded height, so the whole list is sized before it is handed
            // to the helper.
            case 256:
                recyclerView.measure(
                        View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );
                // ensure the layout is laid out
                recyclerView.layout(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
                taskRunner = new ShareDialogHelper(AchievementListFragment.this, handler, recyclerView,
                        "", msg.arg1);
                break;
            // Delayed refresh that re-posts itself every 1000 ms while the adapter is loading,
            // then refreshes once.
            case 257:
                if (handler != null && adapter.isLoading()) {
                    handler.sendMessageDelayed(Message.obtain(handler, 257), 1000);
                } else {
                    refreshAchievements(activity);
                }
                break;
            // 1280 and 1281 inflate a separate view for the current level from one of two layouts
            // and pass it with share type 8194 or 8195. 1282 and 1283 capture the list itself
            // through startLoading.
            case 1280:
                taskRunner = new ShareDialogHelper(AchievementListFragment.this, handler, GetAchievementActivity.inflateAchievementView(activity, R.layout.i_celebrate_achievement_image, stepSettings, stepSettings.getCurrentLevel()),
                        "", 8194);
                break;
            case 1281:
                taskRunner = new ShareDialogHelper(AchievementListFragment.this, handler, GetAchievementActivity.inflateAchievementView(activity, R.layout.i_celebrate_achievement_gif, stepSettings, stepSettings.getCurrentLevel()),
                        "", 8195);
                break;
            case 1282:
                startLoading(8196);
                break;
            case 1283:
                startLoading(8197);
                break;
            // arg1 selects the share path, and obj must be a String. Types 8194 to 8196 use
            // shareWithProgress with different session messages, and 8197 uses shareFile. Any
            // other type, or an obj that is not a String, shares nothing.
            case 8192:
                int shareType = msg.arg1;
                String shareTitle = getString(R.string.share_achievement_title);
                String shareDescription = getString(R.string.share_achievement_description);
                Object object = msg.obj;
                if (object instanceof String) {
                    switch (shareType) {
                        case 8195 -> {
                            ShareHelper.shareWithProgress(activity, StringDecoder.decode("", ""), (String) msg.obj, shareTitle, shareDescription, SessionHolder.getSession().getMessage(activity, 4));
                        }
                        case 8194 -> {
                            ShareHelper.shareWithProgress(activity, StringDecoder.decode("", ""), (String) msg.obj, shareTitle, shareDescription, SessionHolder.getSession().getMessage(activity, 3));
                        }
                        case 8196 -> {
                            ShareHelper.shareWithProgress(activity, StringDecoder.decode("", ""), (String) msg.obj, shareTitle, shareDescription, SessionHolder.getSession().getMessage(activity, 5));
                        }
                        case 8197 -> {
                            ShareHelper.shareFile(activity, (String) object, shareTitle, shareDescription, SessionHolder.getSession().getMessage(activity, 2));
                        }
                    }
                }
                // Runs even when nothing was shared, so the list always returns to normal mode
                // after this message.
                resetLayout();
                break;
        }
    }

    /**
     * Builds and shows the capture-mode list, then posts message 256 after 100 ms with mimeType as
     * arg1. That message passes the type on to the share helper.
     */
    private void startLoading(int mimeType) {
        Context context = getContext();
        if (context == null || adapter == null || recyclerView == null) return;

        loading = true;
        buildItems(achievements, true);
        adapter.notifyDataSetChanged();
        recyclerView.setBackgroundResource(2131230982);
        Message message = Message.obtain(handler, 256, mimeType, 0);
        handler.sendMessageDelayed(message, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 4096 goes to the helper, and only when one exists; every other result
        // goes to the superclass.
        if (requestCode == 4096 && taskRunner != null) {
            taskRunner.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Context context = getContext();
        if (context == null) return false;

        //prevent double click
        long currentTime = SystemClock.elapsedRealtime();
        // Example: with the last accepted click at 5000, a click at 5800 is consumed with no
        // effect, while a click at 6000 passes because 5000 < 5000 is false.
        if (currentTime - 1000 < lastClickTime) {
            return true;
        } else {
            lastClickTime = currentTime;
        }

        // The event is logged on every accepted click, but the dialog opens only outside capture
        // mode.
        if (item.getItemId() == R.id.action_upgrade) {
            SessionHolder.getSession().logEvent(getContext(), 1, StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            if (!loading) new ClickHandlerDialog(context, handler).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getResultCode() {
        return R.string.overview;
    }

    @Override
    public void onItemClick(RecyclerView.Adapter<?> holder, int position, Object param) {
        if (position < 0) return;
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // The position indexes the list directly, which is valid because the adapter displays this
        // same list. Only enabled level rows (id 7) launch the detail screen, with their group and
        // row index.
        MenuItemModel item = achievements.get(position);
        if (7 == item.getItemId() && item.isEnabled()) {
            GetAchievementActivity.launch(activity, item.groupIndex, item.position, 1);
        }
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        // Handles only the filtered action, and only once the view state exists. While the adapter
        // is loading, a single 257 refresh is scheduled 2000 ms later, and none is added if one is
        // already pending. Otherwise any pending refresh is cancelled and the list is refreshed
        // now.
        if (StringDecoder.decode("", "").equals(action) && adapter != null && stepSettings != null && achievements != null) {
            // wait for the recycler idle and refresh
            if (handler != null && adapter.isLoading()) {
                if (!handler.hasMessages(257))
                    handler.sendMessageDelayed(Message.obtain(handler, 257), 2000);
            } else {
                if (handler != null) handler.removeMessages(257);
                refreshAchievements(context);
            }
        }
    }

    void bindViews(View mainView) {
        recyclerView = mainView.findViewById(R.id.recycler);
    }

    /**
     * Needs bindViews first because it uses recyclerView. The list is filled before the adapter is
     * created, so the first layout already has content.
     */
    void setupRecycler(Context context) {
        achievements = new ArrayList<>();
        buildItems(achievements, false);

        adapter = new AchievementAdapter(context, achievements);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
    }
}
