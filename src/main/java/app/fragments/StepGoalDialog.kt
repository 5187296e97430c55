/*
 * Shows a dialog where the user picks a day and an hour and enters a step count for that hour,
 * then saves it. onCreateView reads the requested day from the arguments, setupData derives the
 * starting hour and the 24 hour labels, and bindViews wires the controls and fills the labels and
 * the input from the stored history. The date picker and the hour popup change selectedMillis and
 * selectedHour; each change refreshes the labels and, until the user has typed, reloads the input.
 * On confirm, saveCurrentRecord either writes the record through StepRecordDao or, for today while
 * the counter service runs, broadcasts it to that service.
 */
package app.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.analytics.Analytics
import app.analytics.AnalyticsCategory
import app.analytics.AnalyticsEvent
import app.base.StringDecoder
import app.config.DensityUtils
import app.config2.DateUtil
import app.config2.FeatureFlags
import app.config2.StepHistoryManager
import app.config2.StepRecordDao
import app.countdown.DimensionUtil
import app.font.FontManager
import app.keyboard.KeyboardUtils
import app.lottie.ScreenUtils
import app.popup.ListPopupWindow
import app.util.AnalyticsReporter
import app.util.AppLogger
import app.util.DialogUtils
import app.util.LocaleUtils as LanguageUtils
import app.util.LogUtils
import app.util.StepUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.min
import steptracker.stepcounter.pedometer.MainActivity
import steptracker.stepcounter.pedometer.R

/**
 * Dialog used to add or edit records.
 */
class StepGoalDialog : app.fragments.SizedDialogFragment() {

    /**
     * History entry of the selected day, cached by updateStepInput and re-read by showHourPopup to
     * fill the per-hour step counts.
     */
    private var dayRecord: app.timeline2.DailyUsage? = null
    /**
     * Becomes true on the first user edit and stays true, after which updateStepInput no longer
     * overwrites the input.
     */
    private var editing = false
    private var hourLabels: Array<String> = emptyArray()
    private lateinit var inputWatcher: TextWatcher
    private lateinit var dateFormat: SimpleDateFormat
    private lateinit var confirmView: AppCompatTextView
    private lateinit var cancelView: AppCompatTextView
    /**
     * Selected day as epoch millis, defaulting to now; the date picker never lets it pass the
     * current time.
     */
    private var selectedMillis: Long = System.currentTimeMillis()
    private var selectedHour = 0

    private lateinit var stepLayout: View
    private lateinit var dateButton: View
    private lateinit var hourButton: View
    private lateinit var stepInput: AppCompatEditText
    private lateinit var dateLabel: AppCompatTextView
    private lateinit var hourLabel: AppCompatTextView

    /**
     * Decided once in setupData from whether the counter service is running; together with the
     * selected day it picks broadcasting over direct storage in saveCurrentRecord.
     */
    private var sendNow = true
    private var rootView: View? = null

    private lateinit var titleView: AppCompatTextView
    private lateinit var subtitleView: AppCompatTextView

    override val widthPercent: Float = -1.0f

    override val gravity: Int = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Everything bindViews touches is looked up in this inflated layout, so its ids must match
        // those lookups.
        val view = inflater.inflate(R.layout.dialog_add_record, container)

        arguments?.let { args ->
            val millis = args.getLong(KEY_DATE_MILLIS, 0L)
            // A zero or missing argument keeps the default of now.
            if (millis != 0L) selectedMillis = millis
        }

        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        isCancelable = true

        // setupData has to run before bindViews, because the label updates at the end of bindViews
        // index hourLabels with selectedHour.
        setupData()
        bindViews(view)
        return view
    }

    private fun setupData() {
        LogUtils.logWithSuffix(context, TAG, LOG_SETUP, "")

        val cal = Calendar.getInstance()
        cal.timeInMillis = selectedMillis
        selectedHour = cal.get(Calendar.HOUR_OF_DAY)

        activity?.let {
            dateFormat = DateUtil.timeOfDayFormat(it)
            sendNow = StepUtils.isCounterServiceRunning(it)
        }

        // Labels read like "08 : 09" for hour 8, "09 : 10" for hour 9 and "15 : 16" for hour 15;
        // the array index equals the hour of day.
        hourLabels = Array(24) { hour ->
            when {
                hour < 9 -> "0$hour : 0${hour + 1}"
                hour < 10 -> "0$hour : ${hour + 1}"
                else -> "$hour : ${hour + 1}"
            }
        }
    }

    private fun bindViews(root: View?) {
        root?.let {
            rootView = it
            // The non-null assertions make a layout without any of these ids fail right here
            // instead of at a later click.
            titleView = it.findViewById(R.id.text_view_title)!!
            subtitleView = it.findViewById(R.id.text_view_subtitle)!!
            dateButton = it.findViewById(R.id.layout_date)!!
            hourButton = it.findViewById(R.id.layout_hour)!!
            stepLayout = it.findViewById(R.id.linear_layout_steps)!!
            dateLabel = it.findViewById(R.id.text_view_date)!!
            hourLabel = it.findViewById(R.id.text_view_hour)!!
            stepInput = it.findViewById(R.id.edit_text)!!
            confirmView = it.findViewById(R.id.text_view_ok)!!
            cancelView = it.findViewById(R.id.text_view_cancel)!!

            dateButton.setOnClickListener { showDatePicker() }

            hourButton.setOnClickListener {
                context?.let { ctx ->
                    if (::stepInput.isInitialized) {
                        // The keyboard state is read before it is shown so the wait before the
                        // popup can be chosen: 300 ms if it was already up, 90 ms otherwise. The
                        // popup's height is later worked out from the window's visible frame at
                        // that moment.
                        val keyboardVisible = KeyboardUtils.isKeyboardShowing(stepInput)
                        KeyboardUtils.showKeyboard(ctx, stepInput)
                        stepInput.postDelayed(
                            { showHourPopup() },
                            if (keyboardVisible) HOUR_POPUP_DELAY_MEDIUM else HOUR_POPUP_DELAY_SHORT
                        )
                    }
                }
            }

            stepLayout.setOnClickListener {
                activity?.let { act -> focusEditText(act, stepInput) }
            }

            confirmView.setOnClickListener {
                context?.let { ctx ->
                    AnalyticsReporter.logEvent(
                        ctx,
                        StringDecoder.decode("", ""),
                        StringDecoder.decode("", "")
                    )
                }
                LogUtils.logWithSuffix(context, TAG, LOG_CONFIRM_BUTTON, "")

                // Only guide stage 2 moves on, so repeated confirms track the guide event at most
                // once per stage.
                if (MainActivity.guideStage == 2) {
                    MainActivity.guideStage++
                    Analytics.track(
                        context,
                        AnalyticsCategory.GUIDE,
                        AnalyticsEvent.GUIDE_ADD_RECORD
                    )
                }

                // The record is saved before the dialog is dismissed, while the fragment still has
                // its activity and context.
                saveCurrentRecord()
                dismissSafely()

                val now = System.currentTimeMillis()
                // daysBetween compares day keys, so any time on the current day counts as 0.
                val daysDiff = daysBetween(selectedMillis, now)
                if (daysDiff == 0) {
                    LogUtils.logWithSuffix(
                        context,
                        TAG,
                        LOG_DATE_TODAY_STEPS,
                        ""
                    )
                } else {
                    LogUtils.logWithSuffix(
                        context,
                        TAG,
                        LOG_DATE_OTHER_DAY_STEPS,
                        ""
                    )
                }
            }

            cancelView.setOnClickListener { dismissSafely() }
        }

        inputWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // Intentionally empty implementation is required by the TextWatcher interface.
            }

            // The first user change sets editing and recolors the text. Text set by
            // updateStepInput never gets here, because the watcher is removed around that call.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!editing) {
                    editing = true
                    stepInput.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
                }
                try {
                    // Empty or non-numeric text throws here and is caught below, leaving the input
                    // unchanged.
                    val stepCount = s?.toString()?.toInt() ?: return
                    // Any value above 49999 is replaced and the field is refocused, which selects
                    // the whole replacement text.
                    if (stepCount > MAX_ALLOWED_STEPS) {
                        stepInput.setText(StringDecoder.decode("", ""))
                        activity?.let { act ->
                            focusEditText(act, stepInput)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // When the text begins with the decoded prefix and has more than one character,
                // the single character at that prefix's first index is deleted.
                if (s != null && !TextUtils.isEmpty(s) &&
                    s.toString().startsWith(StringDecoder.decode("", "")) &&
                    s.toString().length > 1) {
                    s.replace(
                        s.toString().indexOf(StringDecoder.decode("", "")),
                        s.toString().indexOf(StringDecoder.decode("", "")) + 1,
                        ""
                    )
                }
            }
        }

        stepInput.addTextChangedListener(inputWatcher)

        // The date label goes first because it may pull selectedHour back to the current hour,
        // which the hour label and step input then use.
        updateDateLabel()
        updateHourLabel()
        updateStepInput()

        context?.let { ctx ->
            AnalyticsReporter.logEvent(
                ctx,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        }
    }

    /**
     * Besides setting the label, this clamps the hour for today: if 18 was chosen and the day is
     * switched to today at 10:xx, selectedHour becomes 10.
     */
    private fun updateDateLabel() {
        activity?.let {
            dateLabel.text = formatDate(it, selectedMillis)
            val now = Calendar.getInstance()
            val currentHour = now.get(Calendar.HOUR_OF_DAY)
            if (daysBetween(selectedMillis, System.currentTimeMillis()) == 0 &&
                selectedHour > currentHour
            ) {
                selectedHour = currentHour
                updateHourLabel()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateHourLabel() {
        hourLabel.text = hourLabels[selectedHour]
    }

    /**
     * Both calendars are moved to local midnight, so equal values mean the same day and the
     * branches compare whole days.
     */
    private fun formatDate(context: Context, dayMillis: Long): String {
        val today = Calendar.getInstance().apply { timeInMillis = startOfDay(timeInMillis) }
        val target = Calendar.getInstance().apply { timeInMillis = startOfDay(dayMillis) }
        return when {
            today.timeInMillis == target.timeInMillis -> context.getString(R.string.today)
            // The second check limits "yesterday" to the day before today, not the day after.
            daysBetween(today.timeInMillis, target.timeInMillis) == 1 &&
                target.timeInMillis < today.timeInMillis ->
                context.getString(R.string.yesterday)
            // Days in the current year use a locale-dependent pattern. Other years fall to digits
            // only, so month 3, day 7 of year Y gives "Y0307".
            target.get(Calendar.YEAR) == today.get(Calendar.YEAR) -> {
                val locale = LanguageUtils.getConfigLocale(context)
                dateFormatFor(locale).format(Date(target.timeInMillis))
            }
            else -> {
                val month = target.get(Calendar.MONTH) + 1
                val dayOfMonth = target.get(Calendar.DAY_OF_MONTH)
                val monthStr = if (month < 10) "0$month" else month.toString()
                val dayStr = if (dayOfMonth < 10) "0$dayOfMonth" else dayOfMonth.toString()
                "${target.get(Calendar.YEAR)}$monthStr$dayStr"
            }
        }
    }

    private fun dateFormatFor(locale: Locale): SimpleDateFormat {
        // One locale language gets its own pattern; every other language shares the second one.
        val pattern = if (locale.language == StringDecoder.decode("", "")) {
            StringDecoder.decode("", "")
        } else {
            StringDecoder.decode("", "")
        }
        return SimpleDateFormat(pattern, locale)
    }

    /**
     * Returns local midnight of the given instant's day, using the default time zone.
     */
    private fun startOfDay(timeMillis: Long): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = timeMillis
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    /**
     * The keys are put in order before DateUtil.daysBetweenKeys is called, so swapping the
     * arguments gives the same count.
     */
    private fun daysBetween(start: Long, end: Long): Int {
        val startKey = DateUtil.keyFromMillis(start)
        val endKey = DateUtil.keyFromMillis(end)
        return DateUtil.daysBetweenKeys(minOf(startKey, endKey), maxOf(startKey, endKey))
    }

    /**
     * Empty, non-numeric or out-of-range text yields 0 instead of an error.
     */
    private fun readStepCount(): Int {
        return try {
            stepInput.text?.toString()?.toInt() ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    private fun saveCurrentRecord() {
        val cal = Calendar.getInstance()
        cal.timeInMillis = selectedMillis
        // The date key is year * 10000 + month * 100 + day, with the month made 1-based; March 7
        // of year Y gives Y * 10000 + 307.
        val recordDate = (cal.get(Calendar.YEAR) * 10000 + (cal.get(Calendar.MONTH) + 1) * 100 +
                cal.get(Calendar.DAY_OF_MONTH)).toLong()
        val hour = selectedHour
        val stepCount = readStepCount()
        val record = StepSlot(recordDate, hour, stepCount)

        // Today's record goes to the running counter service; anything else is stored directly.
        val today = DateUtil.todayKey()
        // Only a record for today while the counter service runs goes by broadcast; past days, or
        // any day when the service is stopped, are stored directly.
        if (recordDate != today || !sendNow) {
            persistRecord(record, today)
        } else {
            broadcastRecord(record)
        }
        context?.let {
            // Logs the saved day key, hour and step count, separated by spaces.
            AppLogger.getInstance().log(it, record.getDate().toString() + " " + record.getHour() + " " + record.getStep())
        }
    }

    private fun persistRecord(record: StepSlot, today: Long) {
        activity?.let {
            // A null result means nothing was stored, and then neither the history, the live step
            // total nor any listener is updated.
            val stored = StepRecordDao.addRecord(it, record.getDate(), record.getHour(), record.getStep())
            if (stored != null) {
                StepHistoryManager.getInstance(it).updateRecordQuietly(it, today, stored)
                // Only today's record re-seeds the live step total from the stored entry.
                if (record.getDate() == today) {
                    StepUtils.initSteps(it, stored, false)
                }
                // Tells local listeners that the stored data changed.
                LocalBroadcastManager.getInstance(it)
                    .sendBroadcast(Intent(ACTION_UPDATE_DATA).putExtra(EXTRA_SAVE_DATA, true))
            }
        }
    }

    /**
     * The hour and the step count are sent as Long extras, so receivers must read them as longs.
     */
    private fun broadcastRecord(record: StepSlot) {
        val intent = Intent(ACTION_RECORD_DATA)
        intent.putExtra(EXTRA_SAVE_DATE, record.getDate())
        intent.putExtra(EXTRA_SAVE_HOUR, record.getHour().toLong())
        intent.putExtra(EXTRA_SAVE_STEP, record.getStep().toLong())
        // Setting a package limits delivery of the broadcast to that package.
        activity?.sendBroadcast(intent.setPackage(StringDecoder.decode("", "")))
    }

    /**
     * Work is posted so it runs after the view is laid out. Focus, the soft keyboard and
     * select-all let the next typed digit replace the whole number.
     */
    private fun focusEditText(activity: Activity, editText: EditText) {
        try {
            editText.post {
                editText.isFocusable = true
                editText.isFocusableInTouchMode = true
                editText.requestFocus()
                // The service is looked up by a decoded name and used only if it turns out to be
                // an InputMethodManager.
                val manager = activity.getSystemService(StringDecoder.decode("", ""))
                if (manager is InputMethodManager) {
                    manager.showSoftInput(editText, 0)
                }
                editText.text?.let {
                    if (it.toString().isNotEmpty()) {
                        editText.setSelection(0, it.length)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Used after programmatic setText so the caret sits after the last digit.
     */
    private fun moveCursorToEnd(editText: EditText) {
        try {
            editText.setSelection(editText.text?.length ?: 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showDatePicker() {
        DatePickerDialogFragment.newInstance(
            selectedMillis,
            object : DatePickerDialogFragment.OnDateSetListener {
                override fun onDateSelected(millis: Long) {
                    val currentTime = System.currentTimeMillis()
                    // A future pick is clamped to now, so records can't be entered ahead of time.
                    val clamped = if (millis > currentTime) currentTime else millis
                    selectedMillis = clamped
                    updateDateLabel()
                    updateStepInput()
                }
            }
        ).show(parentFragmentManager)
    }

    private fun showHourPopup() {
        rootView?.let {
            val context = activity ?: return
            // For today only hours 0 through the current hour are offered; at 14:xx that is 15
            // items, and the list index still equals the hour.
            val balloonItems =
                if (daysBetween(selectedMillis, System.currentTimeMillis()) == 0) {
                    val slice = 0..Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                    hourLabels.slice(slice).toTypedArray()
                } else {
                    hourLabels
                }
            val now = Calendar.getInstance()
            val currentHour = now.get(Calendar.HOUR_OF_DAY)
            // Each row's subtitle holds the stored steps of that hour. The row whose index matches
            // the current hour uses stepsForHour, which may add steps not yet assigned to any
            // hour.
            val stepTexts = Array(balloonItems.size) { index ->
                val isCurrentHour = currentHour == index
                var stepsText = ""
                if (isCurrentHour) {
                    val today = DateUtil.keyFromCalendar(now)
                    now.timeInMillis = selectedMillis
                    val selectedDay = DateUtil.keyFromCalendar(now)
                    val stepCountStr = stepsForHour(findRecord(selectedDay), currentHour, today, selectedDay, currentHour).toString()
                    // Counts above 1 use the plural string and 0 or 1 the singular.
                    stepsText = if (stepCountStr.toInt() > 1) {
                        context.getString(R.string.bottom_steps, stepCountStr)
                    } else {
                        context.getString(R.string.bottom_step, stepCountStr)
                    }
                } else {
                    // Re-reads the cached day's entry so the counts reflect the latest history.
                    dayRecord?.let { record ->
                        dayRecord = findRecord(record.day)
                    }
                    val hourCount = dayRecord?.hours?.get(index)?.count ?: 0
                    val stepCountStr = hourCount.toString()
                    stepsText = if (stepCountStr.toInt() > 1) {
                        context.getString(R.string.bottom_steps, stepCountStr)
                    } else {
                        context.getString(R.string.bottom_step, stepCountStr)
                    }
                }
                stepsText
            }
            val paint = TextPaint()
            paint.textSize = resources.getDimension(R.dimen.secondary_text_large)
            paint.typeface = FontManager.getInstance().getTypeface(context)
            // Finds the row whose label plus subtitle is widest at the large text size, for sizing
            // the popup.
            var maxSum = 0f
            var maxIndex = 0
            if (balloonItems.size == stepTexts.size) {
                for (index in balloonItems.indices) {
                    val currentSum =
                        paint.measureText(balloonItems[index]) + paint.measureText(stepTexts[index])
                    if (maxSum < currentSum) {
                        maxSum = currentSum
                        maxIndex = index
                    }
                }
            }
            // The available width is the screen width in dp times the dialog's ratio, capped at
            // 400 dp, converted to pixels and less one light gap.
            val windowWidth =
                DensityUtils.getScreenWidthDp(context) * this.widthRatio
            val screenWidth =
                DensityUtils.dpToPx(context, if (windowWidth > 400f) 400f else windowWidth) -
                        context.resources.getDimension(R.dimen.light_gap)
            // The width of the widest row plus two primary gaps and one toolbar height, never more
            // than the available width. With no rows, maxSum stays 0 and the full available width
            // is used.
            var popupWidth =
                if (maxSum == 0f) {
                    screenWidth
                } else {
                    maxSum + 2 * resources.getDimensionPixelSize(R.dimen.primary_gap) +
                            resources.getDimensionPixelSize(
                                R.dimen.toolbar_height
                            )
                }
            popupWidth = min(popupWidth, screenWidth)
            val maxTextWidth = popupWidth - 2 * resources.getDimensionPixelSize(
                R.dimen.primary_gap
            ) - resources.getDimensionPixelSize(
                R.dimen.toolbar_height
            )
            // With rows, text starts at the large size and drops one pixel at a time until the
            // widest row fits maxTextWidth. Both sizes drop together, and the smaller is applied
            // to the popup.
            var textSize = resources.getDimension(R.dimen.secondary_text_med2)
            var subtextSize = resources.getDimension(R.dimen.secondary_text_large)
            if (maxSum == 0f) {
                subtextSize = textSize
            } else {
                textSize = subtextSize
                // Shrink the text until the widest row fits the popup.
                while (maxTextWidth < paint.measureText(
                        balloonItems[maxIndex] + stepTexts[maxIndex]
                    )
                ) {
                    textSize--
                    subtextSize--
                    paint.textSize = textSize
                }
            }
            // The popup opens with selectedHour marked; picking a row sets the hour directly,
            // because list indexes equal hours.
            val popup = ListPopupWindow(
                this.context,
                hourButton,
                balloonItems,
                stepTexts,
                selectedHour,
                popupWidth.toInt(),
                false,
                object : DialogUtils.SelectionListener {
                    override fun onSelected(selectedIndex: Int) {
                        selectedHour = selectedIndex
                        updateHourLabel()
                        updateStepInput()
                    }
                }
            )
            val location = IntArray(2)
            hourButton.getLocationOnScreen(location)
            var availableHeight: Int
            val displayRect = Rect()
            it.getWindowVisibleDisplayFrame(displayRect)
            // The anchor's bottom is saved before location is reused for the root view, whose
            // coordinates are only logged.
            val anchorBottom = location[1] + hourButton.measuredHeight
            it.getLocationOnScreen(location)
            val hostContext = this.context
            // The bar height is subtracted only when the flag reports the home system bar hidden.
            val barHeight =
                if (hostContext != null && FeatureFlags.isHomeSystemBarHidden(this.context)) {
                    ScreenUtils.getNavigationBarHeight(hostContext)
                } else {
                    0
                }
            if (StepUtils.isNotRestricted() && this.context != null) {
                Log.e(
                    LOG_TAG_POPUP,
                    DensityUtils.getScreenHeight(this.context)
                        .toString() + "   " + ScreenUtils.getNavigationBarHeight(this.context) + "  " + ScreenUtils.getStatusBarHeight(
                        this.context
                    ) + "   " + displayRect.bottom + "  " + location[1] + "  " + hourButton.measuredHeight
                )
            }
            // Height is the space from the hour button's bottom to the bottom of the visible
            // frame. If there is none, 240 dp is used for more than 5 rows and -1 is passed
            // otherwise.
            availableHeight = displayRect.bottom - anchorBottom - barHeight
            availableHeight = if (availableHeight > 0) {
                availableHeight
            } else if (balloonItems.size > 5) {
                DensityUtils.dpToPx(context, 240f)
            } else {
                -1
            }
            popup.height = availableHeight
            popup.titleTextSize = min(textSize, subtextSize)
            popup.subtitleTextSize = min(textSize, subtextSize)
            popup.show()
        }
    }

    /**
     * Linear search of the loaded history by day key; null when the day has no entry.
     */
    private fun findRecord(day: Long): app.timeline2.DailyUsage? =
        StepHistoryManager.ensureRecords().firstOrNull { it.day == day }

    private fun updateStepInput() {
        // Once the user has typed, changing the day or hour keeps their number.
        if (editing || activity == null) return
        val now = Calendar.getInstance()
        val currentHour = now.get(Calendar.HOUR_OF_DAY)
        val today = DateUtil.keyFromCalendar(now)
        now.timeInMillis = selectedMillis
        val dayKey = DateUtil.keyFromCalendar(now)
        val record = findRecord(dayKey)
        val steps = stepsForHour(record, currentHour, today, dayKey, selectedHour)
        dayRecord = record
        // The watcher is detached while the text is set, so the load doesn't count as a user edit.
        stepInput.removeTextChangedListener(inputWatcher)
        stepInput.setText(steps.toString())
        moveCursorToEnd(stepInput)
        stepInput.addTextChangedListener(inputWatcher)
    }

    /**
     * Returns the stored count for hourOfDay, or 0 when the day, its hour map or that hour has no
     * entry.
     */
    private fun stepsForHour(
        record: app.timeline2.DailyUsage?,
        currentHour: Int,
        today: Long,
        dayKey: Long,
        hourOfDay: Int
    ): Int {
        var steps = 0
        val hours = record?.hours
        if (record != null && hours != null) {
            steps = hours[hourOfDay]?.count ?: 0
            // The current hour of today also gets the steps not yet assigned to any hour.
            if (dayKey == today && hourOfDay == currentHour) {
                var totalSteps = record.totalCount
                val iterator = hours.values.iterator()
                while (iterator.hasNext()) {
                    val count = iterator.next().count
                    totalSteps -= count
                }
                if (totalSteps > 0) {
                    steps += totalSteps
                }
            }
        }
        return steps
    }

    /**
     * Holds the day key, hour and step count of one entry being saved; the fields are reachable
     * only through the getters.
     */
    data class StepSlot(
        private var dateKey: Long,
        private var hour: Int,
        private var step: Int
    ) {
        fun getDate() = dateKey
        fun getHour() = hour
        fun getStep() = step
    }

    companion object {
        @JvmField
        val TAG = StringDecoder.decode("120d4707532c291834", "f2803a65")
        @JvmField
        val EXTRA_SAVE_DATA =
            StringDecoder.decode("073d282d031306181d5e20232b001d", "311f4c024332")
        @JvmField
        val KEY_DATE_MILLIS = StringDecoder.decode("0105170607", "98016e70")
        private val LOG_SETUP = StringDecoder.decode("05130a5d", "b6adf3df")
        private val ACTION_UPDATE_DATA =
            StringDecoder.decode("0817600c073b09020718111c1c060229360002260b1c06072f30152c2a092c102c06111e1b00", "b401ffacfb853999")
        private val LOG_CONFIRM_BUTTON = StringDecoder.decode("07241f005c231716", "9d0a62735f4c")
        private val LOG_DATE_TODAY_STEPS = StringDecoder.decode("013f5143121419313951031a2427", "f977d82bdfe34088")
        private val LOG_DATE_OTHER_DAY_STEPS = StringDecoder.decode("1002050807000926130706033f26253929202f0f", "7062716b9444")
        private val LOG_TAG_POPUP = StringDecoder.decode("1208091800021d290b1200023d1b15001523041208", "be1b0019742a")
        private val ACTION_RECORD_DATA =
            StringDecoder.decode("0819600d02355c101602363b22140829002830302d322506290e333d2f2b33312c0004", "d181425639a8")
        private val EXTRA_SAVE_DATE =
            StringDecoder.decode("071d2816175b2139283a3a283d3a0b18333a3a36", "cacfcc9d0cf9")
        private val EXTRA_SAVE_HOUR = StringDecoder.decode("071d2816175b21293a2b", "d8ba1f1ce15a")
        private val EXTRA_SAVE_STEP = StringDecoder.decode("071d28161723293a", "d5c77dbe33b5")
        private const val MAX_ALLOWED_STEPS = 49999
        private const val HOUR_POPUP_DELAY_SHORT = 90L
        private const val HOUR_POPUP_DELAY_MEDIUM = 300L

        /**
         * The millis are stored under KEY_DATE_MILLIS and read back in onCreateView; passing 0
         * makes the dialog start at the current time.
         */
        fun newInstance(dateMillis: Long): app.fragments.StepGoalDialog {
            val fragment = app.fragments.StepGoalDialog()
            val bundle = Bundle()
            bundle.putLong(KEY_DATE_MILLIS, dateMillis)
            fragment.arguments = bundle
            return fragment
        }
    }
}
