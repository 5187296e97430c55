/*
 * Builds and keeps current the home screen list: a RecyclerView whose SectionAdapter reads the
 * shared `items` list of SectionItem rows, each tagged by an integer type (4 holds a StepMode, 0
 * is the stats title, 1 the step entries, 2 the workout plans, 3 the explore footer). onCreateView
 * inflates the layout, fills the list through setupAdapter and fillItems, and registers one
 * WeakActionReceiver for both app-level and local broadcasts. onAction turns each broadcast into
 * state updates plus a message code posted to a WeakHandler, and onMessage then rebuilds or
 * patches single rows and notifies the adapter for just those positions. Tab clicks on the
 * TabLayout are forwarded through postState, and onDestroyView unregisters the receiver, detaches
 * the adapter and drops pending messages.
 */
package app.exercise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.broadcast.LocalBroadcaster;

import adapter.OnItemClickListener;

import dj.EventTracker;

import app.base.StringDecoder;
import app.constants.Constants;
import app.fragments.ReceiverFragment;
import app.lottie.LayoutHeightListener;
import app.lottie.TabViewStyler;
import app.steps.list.SectionAdapter;
import app.util.AppSettings;
import app.util.FeatureFlags;
import app.util.FileCache;
import app.util.LocaleUtils;
import app.widget.WeakActionReceiver;
import app.widget.WeakHandler;
import app.workout.WorkoutManager;
import app.workout2.Category;
import app.workout2.CategoryItem;
import app.workout2.EntryItem;
import app.workout2.SectionItem;
import app.workout2.StepMode;
import app.workout2.WorkoutCache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import steptracker.stepcounter.pedometer.MainActivity;
import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.dailyworkout.activity.DailyCategoryListActivity;
import steptracker.stepcounter.pedometer.dailyworkout.activity.DailyRecentlyActivity;
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity;
import steptracker.stepcounter.pedometer.widgets.CatchLinearLayoutManager;

import app.util.LogUtils;

public class HomeFragment extends ReceiverFragment
		implements TabLayout.OnTabSelectedListener, WeakActionReceiver.ActionListener,
		WeakHandler.MessageListener {
	private static final String TAG4 = StringDecoder.decode("", "");
	/**
	 * Message codes posted by onAction and dispatched in onMessage; the four values must stay
	 * distinct or one refresh would run in place of another.
	 */
	private final int msgRefreshHeader = 11;

	private final int msgRefreshItems = 12;

	private final int msgReloadData = 13;

	private final int msgRefreshPage = 14;

	/**
	 * Row list shared by reference with the SectionAdapter, so every in-place edit here must be
	 * followed by a notify call on the adapter.
	 */
	List<SectionItem> items = new ArrayList<SectionItem>(4);
	View rootView;

	private RecyclerView recyclerView;

	/**
	 * Last value read from AppSettings.getWeekStartDay; 0 picks the first theme label and the dark
	 * arrow icon, any other value the alternatives.
	 */
	private int nightMode;
	/**
	 * Set from WorkoutCache.hasRecentWorkout; decides whether the step row carries the
	 * recent-workout entry.
	 */
	private boolean dailyEnabled;
	private WeakHandler<HomeFragment> handler;
	private SectionAdapter adapter;
	private WeakActionReceiver<HomeFragment> receiver2;
	private TabLayout tabLayout;
	/**
	 * Starts true so the first onTabSelected call is swallowed: adding the first tab to an empty
	 * TabLayout selects it automatically, and that selection must not be forwarded through
	 * postState.
	 */
	boolean suppressTabCallback = true;
	private String themeLabel;

	/**
	 * Lets the anonymous record-click listener read the current label at click time, so it sees
	 * updates made later by onAction.
	 */
	static String getThemeLabel(HomeFragment fragment) {
		return fragment.themeLabel;
	}

	/**
	 * Shared by all instances; -1 means the setting has not been read yet in this process.
	 */
	private static int storedMode = -1;

	private void bindViews(View view) {
		rootView = view;
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_home);
		tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
	}

	/**
	 * Rebuilds the whole list from scratch in a fixed order: optional StepMode row, stats title,
	 * step row, workout row, footer. It leaves the list untouched when the fragment has no host
	 * activity.
	 */
	private void fillItems(List<SectionItem> items) {
		Context context = getActivity();
		if (context == null) {
			return;
		}
		items.clear();
		Resources resources = context.getResources();

		int goalStatusV2 = StepMode.getStatus(context);
		StepMode stepMode = new StepMode(goalStatusV2,
				StepMode.defaultIndex());
		stepMode.load(context);

		// The StepMode row is shown for the new, selected and refresh statuses, and for unfinished
		// only while isFinished is false; an unfinished mode that reports finished gets no row, so
		// the list starts with the stats title.
		if (goalStatusV2 == StepMode.STATUS_NEW || goalStatusV2 == StepMode.STATUS_SELECTED
				|| goalStatusV2 == StepMode.STATUS_REFRESH
				|| (goalStatusV2 == StepMode.STATUS_UNFINISHED && !stepMode.isFinished(context))) {
			SectionItem sectionItem = new SectionItem();
			sectionItem.setType(4);
			sectionItem.setStepMode(stepMode);
			stepMode.saveStatus(context, goalStatusV2);
			items.add(sectionItem);
			Log.i(TAG4, StringDecoder.decode("", "")
					+ goalStatusV2);
			logHeaderEvent(goalStatusV2, stepMode.index);

			// The highlighted position follows stepMode.index only for STATUS_SELECTED; every
			// other shown status clears it with -1.
			if (adapter != null) {
				if (goalStatusV2 == StepMode.STATUS_SELECTED) {
					adapter.setSelectedPosition(stepMode.index);
				}else{
					adapter.setSelectedPosition(-1);
				}
				
			}
		}

		SectionItem section = new SectionItem();
		section.setTitle(resources.getString(R.string.str_your_stats));
		section.setType(0);
		items.add(section);
		items.add(buildStepItem(context));

		SectionItem section2 = buildWorkoutItem(context);
		items.add(section2);

		SectionItem section3 = new SectionItem();
		section3.setType(3);
		section3.setSubtitle(resources.getString(R.string.explore_more_exercise_plans));
		items.add(section3);

		// Row count can change between fills (the StepMode row comes and goes), so a full data-set
		// notification is used rather than per-item ones.
		RecyclerView.Adapter adapter = this.adapter;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The adapter is created on `items` before fillItems runs, so the notifyDataSetChanged at the
	 * end of the fill reaches it.
	 */
	private void setupAdapter(Activity activity) {
		CatchLinearLayoutManager layoutManager =
				new CatchLinearLayoutManager(activity, CatchLinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new SectionAdapter(items);
		recyclerView.setAdapter(adapter);

		fillItems(items);

		adapter.setListener(new OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView.Adapter adapter, int position, Object item) {
				// The click item is the clicked View; only the change button is handled, any other
				// view or object is ignored.
				if (!(item instanceof View)) {
					return;
				}
				int id = ((View) item).getId();
				if (R.id.change_button == id) {
					Context _ctx = getContext();
					if (_ctx == null) {
						return;
					}
					// When a storage check is required and access is missing, permission is
					// requested with code 512 and the launch happens later in
					// onRequestPermissionsResult.
					if (Constants.needPermissionCheck && !FileCache.hasCacheStorageAccess(getActivity())) {
						requestPermissions(new String[]{StringDecoder.decode("", "")},
								512);
						return;
					}
					MyFeedbackActivity.Launcher.start(_ctx, StringDecoder.decode("", ""));
				}
			}
		});

		adapter.setEntryAdapter(new SectionAdapter.OnEntryClickListener() {
			@Override
			public void onEntryClick(EntryItem item) {
				Log.i(StringDecoder.decode("", ""), StringDecoder.decode("", "") + item.toString());

				Context cxt = getContext();
				if (cxt == null) {
					return;
				}

				// The recent entry opens the recently-used screen; any other entry opens the
				// category list for its category id.
				if (item.getType() == EntryItem.TYPE_RECENT) {
					Intent _intent = new Intent(cxt, DailyRecentlyActivity.class);
					AppSettings.startActivitySafely(cxt, _intent);
				} else {
					DailyCategoryListActivity.start(cxt, item.getCategoryId());
				}
			}
		});


		adapter.setRecordAdapter(new SectionAdapter.OnRecordClickListener() {

			@Override
			public void onRecordClick(CategoryItem item) {
				Context cxt = getContext();
				if (cxt == null) {
					return;
				}
				int categoryId = item.getCategoryId();
				int mTimesExercise = item.getTimes();
				EventTracker.INSTANCE.track(cxt, mTimesExercise,
						StringDecoder.decode("", ""),
						StringDecoder.decode("", ""));

				Category category = WorkoutCache.findCategory(cxt, categoryId);
				if (category == null) {
					return;
				}
				// The category name is cut to the text after the first occurrence of the
				// separator; if the separator sits at index 3, the kept text starts at index 4. A
				// name without it is used whole.
				String categoryType = category.name();
				if (!TextUtils.isEmpty(categoryType)) {
					if (categoryType.contains(StringDecoder.decode("", ""))) {
						int firstV = categoryType.indexOf(StringDecoder.decode("", ""));
						categoryType = categoryType.substring(firstV + 1,
								categoryType.length());
					}
				}
				LogUtils.logEvent(cxt, StringDecoder.decode("", ""),
						categoryType
								+ StringDecoder.decode("", "")
								+ mTimesExercise + StringDecoder.decode("", "")
								+ HomeFragment.getThemeLabel(HomeFragment.this));
			}
		});

		// Tabs are built only when the host is MainActivity: one per page fragment in
		// pageFragments order, then tab 0 is styled as selected by the host's styler.
		if (tabLayout != null && activity instanceof MainActivity) {
			int _visible = StringDecoder.decode("", "").equals(getStringArg(StringDecoder.decode("", ""))) ? View.VISIBLE : View.GONE;
			tabLayout.setVisibility(_visible);
			MainActivity mainActivity = (MainActivity) activity;
			TabViewStyler styler = mainActivity.tabFactory;

			tabLayout.addOnTabSelectedListener(this);
			for (ReceiverFragment fragment : mainActivity.pageFragments) {
				tabLayout.addTab(TabViewStyler.createTab(activity, tabLayout, fragment));
			}

			TabLayout.Tab tab = tabLayout.getTabAt(0);
			if (tab != null) {
				styler.onTabSelected(tab);
			}
			// From here on every selection is forwarded, even if no automatic selection fired
			// during addTab.
			suppressTabCallback = false;
		}
	}


	/**
	 * The first syncInt result is kept in storedMode; when it is -1 a second call passes 1. The
	 * fragment is returned without arguments either way.
	 */
	public static HomeFragment newInstance(Context context) {
		if (context != null && storedMode == -1) {
			storedMode = AppSettings.syncInt(context, StringDecoder.decode("", ""), null, -1);
			if (storedMode == -1) {
				AppSettings.syncInt(context,
						StringDecoder.decode("", ""), 1, -1);
			}
		}

		return new HomeFragment();
	}

	/**
	 * Adds the recent entry to the step row when dailyEnabled is set, placing it first, and
	 * notifies only that row.
	 */
	private void refreshSteps() {
		Context ctx = getContext();
		if (ctx == null) {
			return;
		}

		// If several rows have type 1, the last one found is used.
		if (items.size() > 0) {
			int index = -1;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getType() == 1) {
					index = i;
				}
			}
			if (index >= 0) {
				Log.i(TAG4, StringDecoder.decode("", "") + index);
				SectionItem section = items.get(index);

				List<EntryItem> entryList = section.getEntryItems();

				// Nothing to do when the recent entry is already listed
				Iterator<EntryItem> iterator = entryList.iterator();
				while (iterator.hasNext()) {
					EntryItem entryItem = iterator.next();
					if (entryItem.getType() == EntryItem.TYPE_RECENT) {
						return;
					}
				}
				// With dailyEnabled false nothing is added, but the row is still re-set and
				// notified.
				if (dailyEnabled) {
					EntryItem entryItem = new EntryItem();
					entryItem.setType(EntryItem.TYPE_RECENT);
					Category category = Category.RECENT;
					entryItem.setTitle(category.getTitle(ctx));
					entryItem.setDescription(category.getDescription(ctx));
					entryItem.setImageRes(category.getImageRes());
					entryList.add(0, entryItem);
				}
				section.setEntryItems(entryList);
				adapter.notifyItemChanged(index);
			}
		}
	}

	/**
	 * Also refreshes dailyEnabled as a side effect, so the step entries and the flag always come
	 * from the same cache check.
	 */
	private SectionItem buildStepItem(Context context) {
		dailyEnabled = WorkoutCache.hasRecentWorkout(context);

		SectionItem stepSection = new SectionItem();
		stepSection.setType(1);
		stepSection
				.setEntryItems(WorkoutCache.getItems(context, dailyEnabled));
		return stepSection;
	}

	/**
	 * The subtitle counts plans whose status is not STATUS_NONE: with five plans of which two are
	 * STATUS_NONE, "3" is passed to the format string.
	 */
	private SectionItem buildWorkoutItem(Context context) {
		Resources resources = context.getResources();
		SectionItem section = new SectionItem();
		section.setTitle(resources.getString(R.string.str_your_workouts));
		if (AppSettings.getWeekStartDay(context) == 0) {
			section.setIconRes(R.drawable.right_arrow_line);
		} else {
			section.setIconRes(R.drawable.right_arrow_line_white);
		}
		section.setType(2);

		List<CategoryItem> categoryItemList =
				WorkoutCache.buildPlanItems(context);
		section.setCategoryItems(categoryItemList);
		int count = 0;
		for (CategoryItem item2 : categoryItemList) {
			if (item2.getStatus() != CategoryItem.STATUS_NONE) {
				count++;
			}
		}
		section.setSubtitle(resources.getString(R.string.str_card_sub_workout, count + ""));
		return section;
	}

	/**
	 * Logs one event per plan whose status is not STATUS_NONE, with a 1-based position counted
	 * among those plans only; a plan that is third in the list but second counted is logged as 2.
	 * Logging stops at the first plan whose category is not found.
	 */
	private void reportItems(SectionItem section) {
		Context cxt = getContext();
		if (cxt == null) {
			return;
		}

		List<CategoryItem> categoryItems = section.getCategoryItems();
		List<CategoryItem> _items = new ArrayList<>();
		for (CategoryItem item : categoryItems) {
			if (item.getStatus() != CategoryItem.STATUS_NONE) {
				_items.add(item);
			}
		}
		for (int i = 0; i < _items.size(); i++) {
			CategoryItem item = _items.get(i);
			int categoryId = item.getCategoryId();
			int progress = item.getTimes();

			Category category = WorkoutCache.findCategory(cxt, categoryId);
			if (category == null) {
				return;
			}
			String categoryType = category.name();
			if (!TextUtils.isEmpty(categoryType)) {
				if (categoryType.contains(StringDecoder.decode("", ""))) {
					int firstV = categoryType.indexOf(StringDecoder.decode("", ""));
					categoryType = categoryType.substring(firstV + 1,
							categoryType.length());
				}
			}
			LogUtils.logEvent(cxt, StringDecoder.decode("", ""),
					categoryType
							+ StringDecoder.decode("", "")
							+ progress + StringDecoder.decode("", "") + (i + 1)
							+ StringDecoder.decode("", "")
							+ themeLabel);
		}
	}

	/**
	 * Swaps the step and workout rows for freshly built ones at the same positions; the row count
	 * does not change, so per-item change notifications are enough.
	 */
	private void refreshItemsInPlace() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		if (items.size() > 0) {
			int stepIndex = -1;
			int workoutIndex = -1;
			for (int i = 0; i < items.size(); i++) {
				int type = items.get(i).getType();
				if (type == 1) {
					stepIndex = i;
				}
				if (type == 2) {
					workoutIndex = i;
				}
			}
			if (stepIndex >= 0) {
				items.remove(stepIndex);
				items.add(stepIndex, buildStepItem(context));
				adapter.notifyItemChanged(stepIndex);
			}
			// fillItems always puts the stats title and step row before the workout row, so its
			// index is at least 2 whenever it exists.
			if (workoutIndex > 0) {
				items.remove(workoutIndex);
				items.add(workoutIndex, buildWorkoutItem(context));
				adapter.notifyItemChanged(workoutIndex);
			}
		}
	}

	/**
	 * Logs only for STATUS_SELECTED with a real index; the second argument receives
	 * stepMode.index.
	 */
	private void logHeaderEvent(int goalStatusV2, int dateDay) {
		if (goalStatusV2 == StepMode.STATUS_SELECTED && -1 != dateDay) {
			String _categoryName = WorkoutCache.getCategoryName(getContext(), dateDay);
			LogUtils.logEvent(getContext(), StringDecoder.decode("", ""),
					_categoryName + "");
		}
	}

	/**
	 * Applies the host's content height to the banner area only when the int argument is non-zero,
	 * the host is MainActivity and its height listener exists.
	 */
	private void showOverlay(View view, Activity activity) {
		int val = getIntArg(StringDecoder.decode("", ""), 0);
		if (val != 0 && activity instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) activity;
			LayoutHeightListener heightListener = mainActivity.heightListener;
			if (heightListener != null) {
				LayoutHeightListener.applyBannerHeight(mainActivity, view, heightListener.getContentHeight());
			}
		}
	}

	/**
	 * Bails out unless the host is a live MainActivity with this fragment attached and both tab
	 * layout and styler present; for the one matching target page it resets the report tab's
	 * state.
	 */
	private void handleTabIntent(Intent intent) {
		Activity activity = getActivity();
		if (!(activity instanceof MainActivity)) {
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		if (!isAdded()) {
			return;
		}

		MainActivity mainActivity = (MainActivity) activity;
		TabViewStyler styler = mainActivity.tabFactory;
		if (tabLayout == null || styler == null) {
			return;
		}

		int targetPage = intent.getIntExtra(StringDecoder.decode("", ""), -1);
		boolean enableAnim = intent.getBooleanExtra(StringDecoder.decode("", ""), false);
		if (targetPage == 2131231707) {
			int index = mainActivity.getReportTabIndex();
			TabLayout.Tab tab = tabLayout.getTabAt(index);
			if (tab != null) {
				styler.updateTabState(tab, false);
			}
		}
	}

	/**
	 * Tab index 3 is touched only when there are at least four tabs, so a shorter tab bar is left
	 * as is.
	 */
	private void selectPedometerTab(boolean withAnim) {
		androidx.fragment.app.FragmentActivity host = getActivity();
		if (!(host instanceof MainActivity)) {
			return;
		}
		MainActivity mainActivity = (MainActivity) host;
		if (tabLayout == null || mainActivity.tabFactory == null) {
			return;
		}
		if (3 < tabLayout.getTabCount()) {
			TabLayout.Tab tab = tabLayout.getTabAt(3);
			if (tab != null) {
				mainActivity.tabFactory.setTabStateWithBadge(tab, false, withAnim);
			}
		}
	}

	/**
	 * Resets the StepMode row to STATUS_REFRESH: an existing type-4 row is updated in place,
	 * otherwise a new row is inserted at the top and the list scrolls to it so it is visible.
	 * Nothing happens on an empty list.
	 */
	private void refreshGoalItem() {
		Context ctx = getContext();
		if (ctx == null) {
			return;
		}
		Log.i(TAG4, StringDecoder.decode("", ""));
		if (this.items.size() > 0) {
			int index = -1;
			for (int i = 0; i < this.items.size(); i++) {
				if (this.items.get(i).getType() == 4) {
					index = i;
				}
			}
			if (index >= 0) {
				Log.i(TAG4, StringDecoder.decode("", "") + index);
				SectionItem sectionItem = this.items.get(index);
				// The refresh status is saved before load is called on the new mode, the same
				// save-then-load order used for both branches.
				StepMode m = new StepMode(StepMode.STATUS_REFRESH);
				m.saveStatus(ctx, StepMode.STATUS_REFRESH);
				m.load(ctx);
				sectionItem.setStepMode(m);
				this.adapter.notifyItemChanged(index);
			} else {
				Log.i(TAG4, StringDecoder.decode("", ""));
				SectionItem sectionItem = new SectionItem();
				StepMode m = new StepMode(StepMode.STATUS_REFRESH);
				m.saveStatus(ctx, StepMode.STATUS_REFRESH);
				m.load(ctx);
				sectionItem.setType(4);
				sectionItem.setStepMode(m);
				this.items.add(0, sectionItem);
				this.adapter.notifyItemInserted(0);
				this.recyclerView.scrollToPosition(0);
			}
			// Clears any highlighted choice, matching the refresh status just saved.
			if(adapter!=null){
				adapter.setSelectedPosition(-1);
			}
			AppSettings.syncInt(ctx, StringDecoder.decode("", ""), 1, 0);
		}
	}

	/**
	 * Applies the stored locale before any view or string resource is created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (null != getContext()) {
			LocaleUtils.applyCurrentLocale(getContext());
		}
	}

	/**
	 * Returns 0 because onCreateView inflates fragment_home itself.
	 */
	@Override
	public int getLayoutId() {
		return 0;
	}

	/**
	 * With the feature flag disabled, the height is 1 until the stored button flag is set and 0
	 * afterwards; otherwise the base class decides.
	 */
	@Override
	public int getLayoutHeight(Context context) {
		if (FeatureFlags.isFeature68Disabled(context)) {
			Log.i(TAG4, StringDecoder.decode("", ""));
			boolean isClicked = AppSettings.isButtonClicked(context,
					StringDecoder.decode("", ""));
			if (!isClicked) {
				Log.i(TAG4, StringDecoder.decode("", ""));
				return 1;
			} else {
				return 0;
			}
		} else {
			return super.getLayoutHeight(context);
		}
	}

	@Override
	protected boolean shouldLoadOnCreate() {
		return false;
	}

	/**
	 * The theme label is set before setupAdapter so the record listener and reportItems read a
	 * value. The same receiver object is registered twice, on the activity for intentFilter2 and
	 * on the local broadcaster for intentFilter3, so teardown must unregister it from both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Activity activity = getActivity();

		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		bindViews(rootView);

		nightMode = AppSettings.getWeekStartDay(activity);
		themeLabel = (nightMode == 0)
				? StringDecoder.decode("", "")
				: StringDecoder.decode("", "");

		receiver2 = new WeakActionReceiver<HomeFragment>(this);
		IntentFilter intentFilter2 = new IntentFilter();
		intentFilter2.addAction(StringDecoder.decode("", ""));
		intentFilter2.addAction(StringDecoder.decode("", ""));
		intentFilter2.addAction(StringDecoder.decode("", ""));
		IntentFilter intentFilter3 = new IntentFilter();
		intentFilter3.addAction(StringDecoder.decode("", ""));
		intentFilter3.addAction(StringDecoder.decode("", ""));
		intentFilter3.addAction(StringDecoder.decode("", ""));
		intentFilter3.addAction(StringDecoder.decode("", ""));
		intentFilter3.addAction(StringDecoder.decode("", ""));
		intentFilter3.addAction(StringDecoder.decode("", ""));
		// Without a host activity the view is returned with an empty list, no tabs and no
		// receivers.
		if (activity != null) {
			setupAdapter(activity);
			AppSettings.registerReceiverNotExported(activity, receiver2, intentFilter2);

			showOverlay(rootView, activity);

			LocalBroadcaster.getInstance(activity).registerReceiver(receiver2, intentFilter3);
			// Sent after registration, so any replies that match intentFilter3 already reach this
			// fragment.
			LocalBroadcaster.getInstance(activity).sendBroadcast(new Intent(StringDecoder.decode("", "")));
		}
		return rootView;
	}

	/**
	 * The receiver is nulled after unregistering so a second teardown does not unregister it
	 * again; listeners and the adapter are detached, and pending messages are removed so onMessage
	 * cannot touch views that no longer exist.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Context cxt = getActivity();
		if (cxt != null) {
			if (receiver2 != null) {
				cxt.unregisterReceiver(receiver2);
				LocalBroadcaster.getInstance(cxt).unregisterReceiver(receiver2);
				receiver2 = null;
			}
		}
		if (this.adapter != null) {
			this.adapter.setListener(null);
			this.adapter.setEntryAdapter(null);
			this.adapter.setRecordAdapter(null);
			recyclerView.setAdapter(null);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Runs on the handler's thread after onAction posts a code; unknown codes are ignored.
	 */
	@Override
	public void onMessage(Message msg) {
		if (msg.what == msgReloadData) {
			refreshSteps();
		} else if (msg.what == msgRefreshItems) {
			refreshItemsInPlace();
		} else if (msg.what == msgRefreshHeader) {
			androidx.fragment.app.FragmentActivity context = getActivity();
			if (rootView != null && context != null) {
				showOverlay(rootView, context);
			}
		} else if (msg.what == msgRefreshPage) {
			refreshGoalItem();
		}
	}

	/**
	 * Uses the last type-2 row; before the list is filled there is none and nothing is logged.
	 */
	public void reportWorkoutItems() {
		SectionItem workoutItem = null;
		for (SectionItem item : items) {
			if (2 == item.getType()) {
				workoutItem = item;
			}
		}
		if (workoutItem != null) {
			reportItems(workoutItem);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 512 is the code used by the change-button click; the feedback screen is started whatever
		// the grant results are.
		if (requestCode == 512) {
			if (getActivity() != null) {
				MyFeedbackActivity.Launcher.start(getActivity(), StringDecoder.decode("", ""));
			}
		}
	}

	/**
	 * Re-applies the tab visibility rule from setupAdapter, since the argument can differ when the
	 * fragment is resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (tabLayout != null) {
			int _visible = StringDecoder.decode("", "").equals(getStringArg(StringDecoder.decode("", ""))) ? View.VISIBLE : View.GONE;
			tabLayout.setVisibility(_visible);
		}
	}

	/**
	 * Forwards the tab position to the host with state code 6 unless the automatic first selection
	 * is being swallowed.
	 */
	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		if (!suppressTabCallback) {
			postState(6, tab.getPosition());
		}
		suppressTabCallback = false;
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	/**
	 * The handler is created here, after onCreateView, and every message onAction posts goes
	 * through it.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		handler = new WeakHandler<>(this);
		AppSettings.checkDailyPageCreated(view.getContext());
	}

	/**
	 * Reselection is always forwarded, with no suppression.
	 */
	@Override
	public void onTabReselected(TabLayout.Tab tab) {
		postState(6, tab.getPosition());
	}

	/**
	 * Each action either acts at once or posts one message code; the matching refresh then runs in
	 * onMessage.
	 */
	@Override
	public void onAction(Context context, String action, Intent intent) {
		if (StringDecoder.decode("", "").equals(action)) {
			handler.sendEmptyMessage(msgRefreshHeader);
		} else if (StringDecoder.decode("", "").equals(action)) {
			if (getActivity() instanceof MainActivity) {
				if (getActivity().isDestroyed()) {
					return;
				}
				LayoutHeightListener.hideBannerViews(rootView);
			}
		} else if (StringDecoder.decode("", "").equals(action)) {
			// Clears the cached values before rebuilding, toggles sound only when the week-start
			// value changed, then recomputes the theme label and dailyEnabled and rebuilds the
			// rows.
			WorkoutCache.valueCache = null;
			int nightMode5 = AppSettings.getWeekStartDay(context);
			if (this.nightMode != nightMode5) {
				WorkoutManager.getInstance().setSoundEnabled(AppSettings.getWeekStartDay(context) == 0);
			}
			this.nightMode = nightMode5;
			this.themeLabel = (this.nightMode == 0) ? StringDecoder.decode("", "")
					: StringDecoder.decode("", "");
			dailyEnabled = WorkoutCache.hasRecentWorkout(context);
			handler.sendEmptyMessage(msgRefreshItems);
		} else if (StringDecoder.decode("", "").equals(action)) {
			// Only the first such broadcast flips the flag and reloads; repeats while it is
			// already set do nothing.
			if (!dailyEnabled) {
				dailyEnabled = true;
				handler.sendEmptyMessage(msgReloadData);
			}
		} else if (StringDecoder.decode("", "").equals(action)) {
			// Rows are rebuilt only when the stored value differs from the one last seen.
			int nightMode4 = AppSettings.getWeekStartDay(context);
			if (nightMode4 != this.nightMode) {
				this.nightMode = nightMode4;
				this.themeLabel = (this.nightMode == 0) ? StringDecoder.decode("", "")
						: StringDecoder.decode("", "");
				handler.sendEmptyMessage(msgRefreshItems);
			}
		} else if (StringDecoder.decode("", "").equals(action)) {
			handler.sendEmptyMessage(msgRefreshItems);
		} else if (StringDecoder.decode("", "").equals(action)) {
			Log.i(TAG4, StringDecoder.decode("", ""));
			handler.sendEmptyMessage(msgRefreshPage);
		} else if (StringDecoder.decode("", "").equals(action)) {
			if (getContext() != null) {
				boolean selectWithAnim = intent.getBooleanExtra(StringDecoder.decode("", ""), false);
				selectPedometerTab(selectWithAnim);
			}
		}
		else if (StringDecoder.decode("", "").equals(action)) {
			handleTabIntent(intent);
		}
	}

	/**
	 * String resource used as this page's title.
	 */
	@Override
	public int getTitleResId() {
		return R.string.candy_bar_category_music;
	}

	@Override
	public String getScreenName() {
		return StringDecoder.decode("", "");
	}

}
