/*
 * Binds a sectioned list of sessions to a scrolling list: each header shows its section's title
 * and session count, and each row shows a relative date label, a title built from the session
 * code, a rounded score, a pace and a distance in kilometers or miles. In map mode a row also
 * shows either a route view or a fallback image, with stat text that shrinks to fit; otherwise it
 * shows a duration with its unit. Tapping a row opens ShareActivity for that session. Route views
 * made for rows are held through weak references so callers can reach every live one through the
 * batch methods at the end. setMapState must run before rows are created for its bundle to reach
 * them.
 */
package adapter;

import app.util.AppSettings;
import app.util.LogUtils;
import app.util.TextAutoSize;
import app.util.StepHelper;
import app.util.LocaleUtils;
import app.util.StepMetrics;

import app.base.StringDecoder;

import app.timeline2.PathSpec;
import app.timeline2.Section;
import app.timeline2.Session;

import app.config2.DateUtil;
import app.config2.FeatureFlags;

import app.config.DensityUtils;

import androidx.core.util.Pair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import steptracker.stepcounter.pedometer.activity.ShareActivity;
import steptracker.stepcounter.pedometer.view.RouteTrackerView;
import steptracker.stepcounter.pedometer.view.stickyheaders.SectionedAdapter;

public class HistoryAdapter extends SectionedAdapter {
    private int distanceUnit;
    /**
     * Weak references to each route view built in onCreateItemViewHolder; the batch methods walk
     * this list and skip entries whose view has been collected, so the list does not keep
     * discarded rows alive.
     */
    private ArrayList<WeakReference<MapView>> mapViews;
    private long startTime;
    private int largePadding;
    /**
     * One-element out-parameter handed to StepHelper.formatWithFlags; onBindItemViewHolder resets
     * it to false before each call, then reads it to decide whether the route map is replaced by
     * the fallback image.
     */
    private boolean[] unitFlag = new boolean[1];
    private int unitSystem;
    /**
     * Drawable resources picked by a route's order value: order 1 uses the first entry and 3 the
     * last; any other order hides the icon.
     */
    private int[] routeIcons = {2131231574, 2131231666, 2131231530};
    private int smallPadding;
    /**
     * The caller's own list, stored without copying, so updateSections changes the very list the
     * caller passed to the constructor.
     */
    private ArrayList<Section<Session>> sections;
    /**
     * Read from a string-array resource and indexed by Calendar.DAY_OF_WEEK minus one, so it needs
     * seven entries starting with Sunday.
     */
    private String[] weekdayNames;
    /**
     * Width budget for the five measured stat texts, computed once on the first map-mode bind as
     * the screen's pixel width minus 140 dp, then reused for every row.
     */
    private float availableWidth;

    public class ChildViewHolder extends SectionedAdapter.ItemHolder implements View.OnClickListener {
        RouteTrackerView routeMap;
        TextView avgSpeedText;
        TextView caloriesText;
        TextView dateText;
        View dividerView;
        TextView durationText;
        TextView elevationText;
        ImageView mapContainer;
        TextView paceText;
        ImageView routeIcon;
        TextView speedText;
        TextView stepsText;
        TextView timeText;
        TextView titleText;

        /**
         * Looks up every stat view; when hasMap is false, four of them get
         * StepHelper.applyNoOpBold with false. Views absent from the inflated layout come back
         * null from findViewById, which is why onCreateItemViewHolder checks routeMap before using
         * it.
         */
        public ChildViewHolder(View view, boolean hasMap) {
            super(view);
            titleText = view.findViewById(2131363288);
            durationText =  view.findViewById(2131364632);
            paceText =  view.findViewById(2131364342);
            avgSpeedText =  view.findViewById(2131364442);
            caloriesText =  view.findViewById(2131364288);
            stepsText =  view.findViewById(2131363121);
            elevationText =  view.findViewById(2131364363);
            timeText =  view.findViewById(2131363279);
            speedText = view.findViewById(2131364587);
            dateText =  view.findViewById(2131364588);
            dividerView = view.findViewById(2131362627);
            routeMap = view.findViewById(2131363947);
            mapContainer = view.findViewById(2131363462);
            routeIcon = view.findViewById(2131363337);
            if (!hasMap) {
                StepHelper.applyNoOpBold(timeText, false);
                StepHelper.applyNoOpBold(avgSpeedText, false);
                StepHelper.applyNoOpBold(stepsText, false);
                StepHelper.applyNoOpBold(speedText, false);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            LogUtils.logFullAlt(v.getContext(), StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""), null);
            // Section index and in-section position from the sectioned holder index the same
            // sections list used for binding, so they find the session this row shows.
            int sectionIndex = getSection();
            int childIndex = getPositionInSection();
            Section<Session> section = (Section) sections.get(sectionIndex);
            Session item = (Session) section.getItems().get(childIndex);
            // The session is identified to ShareActivity by its year, week, day and time; the
            // trailing null and false are passed as they stand.
            ShareActivity.launch(v.getContext(), item.getYear(), item.getWeek(), item.getDay(), item.getTime(), null, false);
        }
    }

    public static class HeaderViewHolder extends SectionedAdapter.HeaderHolder {
        TextView headerCount;
        TextView headerDistance;
        TextView headerTitle;

        public HeaderViewHolder(View view) {
            super(view);
            headerTitle = view.findViewById(2131364342);
            headerCount =  view.findViewById(2131364658);
            headerDistance = view.findViewById(2131364652);
        }
    }

    /**
     * Reads column count, map mode, weekday names, date format and unit system once; of these,
     * only unitSystem is read again later, through refreshUnit. mapState is stored for route views
     * built afterwards.
     */
    public HistoryAdapter(Context context, ArrayList<Section<Session>> sections, Bundle mapState) {
        this.context = context;
        this.sections = sections;
        columns = StepHelper.getScaledValue(context, 2, false);
        // Fixed for the adapter's lifetime; it picks both the row layout in onCreateItemViewHolder
        // and the map branch in onBindItemViewHolder, so the two always agree.
        useMaps = FeatureFlags.isPlanGuideAlwaysOn(context);
        weekdayNames = this.context.getResources().getStringArray(2130903046);
        simpleDateFormat = DateUtil.dateFormat(context);
        startTime = AppSettings.getMaxRecordDate(context);
        distanceUnit = AppSettings.getGoalSteps(this.context);
        unitSystem = AppSettings.getUnitType2(this.context);
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        if (dm.widthPixels <= 480) {
            smallPadding = (int) (((float) 15) * dm.density);
            largePadding = (int) (((float) 80) * dm.scaledDensity);
        } else {
            smallPadding = (int) (((float) 50) * dm.density);
            largePadding = (int) (((float) 90) * dm.scaledDensity);
        }

        mapViews = new ArrayList<>(8);
        this.mapState = mapState;
    }

    @Override
    public int getItemCountInSection(int sectionIndex) {
        return sections.get(sectionIndex).getItems().size();
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @SuppressLint({""})
    @Override
    public void onBindHeaderViewHolder(SectionedAdapter.HeaderHolder holder, int sectionIndex, int headerType) {
        // The cast holds because onCreateHeaderViewHolder only returns HeaderViewHolder; the
        // header shows the section title, its session count as a number, and a plural label for
        // that count from LocaleUtils.
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        Section<Session> section = (Section) sections.get(sectionIndex);
        ArrayList<Session> listItems = section.getItems();
        headerHolder.headerTitle.setText(((Section) sections.get(sectionIndex)).getTitle());
        int pluralSize = listItems.size();
        headerHolder.headerCount.setText(String.valueOf(pluralSize));
        headerHolder.headerDistance.setText(LocaleUtils.getPluralCountLabel(this.context, pluralSize));
    }

    @SuppressLint({""})
    @Override
    public void onBindItemViewHolder(SectionedAdapter.ItemHolder holder, int sectionIndex, int itemOffset, int adjacentOffset) {
        // Date label: the session time and today are both reduced to midnight, and their day keys
        // are compared first and their shifted week values second. A session today gets a fixed
        // string resource, one earlier in the same week its weekday name, and anything older the
        // locale date format.
        ChildViewHolder childHolder = (ChildViewHolder) holder;
        Section<Session> section = (Section) sections.get(sectionIndex);
        Session item = (Session) section.getItems().get(itemOffset);
        long sessionTime = item.getTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(sessionTime);
        // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so cal now holds
        // midnight of the session's day.
        cal.set(11, 0);
        cal.set(12, 0);
        cal.set(13, 0);
        cal.set(14, 0);
        long sessionDayBoundary = DateUtil.keyFromCalendar(cal);
        // DAY_OF_WEEK must be read before the shift below changes cal; 1 is Sunday, so a Wednesday
        // session gives 4 and uses weekdayNames[3].
        int dayIndex = cal.get(7);
        // Field 6 is DAY_OF_YEAR; cal is moved by the day offset DateUtil.weekStartOffset returns
        // for this date, and today gets the same treatment below so the two results can be
        // compared.
        cal.add(6, DateUtil.weekStartOffset(context, cal.getTimeInMillis()));
        long sessionWeekBoundary = cal.getTimeInMillis();
        long todayDayBoundary = DateUtil.todayKey();
        Calendar todayCal = DateUtil.calendarFromKey(todayDayBoundary);
        // Reuses cal for today: the day key is turned back into a calendar, reset to midnight and
        // shifted by the same rule, so session and today are compared on equal terms.
        cal.setTimeInMillis(todayCal.getTimeInMillis());
        cal.set(11, 0);
        cal.set(12, 0);
        cal.set(13, 0);
        cal.set(14, 0);
        cal.add(6, DateUtil.weekStartOffset(context, cal.getTimeInMillis()));
        long todayWeekBoundary = cal.getTimeInMillis();
        // Same-day is tested first because a session from today also matches the current week and
        // would otherwise show a weekday name.
        if (sessionDayBoundary == todayDayBoundary) {
            childHolder.paceText.setText(context.getString(2131887465));
        } else if (sessionWeekBoundary == todayWeekBoundary) {
            childHolder.paceText.setText(weekdayNames[dayIndex - 1]);
        } else {
            childHolder.paceText.setText(simpleDateFormat.format(sessionTime));
        }

        int sessionCode = item.getCode();
        // Splits the session code into two 1-based parts by columns: weekNum is the code divided
        // by columns rounded up, and weekDay is the position within that group. With columns 3,
        // code 7 gives (2+7)/3 = 3 and (6 % 3)+1 = 1, and code 6 gives 2 and 3. This needs columns
        // above zero and a code of at least 1.
        int weekNum = ((columns - 1) + sessionCode) / columns;
        int weekDay = ((sessionCode - 1) % columns) + 1;
        TextView textView = childHolder.titleText;
        Locale defaultLocaleNoContext = StepHelper.getDefaultLocaleNoContext();
        String str = StringDecoder.decode("", "");
        Object[] objArr = new Object[2];
        Object[] objArr2 = new Object[1];
        objArr2[0] = String.valueOf(weekNum);
        objArr[0] = context.getString(2131887748, objArr2);
        Object[] objArr3 = new Object[1];
        objArr3[0] = String.valueOf(weekDay);
        objArr[1] = context.getString(2131886426, objArr3);
        // The two localized parts fill a decoded format pattern, formatted with StepHelper's
        // default locale.
        textView.setText(String.format(defaultLocaleNoContext, str, objArr));
        Object[] caloriesFmt = new Object[1];
        // getScoreJ is rounded to one decimal with HALF_UP before formatting, so 12.25 becomes
        // 12.3; the result is shown in avgSpeedText.
        BigDecimal roundedCalories = new BigDecimal(item.getScoreJ()).setScale(1, RoundingMode.HALF_UP);
        TextView textView2 = childHolder.avgSpeedText;
        Locale defaultLocale2 = StepHelper.getDefaultLocale();
        String str2 = StringDecoder.decode("", "");
        caloriesFmt[0] = Float.valueOf(roundedCalories.floatValue());
        textView2.setText(String.format(defaultLocale2, str2, caloriesFmt));
        // Ratio of getScoreH to getScoreI, set to zero when getScoreI is not positive so no
        // division by zero occurs; 3000 and 1200 give 2.5. StepHelper.paceFromSpeed turns it into
        // a value for the current unit system, which is cut to int and shown through formatTime.
        float distanceMeters = item.getScoreI() > 0.0f ? item.getScoreH() / item.getScoreI() : 0.0f;
        int paceVal = (int) StepHelper.paceFromSpeed(distanceMeters, unitSystem);
        childHolder.speedText.setText(StepHelper.formatTime(paceVal, false));
        // getScoreH divided by 1000, so 3000 gives 3.0; unit system 0 keeps this value with fixed
        // unit labels, while any other system converts it with kilometersToMiles and labels it
        // through LocaleUtils.getUnitLabel.
        float distanceKm = item.getScoreH() / 1000.0f;
        if (unitSystem == 0) {
            childHolder.elevationText.setText(context.getString(2131887674));
            childHolder.dateText.setText(context.getString(2131887678));
        } else {
            distanceKm = StepMetrics.kilometersToMiles(distanceKm);
            childHolder.elevationText.setText(LocaleUtils.getUnitLabel(context, distanceKm));
            childHolder.dateText.setText(context.getString(2131887679));
        }
        // Reset on every bind because the flag array is shared by all rows; a true left over from
        // an earlier row would otherwise hide this row's map.
        unitFlag[0] = false;
        childHolder.stepsText.setText(StepHelper.formatWithFlags(distanceKm, unitFlag));
        if (useMaps) {
            PathSpec routeSel = item.getMetrics();
            // The fallback image is shown when the route has no points or when formatWithFlags set
            // unitFlag[0]; INVISIBLE rather than GONE keeps both views' space in the layout.
            if (routeSel.points == null || unitFlag[0]) {
                childHolder.mapContainer.setVisibility(View.VISIBLE);
                childHolder.routeMap.setVisibility(View.INVISIBLE);
            } else {
                childHolder.mapContainer.setVisibility(View.INVISIBLE);
                childHolder.routeMap.setVisibility(View.VISIBLE);
                childHolder.routeMap.setMapRouteInfo(routeSel);
            }
            int routeIdx = routeSel.order;
            // Orders outside 1 to routeIcons.length hide the icon instead of indexing past the
            // array.
            if (routeIdx < 1 || routeIdx > routeIcons.length) {
                childHolder.routeIcon.setVisibility(View.INVISIBLE);
            } else {
                childHolder.routeIcon.setImageResource(routeIcons[routeIdx - 1]);
                childHolder.routeIcon.setVisibility(View.VISIBLE);
            }
            // Map rows show getScoreI through DateUtil.formatHms and hide durationText, so the
            // separate duration unit text only appears in the list layout.
            childHolder.timeText.setText(DateUtil.formatHms(item.getScoreI()));
            childHolder.durationText.setVisibility(View.GONE);
            float dateWidth = TextAutoSize.measureViewText(childHolder.dateText);
            float calWidth = TextAutoSize.measureViewText(childHolder.caloriesText);
            float speedWidth = TextAutoSize.measureViewText(childHolder.speedText);
            float avgWidth = TextAutoSize.measureViewText(childHolder.avgSpeedText);
            float timeWidth = TextAutoSize.measureViewText(childHolder.timeText);
            // availableWidth, smallTextSize and normalTextSize start at zero, are filled on first
            // use and are then reused for all rows; the sizes come from system display metrics.
            if (availableWidth <= 0.0f) {
                availableWidth = Resources.getSystem().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(childHolder.itemView.getContext(), 140.0f);
            }
            float totalWidth = dateWidth + calWidth + speedWidth + avgWidth + timeWidth;
            if (smallTextSize <= 0.0f) {
                smallTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11.0f, Resources.getSystem().getDisplayMetrics());
            }
            if (normalTextSize <= 0.0f) {
                normalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13.0f, Resources.getSystem().getDisplayMetrics());
            }
            // When the five measured widths together exceed the budget (say 950 px against 900)
            // and timeText is still larger than 11 sp, all six stat texts drop to 11 sp; otherwise
            // any size other than 11 sp is set to 13 sp. A holder already at 11 sp matches neither
            // branch and keeps 11 sp when rebound. Unit 0 in setTextSize is
            // TypedValue.COMPLEX_UNIT_PX.
            if (availableWidth < totalWidth && childHolder.timeText.getTextSize() > smallTextSize) {
                childHolder.dateText.setTextSize(0, smallTextSize);
                childHolder.caloriesText.setTextSize(0, smallTextSize);
                childHolder.durationText.setTextSize(0, smallTextSize);
                childHolder.speedText.setTextSize(0, smallTextSize);
                childHolder.avgSpeedText.setTextSize(0, smallTextSize);
                childHolder.timeText.setTextSize(0, smallTextSize);
            } else if (childHolder.timeText.getTextSize() != smallTextSize) {
                childHolder.dateText.setTextSize(0, normalTextSize);
                childHolder.caloriesText.setTextSize(0, normalTextSize);
                childHolder.durationText.setTextSize(0, normalTextSize);
                childHolder.speedText.setTextSize(0, normalTextSize);
                childHolder.avgSpeedText.setTextSize(0, normalTextSize);
                childHolder.timeText.setTextSize(0, normalTextSize);
            }
        } else {
            // Without maps the duration comes as a pair: first is the display text, and second is
            // an Integer string resource id for the unit, which setText(int) resolves.
            Pair durationPair = DateUtil.formatDurationWithUnit(item.getScoreI());
            childHolder.timeText.setText((CharSequence) durationPair.first);
            childHolder.durationText.setText(((Integer) durationPair.second).intValue());
        }
    }
    private float smallTextSize;
    private float normalTextSize;

    /**
     * Replaces the held list's contents in place and notifies every section; sections2 must be a
     * different list object, because clear runs before addAll.
     */
    public void updateSections(ArrayList<Section<Session>> sections2) {
        sections.clear();
        sections.addAll(sections2);
        notifyAllSectionsChanged();
    }

    /**
     * Only rereads the unit setting; rows already bound keep their old units until the caller
     * rebinds them.
     */
    public void refreshUnit() {
        unitSystem = AppSettings.getUnitType2(context);
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131558949, parent, false));
    }

    private Context context;
    /**
     * Group size used to split session codes into weekNum and weekDay; set once from
     * StepHelper.getScaledValue.
     */
    int columns;
    private SimpleDateFormat simpleDateFormat;
    private boolean useMaps;

    @Override
    public ChildViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // The map and list layouts differ; useMaps is passed as hasMap so the holder knows which
        // layout it got.
        ChildViewHolder holder = new ChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(useMaps ? 2131558948 : 2131558947, parent, false), useMaps);
        // Only layouts with a route view get the calls c, g and r in that order, with c taking the
        // mapState held at this moment, and are then registered in mapViews.
        if (holder.routeMap != null) {
            holder.routeMap.c(mapState);
            holder.routeMap.g();
            holder.routeMap.r();
            mapViews.add(new WeakReference<>(holder.routeMap));
        }
        return holder;
    }

    /**
     * Calls d on each route view still referenced; collected entries are skipped but stay in the
     * list.
     */
    public void createMaps() {
        Iterator<WeakReference<MapView>> it = mapViews.iterator();
        while (it.hasNext()) {
            MapView mapView = it.next().get();
            if (mapView != null) {
                mapView.d();
            }
        }
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    /**
     * Every section gets a header and none gets a footer, so onBindHeaderViewHolder runs for every
     * section.
     */
    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    /**
     * Calls e on each route view still referenced, skipping collected entries.
     */
    public void resumeMaps() {
        Iterator<WeakReference<MapView>> it = mapViews.iterator();
        while (it.hasNext()) {
            MapView mapView = it.next().get();
            if (mapView != null) {
                mapView.e();
            }
        }
    }

    /**
     * Calls f on each route view still referenced, skipping collected entries.
     */
    public void pauseMaps() {
        Iterator<WeakReference<MapView>> it = mapViews.iterator();
        while (it.hasNext()) {
            MapView mapView = it.next().get();
            if (mapView != null) {
                mapView.f();
            }
        }
    }

    /**
     * Calls g on each live route view, the same method onCreateItemViewHolder calls right after c.
     */
    public void destroyMaps() {
        Iterator<WeakReference<MapView>> it = mapViews.iterator();
        while (it.hasNext()) {
            MapView mapView = it.next().get();
            if (mapView != null) {
                mapView.g();
            }
        }
    }

    /**
     * Passes the one outState bundle to l on each live route view, so all views write into the
     * same bundle.
     */
    public void saveMapState(Bundle outState) {
        Iterator<WeakReference<MapView>> it = mapViews.iterator();
        while (it.hasNext()) {
            MapView mapView = it.next().get();
            if (mapView != null) {
                mapView.l(outState);
            }
        }
    }

    /**
     * Calls n on each route view still referenced, skipping collected entries.
     */
    public void startMaps() {
        Iterator<WeakReference<MapView>> it = mapViews.iterator();
        while (it.hasNext()) {
            MapView mapView = it.next().get();
            if (mapView != null) {
                mapView.n();
            }
        }
    }

    /**
     * Calls o on each route view still referenced, skipping collected entries.
     */
    public void stopMaps() {
        Iterator<WeakReference<MapView>> it = mapViews.iterator();
        while (it.hasNext()) {
            MapView mapView = it.next().get();
            if (mapView != null) {
                mapView.o();
            }
        }
    }

    /**
     * Only affects route views created after this call, because mapState is read solely in
     * onCreateItemViewHolder.
     */
    public void setMapState(Bundle mapState2) {
        mapState = mapState2;
    }

    private Bundle mapState;
}
