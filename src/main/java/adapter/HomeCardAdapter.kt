/*
 * Binds a mixed list of home-screen cards to a RecyclerView, giving each card type its own layout
 * and filling that layout from the card's data object. getItemViewType turns each item's CardType
 * into its ordinal. onCreateViewHolder maps the ordinal back, inflates the matching layout,
 * applies configured heights and builds a CardViewHolder, which attaches click listeners for that
 * type once. onBindViewHolder casts the card's data to the expected model and updates views; some
 * models carry one-shot flags (animation count, changed, force-animation) that binding clears so
 * their animation plays once. Clicks are debounced per view and forwarded to the item click
 * listener, while cup taps go to the separately set cup listener.
 */
package adapter

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.base.StringDecoder
import app.config.DensityUtils
import app.config2.DateUtil
import config.UiConfig
import spans.underline
import labels.formatTime
import labels.getTitleResId
import app.timeline2.CardType
import app.timeline2.HomeCard
import app.timeline2.TodayProgressCard
import app.timeline2.WaterCard
import app.timeline2.WeekDayInfo
import app.util.AppSettings
import util.DeviceUtils
import app.util.FeatureFlags
import app.util.LocaleUtils as LanguageUtils
import app.util.TextAutoSize
import app.broadcast.LocalBroadcaster
import app.config.DensityUtils as DimenUtils
import heartrate.advice.IntervalFinder
import java.util.Locale
import kotlin.math.min
import heartrate.advice.HeartRateRanges
import level.BpmInterval
import permission.PermissionUtil
import steptracker.stepcounter.pedometer.MainActivity
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.hr.core.db.HeartRateInfo
import steptracker.stepcounter.pedometer.view.HeartRateProgressView
import steptracker.stepcounter.pedometer.view.TodayProgressBar
import steptracker.stepcounter.pedometer.water.WaterTitleView
import steptracker.stepcounter.pedometer.widgets.WaterCupLayout
import steptracker.stepcounter.pedometer.widgets.WeekGoalView

/**
 * cardHeight and secondaryHeight are dp values, converted to pixels in onCreateViewHolder for the
 * today-progress card and the week-day header. items is only read, by adapter position, so its
 * size and order must match what the RecyclerView was last notified of.
 */
class HomeCardAdapter(private  val cardHeight:Float,private  val secondaryHeight:Float,private val items: List<HomeCard>,  private val clickListener: OnItemClickListener) : RecyclerView.Adapter<HomeCardAdapter.CardViewHolder>() {
    /**
     * Receives cup taps with the adapter, the holder's position and the tapped cup; the holder
     * passes the cup index as an Int through the Any parameter.
     */
    interface OnCupClickListener {
        fun onCupClick(adapter: RecyclerView.Adapter<*>, position: Int, cup: Any)
    }

    /**
     * Dereferenced with !! in CardViewHolder.onCupClick, so it has to be set before any cup tap
     * reaches a water card.
     */
    private var listener: OnCupClickListener? = null

    fun getListener(): OnCupClickListener? {
        return listener
    }

    fun setListener(listener: OnCupClickListener?) {
        this.listener = listener
    }

    /**
     * cardType is fixed per holder, matching the layout it was inflated for; it decides which
     * views get click listeners at construction and what onClick does first. Every lookup is
     * nullable because each layout holds only some of these ids.
     */
    inner class CardViewHolder(view: View,private val cardType:CardType) : RecyclerView.ViewHolder(view), View.OnClickListener, WaterCupLayout.OnCupClickListener {
        /**
         * A second click on the same view within 400 ms or less of the last accepted one is
         * ignored; with clicks at 1000 and 1350 ms the second is dropped (350 <= 400), while one
         * at 1401 ms passes.
         */
        private val clickIntervalMs = 400 // debounce threshold
        /**
         * Keyed by view id, so different buttons in one card debounce independently; the map lives
         * as long as the holder, across rebinds.
         */
        private val lastClickTimes = hashMapOf<Int, Long>() // key: viewId

        val headerView: TextView? = view.findViewById(R.id.header_text_view)
        private val iconView: ImageView? = view.findViewById(R.id.icon_image_view)
        val firstImageView: ImageView? = view.findViewById(R.id.image_view)
        val secondImageView: ImageView? = view.findViewById(R.id.second_image_view)
        val unitView: TextView? = view.findViewById(R.id.unit_text_view)
        val dataHintView:TextView? = view.findViewById(R.id.data_hint_view)
        val progressBar:TodayProgressBar? = view.findViewById(R.id.progress_bar)
        private val topView:View? = view.findViewById(R.id.top_view)
        private val secondTopView:View? = view.findViewById(R.id.second_top_view)
        private val bottomView:View? = view.findViewById(R.id.bottom_view)
        val primaryTextView:TextView? = view.findViewById(R.id.primary_text_view)
        val secondaryTextView:TextView? = view.findViewById(R.id.secondary_text_view)
        val tertiaryTextView:TextView? = view.findViewById(R.id.tertiary_text_view)
        val weekTextView1:TextView? = view.findViewById(R.id.week_text_view1)
        val goalTextView:TextView? = view.findViewById(R.id.goal_text_view)
        val weekTextView2:TextView? = view.findViewById(R.id.week_text_view2)
        val detailTextView:TextView? = view.findViewById(R.id.detail_text_view)
        val weekGoalView:WeekGoalView? = view.findViewById(R.id.week_goal_view)
        /**
         * Typed as plain View; cupLayout below is the same view cast, and is null when the layout
         * has no cup view or it is not a WaterCupLayout.
         */
        val cupContainer = view.findViewById<View>(R.id.cup_view)
        val secondaryContainer = view.findViewById<View>(R.id.water_secondary_view)
        
        // Mark that this is a WaterCupLayout for type checking
        val cupLayout: WaterCupLayout? = cupContainer as? WaterCupLayout
        val cupHeaderTextView = view.findViewById<WaterTitleView>(R.id.cup_header_view)
        val cupNameTextView = view.findViewById<TextView>(R.id.cup_name_view)
        private val addTextView = view.findViewById<TextView>(R.id.add_text_view)
        private val cupDetailView = view.findViewById<FrameLayout>(R.id.tv_action)
        private val cupHinTextView = view.findViewById<TextView>(R.id.cup_hint_view)

        private val actionImageView = view.findViewById<ImageView>(R.id.btn_close)
        val hrTextView = view.findViewById<AppCompatTextView>(R.id.hr_text_view)
        private val zoneView = view.findViewById<FrameLayout>(R.id.zone_view)
        val zoneHintView = view.findViewById<AppCompatTextView>(R.id.zone_hint_text_view)
        /**
         * Looked up through itemView, the same root as view, so it resolves the same way as the
         * other lookups.
         */
        private val alarmTitleView = itemView.findViewById<TextView>(R.id.title_text_view)
        val waterProgressTextView = view.findViewById<AppCompatTextView>(R.id.zone_status_text_view)
        private val frame = view.findViewById<FrameLayout>(R.id.frame1)
        private val frameSecondList = view.findViewById<FrameLayout>(R.id.frame2)
        val topList = view.findViewById<View>(R.id.top_list_view)
        val bottomList = view.findViewById<View>(R.id.bottom_list_view)

        val dataView = view.findViewById<TextView>(R.id.data_view)
        val detailView = view.findViewById<LinearLayout>(R.id.detail_layout)
        val zoneColorView = view.findViewById<View>(R.id.zone_color_view)
        val zoneTextView = view.findViewById<TextView>(R.id.zone_text_view)
        val hrTitleView = view.findViewById<TextView>(R.id.hr_title_text_view)
        val zoneValueView = view.findViewById<TextView>(R.id.item_hr_text_view)
        val tipTextView = view.findViewById<TextView>(R.id.top_text_view)
        val zoneProgressView = view.findViewById<HeartRateProgressView>(R.id.progress_view)
        private val zoneInfoLayout = view.findViewById<LinearLayoutCompat>(R.id.zone_info_container)
        /**
         * Hidden in onClick for alarm cards and set visible or gone on each bind from the
         * permission and feature flag.
         */
        val alarmTwImage = view.findViewById<ImageView>(R.id.flip_img_view)
        
        // Setup click listeners based on card type
        init {
            // Runs once per holder, so listeners are attached at creation and not again on every
            // bind.
            setupClickListeners();
        }
        
        /**
         * For each card type, registers this holder as the click listener on the views that should
         * react; all of them end in onClick, which passes the clicked View on so the item listener
         * can tell which part was tapped by its id. Water cards also route cup taps from the cup
         * layout to onCupClick.
         */
        private fun setupClickListeners() {
            val context = itemView.context
            
            when (cardType) {
                CardType.WATER -> {
                    // Set up water cup specific listeners
                    cupLayout?.setmListener(this@CardViewHolder)

                    cupHeaderTextView?.setOnClickListener(this@CardViewHolder)
                    addTextView?.setOnClickListener(this@CardViewHolder)
                    cupDetailView?.setOnClickListener(this@CardViewHolder)
                    actionImageView?.setOnClickListener(this@CardViewHolder)
                }
                
                CardType.BANNER -> {
                    itemView.setOnClickListener(this@CardViewHolder)
                    actionImageView?.setOnClickListener(this@CardViewHolder)
                    cupHinTextView?.setOnClickListener(this@CardViewHolder)
                }
                
                CardType.TIP -> {
                    zoneView?.setOnClickListener(this@CardViewHolder)
                    actionImageView?.setOnClickListener(this@CardViewHolder)
                    zoneHintView?.setOnClickListener(this@CardViewHolder)
                }

                CardType.TITLE -> {
                    alarmTitleView?.setOnClickListener(this@CardViewHolder)
                }

                CardType.HEART_RATE -> {
                    bottomList?.setOnClickListener(this@CardViewHolder)
                    frame?.setOnClickListener(this@CardViewHolder)
                    frameSecondList?.setOnClickListener(this@CardViewHolder)
                    actionImageView?.setOnClickListener(this@CardViewHolder)
                }

                CardType.TODAY_PROGRESS -> {
                    itemView.setOnClickListener(this@CardViewHolder)
                    secondImageView?.setOnClickListener(this@CardViewHolder)
                    firstImageView?.setOnClickListener(this@CardViewHolder)
                    iconView?.setOnClickListener(this@CardViewHolder)
                    topView?.setOnClickListener(this@CardViewHolder)
                    secondTopView?.setOnClickListener(this@CardViewHolder)
                    bottomView?.setOnClickListener(this@CardViewHolder)
                    unitView?.setOnClickListener(this@CardViewHolder)

                    // INVISIBLE rather than GONE keeps the icon's space, so the rest of the card
                    // layout does not shift.
                    if (iconView != null && UiConfig.shouldHideIcon(itemView.context)) {
                        iconView.visibility = View.INVISIBLE;
                    }

                    // Narrow screens use the alternative text size
                    val size = context?.let { DensityUtils.getScreenWidth(it) }
                    // Screens whose width from DensityUtils is 480 or less get the smaller size;
                    // fitTextViews in onBindViewHolder can later replace the size of these same
                    // three views once they are measured.
                    if (size != null && size <= 480) {
                        goalTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP,context.resources.getDimension(R.dimen._9sdp))
                        tertiaryTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP,context.resources.getDimension(R.dimen._9sdp))
                        primaryTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP,context.resources.getDimension(R.dimen._9sdp))
                    }
                }
                
                else -> {
                    // Default click listener for other card types
                    itemView.setOnClickListener(this@CardViewHolder)
                }
            }
        }

        /**
         * Reports the cup index together with the holder's current adapter position.
         */
        override fun onCupClick(cupIndex: Int) {
            listener!!.onCupClick(this@HomeCardAdapter, adapterPosition, cupIndex)
        }

        /**
         * Each accepted click first runs type-specific work and then reaches clickListener with
         * the clicked view.
         */
        override fun onClick(v: View?) {
            val position = adapterPosition
            v ?: return
            // adapterPosition is negative while the holder is not tied to an item (for example
            // during removal), and such clicks are dropped.
            if (position < 0) return

            val viewId = v.id
            val now = SystemClock.elapsedRealtime()
            // A view never clicked defaults to 0, and elapsed time since boot is far above 400 ms,
            // so its first click passes.
            val last = lastClickTimes[viewId] ?: 0L
            if (now - last <= clickIntervalMs) return // debounce
            // Stored only for accepted clicks, so a burst of rapid taps is measured against the
            // last accepted one.
            lastClickTimes[viewId] = now

            // Clicking the alarm card hides its image
            when (cardType) {
                CardType.ALARM -> {
                    // Hides the image at once on tap; the next bind sets its visibility again from
                    // the permission and feature flag.
                    alarmTwImage?.visibility = View.GONE
                }
                else -> {}
            }

            // Notify the click listener
            clickListener.onItemClick(this@HomeCardAdapter, position, v)
        }
    }

    /**
     * The early returns inside a branch stop binding for that card, leaving the remaining views as
     * the recycled holder last had them.
     */
    @SuppressLint("")
    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        // Defensive checks
        if (position !in items.indices) return
        val context = holder.itemView.context
        // The ordinal from getItemViewType, turned back into a CardType for the when below.
        val cardType = getItemViewType(position)
        val homeCard = items[position]

        val itemView = holder.itemView
        if (itemView is ConstraintLayout) {
            // Minimum height only grows: a card asking for 300 on a view at 200 raises it to 300,
            // while a later card asking for 150 leaves 300, since holders are reused.
            val height = homeCard.getMinHeight()
            val minHeight = itemView.minimumHeight
            if (height > minHeight) {
                itemView.minimumHeight = height
            }
        }

        when (CardType.fromOrdinal(cardType)) {

            CardType.WEEK_DAY -> {
                // Week-day cards without WeekDayInfo data are not bound.
                if (homeCard.getData() !is WeekDayInfo) return

                val weekDayInfo = homeCard.getData() as WeekDayInfo

                holder.detailTextView?.text = "" + weekDayInfo.getSummary()

                // The summary's click listener is attached only while the week report is enabled,
                // and is replaced on every bind; it resets a long preference to 0 and sends a
                // local broadcast carrying an integer extra and today's key from DateUtil.
                if (AppSettings.isWeekReportEnabled()) {
                    holder.detailTextView?.setOnClickListener {
                        AppSettings.putLongPref(
                            holder.itemView.context,
                            StringDecoder.decode("", ""),
                            0L
                        )

                        val activityName = StringDecoder.decode("", "")
                        val day = DateUtil.todayKey()
                        val intent = Intent(activityName)
                            .putExtra(StringDecoder.decode("", ""), 262144)
                            .putExtra(StringDecoder.decode("", ""), day)

                        LocalBroadcaster.getInstance(holder.itemView.context).sendBroadcast(intent)
                    }
                }

                holder.weekGoalView?.apply {
                    // The locale is reset before the week view is filled, so its day labels use
                    // the app's chosen language tag.
                    LanguageUtils.checkAndResetLocale(this.context, MainActivity.languageTag)
                    setWeekData(
                        weekDayInfo.getDays(),
                        weekDayInfo.getValues(),
                        weekDayInfo.getGoal()
                    )
                    setChanged(weekDayInfo.isChanged())

                    // The changed flag is consumed here: with a nonzero change time the animation
                    // plays and the model flag is cleared, so rebinding the same card does not
                    // replay it.
                    if (weekDayInfo.isChanged() && weekDayInfo.getChangeTime() != 0L) {
                        weekDayInfo.setChanged(false)
                        playAnimation()
                    }
                }
            }

            CardType.TODAY_PROGRESS -> {
                // The locale is reset next, before the unit label is built, so the label comes out
                // in the app's language.
                if (homeCard.getData() !is TodayProgressCard) return

                LanguageUtils.checkAndResetLocale(
                    context,
                    MainActivity.languageTag
                )

                val todayProgressCard = homeCard.getData() as TodayProgressCard

                val stepUnit: String =
                    LanguageUtils.getCountLabel(context, todayProgressCard.getUnitType())

                // A positive animation count makes this bind animate the bar and then zeroes the
                // count, so later binds draw the same values without animation.
                if (todayProgressCard.getAnimCount() > 0) {
                    holder.progressBar?.animateProgress(
                        holder.headerView,
                        todayProgressCard.getCurrent(),
                        todayProgressCard.getTarget(),
                        todayProgressCard.getPercent()
                    )
                    todayProgressCard.setAnimCount(0)
                } else {
                    holder.progressBar?.setProgress(
                        holder.headerView,
                        todayProgressCard.getCurrent(),
                        todayProgressCard.getTarget(),
                        todayProgressCard.getPercent(),
                        true
                    )
                }
                holder.primaryTextView?.text = todayProgressCard.getPrimaryText()
                holder.tertiaryTextView?.text = todayProgressCard.getTertiaryText()
                holder.goalTextView?.text = todayProgressCard.getGoalText()
                holder.secondaryTextView?.text = todayProgressCard.getSecondaryText()
                // With a goal of 10000 and a unit label of "steps" this reads "/10000 steps".
                holder.unitView?.text =
                    "/" + todayProgressCard.getGoal() + " " + stepUnit

                // With steps or active tracking the normal readout shows at full header opacity;
                // otherwise the hint and the alternate image appear and the header is dimmed to
                // half.
                if (todayProgressCard.hasSteps() || todayProgressCard.isTracking()) {
                    holder.dataHintView?.visibility = View.INVISIBLE
                    holder.firstImageView?.visibility = View.VISIBLE
                    holder.unitView?.visibility = View.VISIBLE
                    holder.secondImageView?.visibility = View.GONE
                    holder.headerView?.alpha = 1.0f
                } else {
                    holder.dataHintView?.visibility = View.VISIBLE
                    holder.secondImageView?.visibility = View.VISIBLE
                    holder.firstImageView?.visibility = View.INVISIBLE
                    holder.unitView?.visibility = View.INVISIBLE
                    holder.headerView?.alpha = 0.5f
                }

                // Auto resize text sizes
                if (holder.primaryTextView != null && holder.tertiaryTextView != null && holder.goalTextView != null) {
                    val textView1 = holder.primaryTextView!!
                    val textView2 = holder.tertiaryTextView!!
                    val textView3 = holder.goalTextView!!

                    val text1 = textView1.text.toString()
                    val text2 = textView2.text.toString()
                    val text3 = textView3.text.toString()

                    val defaultSize = R.dimen._17sdp
                    val minSize = R.dimen._9ssp

                    fitTextViews(
                        context,
                        textView1,
                        textView2,
                        textView3,
                        text1,
                        text2,
                        text3,
                        defaultSize,
                        minSize
                    )
                }

                // Auto resize text sizes
                if (holder.secondaryTextView != null && holder.weekTextView1 != null && holder.weekTextView2 != null) {
                    val textView1 = holder.secondaryTextView!!
                    val textView2 = holder.weekTextView1!!
                    val textView3 = holder.weekTextView2!!

                    val text1 = textView1.text.toString()
                    val text2 = textView2.text.toString()
                    val text3 = textView3.text.toString()

                    val defaultSize = R.dimen._22ssp
                    val minSize = R.dimen._17sdp

                    fitTextViews(
                        context,
                        textView1,
                        textView2,
                        textView3,
                        text1,
                        text2,
                        text3,
                        defaultSize,
                        minSize
                    )
                }

            }

            CardType.WATER -> {
                // Cup details are bound only for WaterCard data; the add button below is sized for
                // any water card.
                if (homeCard.getData() is WaterCard) {
                    LanguageUtils.checkAndResetLocale(
                        context,
                        MainActivity.languageTag
                    )

                    val waterCard = homeCard.getData() as WaterCard

                    // Shows either the cup grid or the secondary container, never both.
                    if (waterCard.isCupVisible()) {
                        holder.cupContainer?.visibility = View.VISIBLE
                        holder.secondaryContainer?.visibility = View.GONE
                        holder.cupLayout?.setCupCount(waterCard.getGoalDays(), waterCard.getCupLabels(), waterCard.getCupName())

                        holder.cupNameTextView?.text = waterCard.getCupName()
                        holder.cupHeaderTextView?.bind(
                            context,
                            waterCard.getTitle(),
                            waterCard.getUnitType()
                        )
                    } else {
                        holder.cupContainer?.visibility = View.GONE
                        holder.secondaryContainer?.visibility = View.VISIBLE
                    }
                }

                // Locale.ROOT keeps the uppercase form independent of the device locale, for
                // example Turkish dotted i. The size is fitted to a width of _155sdp minus _94sdp
                // and a height of _34sdp.
                holder.waterProgressTextView?.apply {
                    text =
                        context.getString(R.string.add).uppercase(Locale.ROOT)
                    // Auto fit the text size
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, TextAutoSize.getAutoSize(
                        this, DimenUtils.getDimen(context, R.dimen._155sdp) - DimenUtils.getDimen(
                            context,
                            R.dimen._94sdp
                        ), DimenUtils.getDimen(
                            context,
                            R.dimen._34sdp
                        ), TypedValue.COMPLEX_UNIT_DIP, this.text))
                }
            }

            // Tip cards show fixed strings, with the zone hint underlined as a link-like span.
            CardType.TIP -> {
                holder.hrTextView?.setText(context.getString(R.string.busy_with_more_intense_workout))
                holder.zoneHintView?.apply {
                    val text = context.getString(R.string.track_heart_rate_by_selecting_zone)
                    this.text = text.underline()
                }

                holder.waterProgressTextView?.text =
                    context.getString(R.string.select).uppercase(Locale.ROOT)
                // Same fitting as the water card's add button, applied to the uppercase select
                // label.
                holder.waterProgressTextView?.apply {
                    // Auto fit the text size
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, TextAutoSize.getAutoSize(
                        this, DimenUtils.getDimen(context, R.dimen._155sdp) - DimenUtils.getDimen(
                            context,
                            R.dimen._94sdp
                        ), DimenUtils.getDimen(
                            context,
                            R.dimen._34sdp
                        ), TypedValue.COMPLEX_UNIT_DIP, this.text))
                }
            }

            CardType.HEART_RATE -> {

                // Decides which list shows: the bottom list with readings when the device has
                // heart-rate data, otherwise the top list.
                val hasHeartRateData = DeviceUtils.hasHeartRateData(context)
                holder.tipTextView?.text = context.getString(R.string.long_inactivity_alert)

                if (hasHeartRateData) {
                    holder.topList?.visibility = View.GONE
                    holder.bottomList?.visibility = View.VISIBLE

                    // With a HeartRateInfo reading the detail block shows; without one a
                    // placeholder text and a zero heart rate are shown instead.
                    if (homeCard.getData() is HeartRateInfo) {
                        holder.detailView?.visibility = View.VISIBLE
                        holder.hrTitleView?.visibility = View.VISIBLE
                        holder.dataView?.visibility = View.GONE
                        val data = homeCard.getData() as HeartRateInfo
                        holder.zoneValueView?.text = data.getBpm().toString()
                        holder.hrTitleView?.text = formatTime(data.getRecordTime(), context)

                        val intervals: List<BpmInterval> = HeartRateRanges.getIntervals(context, data.age, data.gender)

                        // The progress range comes from the second interval when more than two
                        // exist; with two or fewer, even if intervals[1] exists, it falls back to
                        // 60 to 100.
                        val (minBpm, maxBpm) = if (intervals.size > 2) {
                            intervals[1].min to intervals[1].max
                        } else {
                            60 to 100
                        }

                        // A bpm outside every interval stops binding here, before colour, range
                        // and animation, and before isForceAnim is cleared, so a pending forced
                        // animation stays pending.
                        val bpmInterval = IntervalFinder.findInterval(data.getBpm(), intervals)

                        if(bpmInterval == null) {
                            return
                        }

                        // The interval's level picks the zone title, and its colour resource tints
                        // both the title text and the rounded marker.
                        val titleResId: Int = getTitleResId(bpmInterval.level)
                        holder.zoneTextView?.text = context.getString(titleResId)
                        holder.zoneTextView?.setTextColor(
                            ContextCompat.getColor(
                                context,
                                bpmInterval.colorRes
                            )
                        )

                        // Rounded background in the zone colour
                        val size = holder.itemView.context.resources.getDimensionPixelSize(R.dimen._24sdp)
                        val corner = holder.itemView.context.resources.getDimensionPixelSize(R.dimen._50sdp)
                        holder.zoneColorView?.background = TextAutoSize.createRoundRectDrawable(size, corner, ContextCompat.getColor(context, bpmInterval.colorRes))
                        holder.zoneProgressView?.setRange(minBpm, maxBpm)

                        // Only a forced reading sets the heart rate on the progress view and, when
                        // that animation ends, starts the pulse; the flag is cleared after either
                        // path so the next bind does not animate.
                        if(data.isForceAnim) {
                            holder.zoneProgressView?.setHeartRate(data.getBpm())
                            holder.zoneProgressView?.setListenAnimEnd {
                                playPulseAnimation(holder)
                            }
                        }
                        data.isForceAnim = false
                    } else {
                        // The placeholder text is produced by StringDecoder.
                        holder.zoneValueView?.text = StringDecoder.decode("", "")
                        holder.detailView?.visibility = View.GONE
                        holder.hrTitleView?.visibility = View.GONE
                        holder.dataView?.visibility = View.VISIBLE
                        holder.zoneProgressView?.setHeartRate(0)
                    }
                } else {
                    holder.topList?.visibility = View.VISIBLE
                    holder.bottomList?.visibility = View.GONE
                }
            }

            // Banner content comes from its layout; its clicks are handled by the holder.
            CardType.BANNER -> {}

            CardType.ALARM -> {
                // The image is hidden when the feature flag is on or the permission is already
                // granted, and shown otherwise.
                if (FeatureFlags.isFeature156(context) || PermissionUtil.hasPermission(context)) {
                    holder.alarmTwImage?.visibility = View.GONE
                } else {
                    holder.alarmTwImage?.visibility = View.VISIBLE
                }
            }

            else -> {
                // Picks the title by the card's own type, the same value the view type was taken
                // from; any type other than feedback, permission and task gets the manage string.
                holder.itemView.findViewById<TextView>(R.id.title_text_view)?.setText(when (homeCard.getType()) {
                    CardType.FEEDBACK -> R.string.today_card_feedback
                    CardType.PERMISSION -> R.string.today_card_permission
                    CardType.TASK -> R.string.today_card_task
                    else -> R.string.today_card_manage
                })
            }
        }

    }

    /**
     * Create custom animation for zone progress view
     */
    private fun playPulseAnimation(holder: CardViewHolder) {
        // Skips the pulse when either view is missing or the container is not attached to a
        // window.
        val container: LinearLayout = holder.detailView ?: return
        val progressView: HeartRateProgressView = holder.zoneProgressView ?: return

        // Context for Animation
        if (container.context == null || !container.isAttachedToWindow) return

        // Reset first
        container.scaleX = 1.0f
        // Scale is reset to 1 first, so an earlier interrupted pulse cannot leave the card shrunk.
        container.scaleY = 1.0f

        // Disable Listener
        progressView.setListenAnimEnd(null)

        // Shrinks the detail block to 97 percent and back over 800 ms with deceleration. The end
        // callback was removed just before, so one heart-rate animation triggers only one pulse.
        val scaleAnim = ValueAnimator.ofFloat(1.0f, 0.97f, 1.0f)
        scaleAnim.addUpdateListener { applyPulseScale(container, it) }
        scaleAnim.interpolator = DecelerateInterpolator()
        scaleAnim.duration = 800

        scaleAnim.start()
    }

    /**
     * Called on every animation frame with the current animated value.
     */
    private fun applyPulseScale(container: LinearLayout, anim: ValueAnimator) {
        val context = container.context
        if (context == null) return
        // The animated value is a Float because the animator was created with ofFloat.
        val factor = anim.animatedValue as Float
        // Set Scale in try-catch
        try {
            // Both axes use the same factor, so the block shrinks uniformly around its pivot.
            container.scaleX = factor
            container.scaleY = factor
        } catch (ex: Exception) {
            // Prevent Crash
            ex.printStackTrace()
        }
    }

    /**
     * Inflates by type, using the parent for layout params without attaching; unknown types use
     * rv_item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val cardType = CardType.fromOrdinal(viewType)
        val layoutResId = when (cardType) {
            CardType.WEEK_DAY -> {
                R.layout.layout_week_day_card
            }

            CardType.TODAY_PROGRESS -> {
                R.layout.layout_today_progress_card
            }

            CardType.WATER -> {
                R.layout.rv_item_cup
            }

            CardType.BANNER -> {
                R.layout.layout_banner_type_card
            } 
            
            CardType.TIP -> {
                R.layout.layout_tip
            }

            CardType.ALARM -> {
                R.layout.item_set_alarm
            }

            CardType.HEART_RATE -> {
                R.layout.include_heart_rate
            }
            
            CardType.TITLE -> {
                R.layout.include_title_layout
            }
            else ->
                // Default layout
                R.layout.rv_item
        }

        val itemView =
            LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)

        val context = parent.context
        // Adjust height according to the screen density
        if (cardType == CardType.TODAY_PROGRESS) {
            // The today-progress card gets a fixed height from cardHeight converted from dp to
            // pixels.
            itemView.layoutParams.height = DensityUtils.dpToPx(context, cardHeight)
        } else if (cardType == CardType.WEEK_DAY) {
            // Week-day cards keep their own height and resize only the header frame, when the
            // layout has one, from secondaryHeight.
            val secondaryView:View? = itemView.findViewById(R.id.frame_header1)
            if (secondaryView != null) {
                val layoutParams = secondaryView.layoutParams
                layoutParams?.height = DensityUtils.dpToPx(context, secondaryHeight)
            }
        }

        // The resolved type is passed so the holder attaches the listeners that match the inflated
        // layout.
        return CardViewHolder(itemView, cardType)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The enum ordinal is the view type, which onCreateViewHolder and onBindViewHolder turn back
     * through CardType.fromOrdinal.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].getType().ordinal
    }


    /**
     * Gives three text views one shared font size: each text is fitted to its own view's measured
     * width between the min and default dimens, and the smallest result is applied to all three.
     * If any view has not been measured yet (width 0 before layout), one retry is posted on
     * textView1 with attempt set to 1; a second miss gives up.
     */
    private fun fitTextViews(
        context: Context?,
        textView1: TextView?,
        textView2: TextView?,
        textView3: TextView?,
        text1: String,
        text2: String,
        text3: String,
        defaultSizeId: Int,
        minSizeId: Int,
        attempt: Int = 0
    ) {
        if (context?.resources == null ||
            textView1 == null ||
            textView2 == null ||
            textView3 == null) return

        val maxWidthPx = textView1.measuredWidth
        val maxWidth2Px = textView2.measuredWidth
        val maxWidth3Px = textView3.measuredWidth

        // attempt is 0 on the first call and 1 on the posted retry, so at most one extra pass
        // runs.
        if (maxWidthPx <= 0 || maxWidth2Px <= 0 || maxWidth3Px <= 0) {
            // Retry once if width not ready
            if (attempt == 0) {
                textView1.post {
                    fitTextViews(context, textView1, textView2, textView3, text1, text2, text3, defaultSizeId, minSizeId, attempt = 1)
                }
            }
            return
        }

        // Calculate font sizes for each view
        val size1 = TextAutoSize.fitFontSizeToWidth(textView1, maxWidthPx, context.resources.getDimension(minSizeId), context.resources.getDimension(defaultSizeId), 1, text1)
        val size2 = TextAutoSize.fitFontSizeToWidth(textView2, maxWidth2Px, context.resources.getDimension(minSizeId), context.resources.getDimension(defaultSizeId), 1, text2)
        val size3 = TextAutoSize.fitFontSizeToWidth(textView3, maxWidth3Px, context.resources.getDimension(minSizeId), context.resources.getDimension(defaultSizeId), 1, text3)

        // Example: fitted sizes of 40, 36 and 44 px give 36 px for all three views.
        val unifiedSize = min(min(size1, size2), size3)

        // A non-positive result leaves all sizes unchanged.
        if (unifiedSize > 0) {
            // textView1's current size alone is used to decide whether all three are updated.
            if (textView1.textSize != unifiedSize) {
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, unifiedSize)
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, unifiedSize)
                textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, unifiedSize)

                // Force layout refresh
                textView1.requestLayout()
                // Layout is requested and each view redrawn so the new size takes effect on the
                // next frame.
                textView2.requestLayout()
                textView3.requestLayout()
                textView1.postInvalidate()
                textView2.postInvalidate()
                textView3.postInvalidate()
            }
        }
    }
}
