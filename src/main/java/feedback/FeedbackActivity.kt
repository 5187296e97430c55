/*
 * Hosts a feedback screen where the user types text, picks reason chips and attaches photos;
 * subclasses supply the actual submit logic and the gallery picker. onCreate picks a light or dark
 * theme from the intent, then runs preInitialize, initViews, setupListeners and
 * setupFeedbackOptions in that order, because each step reads views or lists filled by the one
 * before it. Photos come in through the camera or gallery results in onActivityResult and are
 * added to selectedImagePaths, which the image adapter shares. Every change to the text, rating or
 * photos calls updateSubmitState. It also logs a diagnostic snapshot and a few gravity-sensor
 * samples.
 */
package feedback

import android.content.Intent
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog3.PermissionGuideHelper
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.gms.common.GoogleApiAvailability
import app.constants.Constants
import app.lottie.HorizontalSpaceDecoration
import dialog.DialogHelper
import feedbackkit.ImageListeners
import app.config.DensityUtils as DimenUtils
import app.config.DensityUtils
import app.animation.setThrottledClickListener
import app.reason.ImageAdapter
import app.reason.ReasonState
import app.reason.ReasonType
import app.reason.ReasonTypeAdapter
import app.keyboard.KeyboardUtils
import helper.UriUtils
import java.io.File
import kotlin.math.abs
import pedometer.steptracker.calorieburner.stepcounter.DebugAddStepActivity
import app.config2.FeatureFlags
import app.config2.StepHistoryManager
import app.config2.StepRecordDao
import app.ui2.StatusBarUtils
import steptracker.stepcounter.pedometer.AdBaseActivity
import steptracker.stepcounter.pedometer.InstructionsActivity
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.provider.MyFileProvider
import steptracker.stepcounter.pedometer.view.RateLayout
import system.SystemProperties
import app.util.AnrExceptionHandler
import app.util.AppLogger
import app.util.AppSettings
import app.util.FileCache
import app.util.LocaleUtils as LanguageUtils
import app.util.StepHelper
import app.util.StepUtils
import app.util.TextAutoSize

/**
 * Base activity containing the shared UI and image-picking logic used by the
 * different feedback/review flows.
 */
@Suppress("DEPRECATION")
abstract class FeedbackActivity : AdBaseActivity(), ImageAdapter.OnImageActionListener,
    SensorEventListener {
    /**
     * Stored by setInputBg from initViews; subclasses may override setInputBg to style it.
     */
    private var inputBackground: View? = null
    /**
     * Horizontal list of picked photos, backed by an ImageAdapter that reads selectedImagePaths
     * directly.
     */
    open var photoList: RecyclerView? = null
    /**
     * Layout-manager scroll state, read in onRestoreInstanceState or onSaveInstanceState and
     * applied to photoList in onResume.
     */
    open var photoListState: Parcelable? = null

    /**
     * Output URI handed to the camera app; it is saved in the instance state so a 1001 result can
     * still be added if the activity is recreated while the camera is open.
     */
    open var cameraImageUri: Uri? = null
    /**
     * Passed to ReasonTypeAdapter in setupFeedbackOptions, so subclasses must assign it before
     * that call, e.g. in preInitialize.
     */
    open var selectionListener: ReasonTypeAdapter.OnReasonSelectedListener? = null
    /**
     * FileProvider authority used by openCamera; while it is null no camera URI is built and the
     * camera is not launched.
     */
    open var authority: String? = null
    private var isFirstLaunch = true
    /**
     * Upper limit on attached photos: updateAddButton hides the add tile once this many are
     * picked, and 0 hides the photo list entirely.
     */
    open var maxImages = 1
    /**
     * Reason-grid scroll state, saved and restored the same way as photoListState.
     */
    open var optionsListState: Parcelable? = null
    open var optionsRecyclerView: RecyclerView? = null
    /**
     * Lazily looked up, so it must not be read before setContentView runs in onCreate.
     */
    open val instructionsLayout: LinearLayout by lazy {
        findViewById(R.id.ll_feedback_instructions)
    }
    open val titleView: TextView by lazy {
        findViewById<TextView>(R.id.title_tv)
    }
    /**
     * Shared by reference with the ImageAdapter and passed as-is to submit, so adding or removing
     * here changes what the list shows after a notify.
     */
    open val selectedImagePaths = ArrayList<String>()
    /**
     * Filled by initViews and read by setupFeedbackOptions and calculateTextSize, so initViews
     * must run first.
     */
    open var feedbackOptions: List<ReasonType> = ArrayList()
    open var feedbackStyle = ReasonState()

    /**
     * Number of gravity samples still to log; once it reaches 0 the listener is unregistered.
     */
    private var sensorSamplesLeft = 10
    /**
     * Time of the last logged sample. Starting at 0 means the first event always passes the 100 ms
     * gap.
     */
    private var lastSensorTime = 0L

    /** Executes the provided callback after the keyboard is hidden (if visible). */
    private fun runAfterKeyboardHidden(b: () -> Unit) {
        // If an input field has focus, the keyboard is hidden and the callback is delayed by 200
        // ms so the dialog opens after the keyboard has gone; with no focused input, or when
        // submitView is null, the callback runs at once.
        val focus = currentFocus
        val needsDelay = KeyboardUtils.isInputFocused(focus)
        if (needsDelay) {
            hideKeyboard2()
            val anchor = submitView
            if (anchor != null) {
                anchor.postDelayed({
                    // The delayed callback is skipped if the activity is no longer alive when it
                    // fires.
                    if (isAlive()) {
                        b()
                    }
                }, 200)
                return
            }
        }
        b()
    }

    private fun hideKeyboard2() {
        currentFocus?.let {
            KeyboardUtils.hideKeyboard(this, it)
        }
    }

    /**
     * Called from onStop and after the last sensor sample; the safe cast means a missing
     * SensorManager is simply ignored.
     */
    private fun unregisterSensor() {
        (getSystemService(SENSOR_SERVICE) as? SensorManager)?.unregisterListener(this)
    }

    private fun logStateAndRegisterSensor() {
        // Everything, including sensor registration, is in one try block, so a failure in any
        // lookup only logs the message and no sensor is registered.
        try {
            val list = StepHistoryManager.peekRecords()
            // Logs -1 when peekRecords returns null, which keeps "no list" apart from an empty
            // list.
            val count: Int = ((list?.size ?: -1))
            AppLogger.getInstance().log(this, "GlobalData", "list = $count")
            val dbCount = StepRecordDao.queryStepCount(this)
            val cacheCount = StepHistoryManager.ensureRecords().size
            val skippedCount = StepHistoryManager.getSkippedCount()

            val isTreadmill = StepHelper.getBooleanSetting(this)
            val gCode =
                GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(this)
            val ignoreBatteryOptimization =
                PermissionGuideHelper.isBatteryOptimizationIgnored(this)
            val isInForeground =
                SystemProperties.isBackgroundRestricted(this)
            val fontScale = resources?.configuration?.fontScale

            val heightRounded = StepUtils.getHeightRounded(this)
            val stepStride = StepUtils.getStepStride(this)
            val units = StepUtils.getUnitType2(this)
            val todaySteps = StepUtils.todaySteps
            val calories = StepUtils.calories
            val distance = StepUtils.distance
            val floor = StepUtils.floorCount
            val lastCheck = StepUtils.lastCheckTime
            val distanceKm = StepUtils.distanceKm
            val dayIndex = StepUtils.lastDayIndex
            // Joins the step database, cache, Play Services, battery and unit values into one
            // multi-line diagnostic entry.
            val content =
                "db count=$dbCount,cached=$cacheCount,skipped=$skippedCount, app_version=v1.7.1(164)\n" +
                        "isTreadmill = $isTreadmill, gCode = $gCode , isBatteryOptIgnored = $ignoreBatteryOptimization \n" +
                        "isBackgroundRestricted = $isInForeground | fontScale = $fontScale  \n" +
                        "$heightRounded|$stepStride|$units\n" +
                        "$todaySteps|$calories|$distance|$floor|$lastCheck|$distanceKm|$dayIndex"
            AppLogger.getInstance().logDetail(this, content)

            val sensorManager = getSystemService(SENSOR_SERVICE) as? SensorManager
            if (sensorManager != null) {
                // Registers only the gravity sensor; onSensorChanged ignores other types and stops
                // itself after sensorSamplesLeft samples.
                val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
            } else {
                AppLogger.getInstance().log(this, "Sensor", "no SensorManager")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppLogger.getInstance().log(this, "Sensor", "e = ${e.message}")
        }
    }


    /**
     * Sends the entered feedback text together with the selected image paths.
     */
    abstract fun submit(content: String?, paths: List<String>?)

    /**
     * Controls whether status bar icons should be tinted for light/dark mode.
     */
    override fun isLightStatusBar(): Boolean {
        // The light theme uses dark status bar icons; the dark theme uses light icons.
        return isWhiteTheme
    }

    /**
     * Set once in onCreate from the intent extra, or from FeatureFlags when the extra is missing;
     * it drives the theme, colors, chip text size and add-tile highlight.
     */
    protected var isWhiteTheme: Boolean = false
        private set

    /**
     * From the "extra_feedback_style" extra: 1 forces the star rating, 2 hides it, and any other
     * value defers to settings (see shouldShowStarRating).
     */
    private var styleMode: Int = 0
    override fun getBackgroundColorResId(): Int {
        return if (isWhiteTheme) {
            R.color.feedback_bg_white
        } else {
            R.color.feedback_v2_bg
        }
    }

    override fun getContentViewId(): Int {
        return R.id.root_layout
    }

    override fun isLightNavigationBar(): Boolean {
        return isWhiteTheme
    }

    /**
     * In the dark theme the navigation bar is transparent so the dark background shows through.
     */
    override fun getNavigationBarColor(): Int {
        return if (isWhiteTheme) {
            super.getNavigationBarColor()
        } else {
            Color.TRANSPARENT
        }
    }

    override fun onAddClick() {
        // Show the photo source chooser once the keyboard is out of the way.
        runAfterKeyboardHidden {
            // runCatching keeps a failure to show the chooser from crashing the click.
            runCatching {
                DialogHelper.newInstance(object : DialogHelper.OnPhotoSourceListener {
                    override fun onGalleryClick() {
                        onPickPhoto()
                    }

                    override fun onCameraClick() {
                        onTakePhoto()
                    }
                }).showSafely(supportFragmentManager)
            }
        }
    }

    /**
     * Turns the content URI into a file path, keeps only its path part, and stops without changes
     * if that is null. Otherwise it appends the path, refreshes the add tile and list, and
     * re-checks submit state because photos can change whether submit is allowed.
     */
    open fun addItemsFromUri(uri: Uri) {
        val path = Uri.parse(UriUtils.resolveFilePath(this, uri)).path ?: return
        selectedImagePaths.add(path)
        updateAddButton()
        val adapter = photoList?.adapter
        adapter?.notifyDataSetChanged()
        updateSubmitState(inputEditText.text)
    }

    fun openCamera() {
        // create proper cache dir
        val baseDir = FileCache.ensureInternalCacheDir(MyFileProvider.getImageDir(this))
        try {
            // Standard image-capture action; the "output" extra is where the camera app writes the
            // full-size photo.
            val intent = Intent("android.media.action.IMAGE_CAPTURE")
            // Does nothing when no app can handle the capture intent.
            if (intent.resolveActivity(packageManager) != null) {
                val img = File.createTempFile("camera", ".jpg", baseDir)
                cameraImageUri = authority?.let {
                    FileProvider.getUriForFile(this, it, img)
                }
                if (cameraImageUri != null) {
                    intent.putExtra("output", cameraImageUri)
                    // Lets the camera app write to the FileProvider URI; the result arrives in
                    // onActivityResult with request code 1001.
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    startActivityForResult(intent, 1001)
                }
                img.deleteOnExit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Empty by default; a subclass that offers a gallery must override it and deliver the pick
     * with request code 1002.
     */
    open fun onPickPhoto() {
    }

    open fun onTakePhoto() {
        openCamera()
    }

    /**
     * Hook called after every text, photo or rating change, with null from the rating listener;
     * subclasses enable or disable submit here.
     */
    open fun updateSubmitState(s: Editable?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        isWhiteTheme = intent.getBooleanExtra(
            "extra_feedback_theme_bg_white",
            FeatureFlags.isFeedbackThemeLight(this)
        )
        styleMode = intent.getIntExtra("extra_feedback_style", 0)
        if (isWhiteTheme) {
            setTheme(R.style.AppTheme_Feedbackv2_White)
        } else {
            setTheme(R.style.AppTheme_Feedbackv2)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_v2)
        // Read before initViews, which passes it to the rating layout.
        starValue = intent.getIntExtra("star", 0)
        preInitialize()
        initViews()
        setupListeners()
        setupFeedbackOptions()
        logStateAndRegisterSensor()
        // Immersive mode is turned on only after StatusBarUtils reports readiness, and only if the
        // activity is still alive by then; touching the input turns it off again.
        if (shouldIgnoreNavigationBarInset() && StatusBarUtils.isSupported()) {
            StatusBarUtils.applyWhenReady(this) {
                if (isAlive()) setImmersiveMode(true)
            }
        }
        val anrUuid = AnrExceptionHandler.getAnrUuid(this)
        AppLogger.getInstance().log(this, "UUID", anrUuid.toString())
    }

    /** Hook called before [initViews]. */
    open fun preInitialize() {}

    /** Caches view references needed by the feedback UI. */
    open fun initViews() {
        // Assigns the lateinit inputEditText and rateLayout, which setupListeners and
        // setupFeedbackOptions use without checks.
        submitView = findViewById<TextView>(R.id.tv_submit)
        inputEditText = findViewById<EditText>(R.id.et_feedback)
        optionsRecyclerView = findViewById<RecyclerView>(R.id.rv_feedback_opts)
        setInputBg(findViewById<View>(R.id.input_bg))
        photoList = findViewById<RecyclerView>(R.id.rv_feedback_imgs)
        rateLayout = findViewById<RateLayout>(R.id.rl_feedback_rate)
        val feedbackIcon = findViewById<View>(R.id.layout_feedback_icon)
        val feedbackBg = findViewById<ImageView>(R.id.feedback_bg)
        // With stars shown, the icon replaces the background image and the hint changes to the
        // star-tips text; without stars, the rating is reset to 0.
        if (shouldShowStarRating()) {
            rateLayout.visibility = View.VISIBLE
            rateLayout.setStarValue(starValue)
            feedbackIcon?.visibility = View.VISIBLE
            feedbackBg.visibility = View.GONE
            inputEditText.hint = resources.getString(R.string.feedback_star_tips, "6")
        } else {
            rateLayout.visibility = View.GONE
            rateLayout.setStarValue(0)
            feedbackIcon?.visibility = View.GONE
            feedbackBg.visibility = View.VISIBLE
            inputEditText.hint = getString(R.string.feedback2_hint, "6")
        }
        // For Greek ("el") the "inaccurate" and "sudden steps" options swap places, so the
        // sudden-steps option comes second.
        isGreek = "el" == LanguageUtils.getLanguageCode(this)
        val option1 = ReasonType(getString(R.string.feedback_op_no_steps), false, "nocount_")
        val option2 = if (!isGreek) {
            ReasonType(getString(R.string.feedback_op_inaccurate), false, "ina_")
        } else {
            ReasonType(getString(R.string.feedback_op_sudden_steps), false, "sudden_")
        }

        val option4 = ReasonType(getString(R.string.feedback_op_ads), false, "ads_")
        val option5 = if (!isGreek) {
            ReasonType(getString(R.string.feedback_op_sudden_steps), false, "sudden_")
        } else {
            ReasonType(getString(R.string.feedback_op_inaccurate), false, "ina_")
        }
        val option6 = ReasonType(getString(R.string.rate_title), false, "rate_")
        val option7 = ReasonType(getString(R.string.others), false, "others")
        // Six options in display order; the third argument of each ReasonType is its tag.
        feedbackOptions = listOf(option1, option2, option4, option5, option6, option7)
    }

    open fun shouldShowStarRating(): Boolean {
        // Example: styleMode 1 always shows stars, 2 never does, and 0 shows them if rating is
        // enabled in settings or the debug rate flag is set in a debug build.
        return when (styleMode) {
            1 -> true
            2 -> false
            else -> AppSettings.isRateEnabled(this) || (Constants.isDebug && DebugAddStepActivity.showRateDebug)
        }
    }


    open fun setInputBg(inputBg: View?) {
        this.inputBackground = inputBg
    }

    private var isGreek: Boolean = false

    /**
     * Assigned in initViews; reading it earlier throws.
     */
    protected lateinit var rateLayout: RateLayout

    private var starValue: Int = 0

    /** Configures the option grid and photo picker content. */
    open fun setupFeedbackOptions() {
        // Hides any keyboard the layout may have opened before the grid is built.
        KeyboardUtils.hideKeyboard(this, inputEditText)
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        // 0 means a row direction and flex-start alignment in Flexbox, so chips wrap left to
        // right.
        flexboxLayoutManager.flexDirection = 0
        flexboxLayoutManager.justifyContent = 0
        optionsRecyclerView?.layoutManager = flexboxLayoutManager
        val adapter = ReasonTypeAdapter(
            feedbackOptions.toTypedArray<ReasonType>(),
            selectionListener,
            feedbackStyle
        )
        // Gives every chip the same text size, chosen so all options fit in at most three rows.
        adapter.setTextSize2(calculateTextSize())
        val itemSpacing =
            DimenUtils.getDimenPx(this, R.dimen.dp_12)
        optionsRecyclerView?.addItemDecoration(
            HorizontalSpaceDecoration(
                itemSpacing
            )
        )
        // Negative horizontal padding of half the item spacing shifts the grid outward by that
        // amount on each side.
        optionsRecyclerView?.setPadding(-itemSpacing / 2, 0, -itemSpacing / 2, 0)
        optionsRecyclerView?.adapter = adapter
        // Hides the photo strip when no images are allowed.
        if (maxImages > 0) {
            photoList?.visibility = View.VISIBLE
        } else {
            photoList?.visibility = View.GONE
        }
        photoList?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        photoList?.let {
            val imageAdapter = ImageAdapter(selectedImagePaths, this)
            imageAdapter.setAddHighlighted(isWhiteTheme)
            it.adapter = imageAdapter
        }
        // Sets the first submit state from whatever text the field already holds.
        updateSubmitState(inputEditText.text)
    }

    /**
     * Simulates the flex wrap by measuring each option on a hidden chip and packing them into rows
     * of availableWidth, then lowers the size by 1 px and repeats until three or fewer rows are
     * needed.
     */
    private fun calculateTextSize(): Float {
        var textSize = resources.getDimension(R.dimen.sp_14)
        val screenWidth = DensityUtils.getScreenWidth(this)
        val availableWidth: Float
        val padding: Int
        if (isWhiteTheme) {
            // The available width is the screen minus about 5.6% margin on each side, e.g. 1080 px
            // gives 1080 - 120.96 = 959.04 px.
            availableWidth = screenWidth - 0.056f * screenWidth * 2
            padding = (resources.getDimensionPixelSize(R.dimen.dp_15) +
                    resources.getDimensionPixelSize(R.dimen.dp_8) * 2)

        } else {
            availableWidth = screenWidth - 0.05f * screenWidth * 2 +
                    resources.getDimensionPixelSize(R.dimen.dp_12)
            padding = resources.getDimensionPixelSize(R.dimen.dp_12) +
                    resources.getDimensionPixelSize(R.dimen.dp_8) * 2
        }
        // Inflate a dummy TextView
        val dummyTextView =
            layoutInflater.inflate(R.layout.feedback_chip_layout, null) as TextView
        dummyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        var rowCount = 1
        var currentRowWidth = 0
        for (option in feedbackOptions) {
            dummyTextView.text = option.content
            // Each chip's width is its measured text plus the chip padding.
            val textWidth = TextAutoSize.measureViewText(dummyTextView).toInt() + padding
            currentRowWidth += textWidth
            // A chip that would overflow starts a new row of its own width, e.g. widths 400, 400,
            // 300 with 959 px available give rows [400, 400] and [300], so rowCount is 2.
            if (currentRowWidth > availableWidth) {
                rowCount++
                currentRowWidth = textWidth
            }
        }
        // Shrink the text until the options fit in at most three rows
        while (rowCount > 3) {
            // There is no lower bound, so with very long options the size keeps shrinking until
            // the rows fit.
            textSize -= 1
            dummyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            currentRowWidth = 0
            rowCount = 1
            for (option in feedbackOptions) {
                dummyTextView.text = option.content
                val textWidth = TextAutoSize.measureViewText(dummyTextView).toInt() + padding
                currentRowWidth += textWidth
                if (currentRowWidth > availableWidth) {
                    rowCount++
                    currentRowWidth = textWidth
                }
            }
        }
        return textSize
    }


    /** Attaches click listeners to the submit button and inputs. */
    open fun setupListeners() {
        // Update submit state when user inputs feedback content
        inputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                updateSubmitState(s)
            }
        })
        // Returning false lets the EditText handle the touch normally; on press it only leaves
        // immersive mode so the system bars can come back while typing.
        inputEditText.setOnTouchListener { v, event ->
            if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                if (shouldIgnoreNavigationBarInset() && StatusBarUtils.isSupported()) {
                    setImmersiveMode(false)
                }
            }
            false
        }
        submitView?.setOnClickListener {
            try {
                // Passes the live list itself, not a copy, and swallows any exception thrown by
                // the subclass's submit.
                submit(inputEditText.text.toString(), selectedImagePaths)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        findViewById<View>(R.id.feedback_back)
            ?.setOnClickListener { finish() }
        rateLayout.setClickListener(object : RateLayout.ClickListener {
            override fun onRateClick(rating: Int) {
                // Null text tells updateSubmitState that only the rating changed.
                updateSubmitState(null)
            }
        })

        instructionsLayout.setThrottledClickListener {
            InstructionsActivity.start(this, false, "feedback")
        }

        titleView.text=getString(R.string.quick_add_steps_desc,getString(R.string.step_counter))

    }

    /**
     * position indexes selectedImagePaths, the same list the adapter shows, so removal and notify
     * keep them in step.
     */
    override fun onRemoveClick(position: Int) {
        selectedImagePaths.removeAt(position)
        updateAddButton()
        photoList?.adapter?.notifyDataSetChanged()
        updateSubmitState(inputEditText.text)
    }

    lateinit var inputEditText: EditText

    private var imageListener: ImageListeners.Listener? = null

    fun setImageListener(listener: ImageListeners.Listener?) {
        imageListener = listener
    }

    open var submitView: TextView? = null

    /**
     * Lets callers check whether initViews has run before touching inputEditText.
     */
    fun hasInputEditText(): Boolean {
        return ::inputEditText.isInitialized
    }

    open fun updateAddButton() {
        // Assumes photoList has its ImageAdapter, which setupFeedbackOptions installs.
        val imageAdapter = photoList?.adapter as ImageAdapter
        // Keeps the add tile only while there is room, e.g. with maxImages 1 it disappears after
        // one photo and comes back after removal.
        imageAdapter.setShowAddItem(selectedImagePaths.size < maxImages)
        // Tells the external listener the new photo count.
        imageListener?.onChanged(selectedImagePaths.size)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored and never reach super.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            1001 -> {
                // The camera returns no data URI; the photo is read from the URI passed as output.
                cameraImageUri?.let { addItemsFromUri(it) }
            }

            1002 -> {
                if (data != null) {
                    try {
                        // The gallery result's data URI is the picked image.
                        data.data?.let { addItemsFromUri(it) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * Logs at most one sample per 100 ms, up to sensorSamplesLeft samples. Events inside the 100
     * ms gap while samples remain do nothing; the first event after the count reaches 0
     * unregisters the listener.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (event == null) return
        val sensor = event.sensor ?: return
        if (sensor.type != Sensor.TYPE_GRAVITY) {
            return
        }
        val currentTime = System.currentTimeMillis()
        // Log a limited number of throttled samples, then stop listening
        if (abs(currentTime - lastSensorTime) >= 100 && sensorSamplesLeft > 0) {
            // Example: with events every 60 ms, samples are logged at t, t+120, t+240, and so on,
            // and the 11th logged gap never happens because the listener is removed.
            sensorSamplesLeft--
            lastSensorTime = currentTime

            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            AppLogger.getInstance().log(this, "Sensor", "x = $x, y = $y, z = $z")
            return
        }
        if (sensorSamplesLeft <= 0) unregisterSensor()
    }

    override fun onStop() {
        super.onStop()
        // Ensures the listener never outlives the visible activity, even if fewer than 10 samples
        // were logged.
        unregisterSensor()
    }

    override fun onRestoreInstanceState(instanceState: Bundle) {
        // Runs after onCreate, so inputEditText is already set. Layout states are only stored here
        // and applied in onResume, once the adapters exist.
        super.onRestoreInstanceState(instanceState)
        try {
            val content = instanceState.getString("extra_feedback_content")
            // An empty saved string leaves the field as it is.
            if (content?.isNotEmpty() == true) {
                inputEditText.setText(content)
            }
            cameraImageUri = instanceState.getParcelable("extra_feedback_camera_uri")
            optionsListState = instanceState.getParcelable("extra_feedback_type")
            photoListState = instanceState.getParcelable("extra_feedback_image")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        val optionsState = optionsListState
        if (optionsState != null) {
            // Restores the scroll position of the reason grid.
            optionsRecyclerView?.layoutManager?.onRestoreInstanceState(optionsState)
        }
        val photosState = photoListState
        if (photosState != null) {
            photoList?.layoutManager?.onRestoreInstanceState(photosState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            // The camera URI must survive recreation so a later 1001 result can still be found.
            outState.putParcelable("extra_feedback_camera_uri", cameraImageUri)
            outState.putString("extra_feedback_content", inputEditText.text.toString())
            // The fresh layout states are also kept in the fields, so a following onResume
            // reapplies the same positions.
            optionsListState = optionsRecyclerView?.layoutManager?.onSaveInstanceState()
            outState.putParcelable("extra_feedback_type", optionsListState)
            photoListState = photoList?.layoutManager?.onSaveInstanceState()
            outState.putParcelable("extra_feedback_image", photoListState)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the onCreate condition, so StatusBarUtils is released only when it was used.
        if (shouldIgnoreNavigationBarInset() && StatusBarUtils.isSupported()) {
            StatusBarUtils.release(this)
        }
    }

    companion object
}
