/*
 * Shows a full-screen mask with a dialog card listing permission guide steps, taken from a JSON
 * asset and chosen by intent extras plus a key from AppInfoHelper. onCreate sets up the system
 * bars and layout, applies light or dark colors, then calls loadContent. loadContent goes through
 * lookupLocalizedString, which picks a top-level group and passes it to lookupJsonValue; that
 * method falls back on resolveAppName's fuzzy key matching. The found text is split into lines,
 * rendered as HTML and given to an ItemListAdapter. The dialog closes on confirm, the close icon,
 * back press or a 20-second coroutine timeout, and the first three paths cancel that timer first.
 */
package steptracker.stepcounter.pedometer.permission

import adapters.ItemListAdapter
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.TextPaint
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.DensityUtils as DimenUtils
import io.AssetReader
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import listener.ClickListener
import org.json.JSONObject
import steptracker.stepcounter.pedometer.R
import strings.StringResolver
import systembar.SystemBarHost
import systembar.ThemeApplier
import theme.DarkModeUtils
import util.AppInfoHelper
import app.util.HtmlTagHandler
import app.lottie.ScreenUtils
import app.util.AnalyticsReporter
import app.util.VibrationHelper

/**
 * 权限引导遮罩弹窗 Activity
 *
 * 按设备 key 与引导类型从 assets 中读取引导文案，拆分后以列表展示；
 * 支持亮色/深色主题，超时后自动关闭。
 */
open class PermissionGuideMaskActivity : AppCompatActivity(), SystemBarHost {

    /**
     * The keys and values are built through StringResolver when the class loads. loadContent
     * compares the EXTRA_MODE value with the two KEY_TYPE constants and maps each one to its
     * MODE_*_VALUE key.
     */
    companion object {
        /** 引导文案条目 Extra Key */
        @JvmField
        val EXTRA_SECTION = StringResolver.resolve("", "")

        /** 引导类型 Extra Key（取值：[KEY_TYPE_PRIMARY]/[KEY_TYPE_SECONDARY]） */
        @JvmField
        val EXTRA_MODE = StringResolver.resolve("", "")

        /**
         * This is the value a caller puts under EXTRA_MODE so that loadContent uses
         * MODE_SECONDARY_VALUE.
         */
        @JvmField
        val KEY_TYPE_SECONDARY = StringResolver.resolve("", "")

        /**
         * This is the value under EXTRA_MODE that makes loadContent use MODE_PRIMARY_VALUE.
         */
        @JvmField
        val KEY_TYPE_PRIMARY = StringResolver.resolve("", "")

        /** [KEY_TYPE_PRIMARY] 对应的 assets 顶级 key */
        @JvmField
        val MODE_PRIMARY_VALUE = StringResolver.resolve("", "")

        /** [KEY_TYPE_SECONDARY] 对应的 assets 顶级 key */
        @JvmField
        val MODE_SECONDARY_VALUE = StringResolver.resolve("", "")

        /**
         * Every Log call in this class uses this tag.
         */
        @JvmField
        val LOG_TAG = StringResolver.resolve("", "")

        /** The log tag under the name the guide's callers use. */
        @JvmField
        val TAG = LOG_TAG

        /**
         * Each finder looks up a view in the inflated layout, so it only returns a view after
         * setContentView. The lazy fields below call these finders.
         */
        private fun findCloseIcon(activity: PermissionGuideMaskActivity) =
            activity.findViewById<ImageView>(R.id._permission_guide_dialog_close)

        private fun findContentLayout(activity: PermissionGuideMaskActivity) =
            activity.findViewById<ConstraintLayout>(R.id._permission_guide_dialog_content_container)

        private fun findConfirmButton(activity: PermissionGuideMaskActivity) =
            activity.findViewById<TextView>(R.id._permission_guide_dialog_btn_confirm)

        private fun findTitleView(activity: PermissionGuideMaskActivity) =
            activity.findViewById<TextView>(R.id._permission_guide_dialog_title)

        private fun findRecyclerView(activity: PermissionGuideMaskActivity) =
            activity.findViewById<RecyclerView>(R.id._permission_guide_dialog_menu)

        private fun findRootLayout(activity: PermissionGuideMaskActivity) =
            activity.findViewById<ConstraintLayout>(R.id._permission_guide_dialog_layout)

        private fun findShareText(activity: PermissionGuideMaskActivity) =
            activity.getString(R.string.text_share_info)

        private fun findFeedbackText(activity: PermissionGuideMaskActivity) =
            activity.getString(R.string.text_feedback_info)

        /**
         * Nothing happens when the view or its context is null. Otherwise VibrationHelper is asked
         * for an 80 ms vibration.
         */
        private fun vibrateShort(v: View?) {
            val context = v?.context ?: return
            VibrationHelper.vibrateFor(context, 80L)
        }

        /**
         * Joins the device brand, model and Android release into one string. It is computed once
         * through the deviceInfo lazy and attached to each analytics event.
         */
        private fun buildDeviceInfo(): String =
            Build.BRAND + "" + Build.MODEL + "" + Build.VERSION.RELEASE
    }

    /**
     * Each view is found on first read and then cached by lazy, so the first read must come after
     * setContentView. A read before that would cache a missing view.
     */
    private val contentLayout by lazy { findContentLayout(this) }

    private val titleView by lazy { findTitleView(this) }
    private val recyclerView by lazy { findRecyclerView(this) }
    private val confirmButton by lazy { findConfirmButton(this) }
    private val closeIcon by lazy { findCloseIcon(this) }

    /**
     * Holds the coroutine that closes the dialog after the timeout, so the confirm, close and back
     * paths can cancel it before they finish.
     */
    private var timeoutJob: Job? = null
    private val rootLayout by lazy { findRootLayout(this) }
    private val deviceInfo: String by lazy { buildDeviceInfo() }

    private val feedbackText by lazy { findFeedbackText(this) }
    private val shareText by lazy { findShareText(this) }

    /**
     * Stays null until loadContent finds text. applyTheme touches it only when it has been set.
     */
    private var adapter: ItemListAdapter? = null

    override val isTransparentStatusBar: Boolean = true

    override val isNavigationBarTransparent: Boolean = false

    override val isPaddingEnabled: Boolean = false

    /**
     * Computed on each read, so it follows the current night mode after a configuration change.
     */
    override val isLightTheme: Boolean get() = !DarkModeUtils.isDarkMode(this)

    override val navigationBarColor: Int = 0

    override val rootViewId: Int = R.id._permission_guide_dialog_layout

    /**
     * On AppCompatActivity the super call hands the press to onBackPressedDispatcher. The callback
     * registered in onCreate therefore cancels the timer and closes the dialog, and this event is
     * sent afterwards.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AnalyticsReporter.logEventPair(this, StringResolver.resolve("", ""), StringResolver.resolve("", ""), deviceInfo)
    }

    /**
     * Reapplies the dialog colors and the system bar theme when a configuration change reaches the
     * activity. This is skipped once the activity is finishing or destroyed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!isFinishing && !isDestroyed) {
            applyTheme()
            ThemeApplier.applyTheme(this, isLightTheme, isNavigationBarTransparent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The no-title feature is requested before super.onCreate and before any content is set,
        // because Android rejects window features requested after content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // initSystemBars runs before the layout exists. applySystemBars runs again inside each
        // setContentView override.
        initSystemBars()
        setContentView(R.layout.activity_permission_guide_mask)

        // applyTheme runs before loadContent, so adapter is still null here and only the root,
        // card, title and icon get colored. The list takes its color when loadContent creates the
        // adapter.
        applyTheme()
        AppInfoHelper.setup(this)

        // 读取并展示引导文案
        loadContent()

        // This enabled callback takes over back handling while the activity lives. It cancels the
        // pending timeout so that timer cannot call finish again, then closes with the exit
        // animation.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                timeoutJob?.cancel()
                finishWithAnimation()
            }
        })

        // 点击遮罩区域仅震动反馈
        rootLayout.setOnClickListener { vibrateShort(it) }

        // 弹窗内容区域点击无效
        contentLayout.setOnClickListener(object : ClickListener() {
            // An empty handler still makes the card clickable. Taps inside the card are consumed
            // there and never reach rootLayout's vibrate listener.
            override fun onClicked(view: View?) {
            }
        })

        // 确认按钮
        confirmButton.setOnClickListener(object : ClickListener() {
            override fun onClicked(view: View?) {
                // The timer is cancelled first so the delayed finish in startTimeout cannot fire
                // after this explicit close. The event is logged only when the view has a context.
                timeoutJob?.cancel()
                finishWithAnimation()
                view?.context?.let { ctx ->
                    AnalyticsReporter.logEventPair(
                        ctx,
                        StringResolver.resolve("", ""),
                        StringResolver.resolve("", ""),
                        deviceInfo
                    )
                }
            }
        })

        // 关闭按钮
        closeIcon.setOnClickListener(object : ClickListener() {
            // Same close sequence as the confirm button, but it logs its own analytics event.
            override fun onClicked(view: View?) {
                timeoutJob?.cancel()
                finishWithAnimation()
                view?.context?.let { ctx ->
                    AnalyticsReporter.logEventPair(
                        ctx,
                        StringResolver.resolve("", ""),
                        StringResolver.resolve("", ""),
                        deviceInfo
                    )
                }
            }
        })

        // 超时自动关闭
        startTimeout()
    }

    /**
     * Sends an event on every resume, not only on the first display.
     */
    override fun onResume() {
        super.onResume()
        AnalyticsReporter.logEventPair(this, StringResolver.resolve("", ""), StringResolver.resolve("", ""), deviceInfo)
    }

    /**
     * All three overloads call applySystemBars right after the content is set, so the system bar
     * setup sees the new root whichever overload is used.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        applySystemBars()
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        applySystemBars()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        applySystemBars()
    }

    /**
     * 关闭 Activity 并应用退出动画。
     */
    private fun finishWithAnimation() {
        // The transition is set right after finish: 0 means no entering animation, and
        // push_down_out animates the closing dialog.
        finish()
        overridePendingTransition(0, R.anim.push_down_out)
    }

    /**
     * 根据 Intent 中的引导类型与条目参数、设备 key 从 assets 中取出对应引导文本，
     * 拆分为列表后填充列表。
     */
    private fun loadContent() {
        // A missing extra becomes an empty string through orEmpty. Any mode value other than the
        // two KEY_TYPE constants also gives an empty mode.
        val section = intent.getStringExtra(EXTRA_SECTION).orEmpty()
        val extraMode = intent.getStringExtra(EXTRA_MODE).orEmpty()
        val mode = when (extraMode) {
            KEY_TYPE_PRIMARY -> MODE_PRIMARY_VALUE
            KEY_TYPE_SECONDARY -> MODE_SECONDARY_VALUE
            else -> ""
        }

        // This key from AppInfoHelper goes to the JSON lookup together with section and mode.
        val content = AppInfoHelper.resolveKey(this)

        // The title is set whether or not any guide text is found.
        applyTitleText()

        val targetText = lookupLocalizedString(this, content, section, mode)

        if (targetText != null) {
            // Splits on a resolved separator, then distinct drops repeated lines while keeping the
            // first occurrence and the original order. For example, lines A, B, A become A, B.
            val lines = targetText.split(StringResolver.resolve("", "")).distinct()
            val items = ArrayList<CharSequence>()
            for (line in lines) {
                var item = line
                if (item.trim().startsWith(StringResolver.resolve("", ""), ignoreCase = true)) {
                    item = "" + item
                }
                if (item.startsWith(StringResolver.resolve("", ""), ignoreCase = true)) {
                    item = "" + item
                }
                // Each line is parsed as legacy-mode HTML with HtmlTagHandler, so tags in the
                // asset text turn into spans in the list rows.
                items.add(formatHtml(this, item))
            }
            // The layout manager, the adapter color and the items are all set before the adapter
            // is attached to the RecyclerView.
            recyclerView.layoutManager = LinearLayoutManager(this)
            adapter = ItemListAdapter().apply {
                setTextColor(getAccentColor())
            }
            adapter?.setItems(items)
            recyclerView.adapter = adapter
        } else {
            // When no text is found, no adapter is attached, so the list stays empty while the
            // title and buttons still show. The keys that were used are logged.
            Log.e(LOG_TAG, "" + content + "" + section + "" + mode)
        }
    }

    /**
     * 在 [names] 中为 [input] 查找最匹配的 key：先查别名表，再按首段前缀、包含关系和首段相同依次匹配。
     */
    private fun resolveAppName(
        input: String,
        names: List<String>
    ): String? {
        // The input is lowercased once. Later steps lowercase each candidate name before
        // comparing, except the alias step, which compares with ignoreCase.
        val normalizedInput = input.lowercase()

        // The alias table is rebuilt on every call. It is looked up by the lowercased input, and
        // each entry lists candidate names that are tried in list order.
        val map2 = mapOf(
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
            StringResolver.resolve("", "") to listOf(
                StringResolver.resolve("", ""),
                StringResolver.resolve("", ""),
            ),
        )

        // On an alias hit, the first alias that matches some name (ignoring case) wins; for that
        // alias, the earliest matching name in names is returned. If no alias matches any name,
        // the steps below run.
        var output = map2[normalizedInput]

        output?.forEach { alias ->
            names.firstOrNull { name ->
                name.equals(alias, ignoreCase = true)
            }?.let {
                return it
            }
        }

        // 取分隔符前的首段作为 key，进一步匹配
        val keyFirstChar = normalizedInput
            .split(StringResolver.resolve("", ""), StringResolver.resolve("", ""))
            .first()

        // 以首段开头的名称
        output = names.filter {
            // A candidate must start with the input's first segment followed by either of two
            // suffixes.
            val lower = it.lowercase()
            lower.startsWith(keyFirstChar + "") || lower.startsWith(keyFirstChar + "")
        }
        // Among these prefix candidates, an exact lowercase match wins first. Next comes one that
        // is equal after the separator replacement on both sides. Otherwise the first candidate in
        // names order is returned, even if it differs from the input.
        if (output.isNotEmpty()) {
            output.forEach { option ->
                val optionLower = option.lowercase()

                // 完全匹配
                if (optionLower == normalizedInput)
                    return option
                // 替换分隔符后匹配
                if (optionLower.replace(StringResolver.resolve("", ""), StringResolver.resolve("", "")) == normalizedInput.replace(StringResolver.resolve("", ""), StringResolver.resolve("", ""))
                    || optionLower.replace(StringResolver.resolve("", ""), StringResolver.resolve("", "")) == normalizedInput.replace(StringResolver.resolve("", ""), StringResolver.resolve("", "")))
                    return option
            }

            return output.firstOrNull()
        }

        // 包含完整输入的名称（不含与输入相同的）
        output = names.filter {
            // Keeps names that contain the whole input followed by either suffix, excluding a name
            // equal to the input itself.
            val lower = it.lowercase()
            (lower.contains(normalizedInput + "") || lower.contains(normalizedInput + "")) && lower != normalizedInput
        }
        if (output.isNotEmpty()) {
            // 选出最小字符长度的
            var result = output[0]
            // Picks the shortest match. The strict comparison keeps the earlier name on ties, so
            // lengths 7, 5, 5 return the name at index 1.
            if (output.size > 1) {
                var minLength = result.length
                for (i in 1 until output.size) {
                    val temp = output[i]
                    val length = temp.length
                    if (minLength > length) {
                        minLength = length
                        result = temp
                    }
                }
            }
            return result
        }

        // This last step runs only when the input contains either separator. It returns the first
        // name whose own first segment equals the input's first segment and which is not the input
        // itself.
        if (
            normalizedInput.contains(StringResolver.resolve("", "")) || normalizedInput.contains(StringResolver.resolve("", ""))
        ) {
            output = names.filter {
                val lower = it.lowercase()
                lower.split(StringResolver.resolve("", ""), StringResolver.resolve("", "")).first() == keyFirstChar && lower != normalizedInput
            }
            if (output.isNotEmpty())
                return output.first()
        }

        // Null means no step matched, and lookupJsonValue then reports nothing found.
        return null
    }

    /**
     * 先按 [section] 精确查找，找不到时在 [json] 的 key 中模糊匹配后，再取 [packageName] 对应的文本。
     *
     * @return 找到的文本，找不到或解析失败返回 null
     */
    private fun lookupJsonValue(json: JSONObject, section: String, packageName: String): String? {
        // Any exception is logged and turned into null. Examples are a matched key whose value is
        // not a JSON object, or an inner value that getString cannot read.
        try {
            val keys = json.keys()
            // The top-level keys are copied into a list once so resolveAppName can scan them.
            val keyArray = keys.asSequence().toList()

            // The exact lookup comes first. If the section exists but lacks packageName, the code
            // still falls through to fuzzy matching, which may pick a different key.
            if (json.has(section)) {
                val sectionObj = json.getJSONObject(section)
                if (sectionObj.has(packageName)) {
                    Log.d(LOG_TAG, "" + section)
                    return sectionObj.getString(packageName)
                }
            }
            val resolveName = resolveAppName(section, keyArray)
            if (resolveName != null) {
                val sectionObj = json.getJSONObject(resolveName)
                if (sectionObj.has(packageName)) {
                    Log.d(LOG_TAG, "" + section + "" + resolveName)
                    return sectionObj.getString(packageName)
                }
            }
            Log.d(LOG_TAG, "" + section + "" + packageName)
            return null
        } catch (e: Exception) {
            Log.e(LOG_TAG, "" + section, e)
            return null
        }
    }

    /**
     * 读取 assets 中的引导配置，按 [packageName] 定位顶级分组，再按 [section] 与 [extraMode] 取出引导文本；
     * 找不到时回退到默认 key 再查一次。
     *
     * @return 引导字符串（占位符已替换），解析失败或找不到返回 null
     */
    private fun lookupLocalizedString(
        context: Context,
        section: String,
        extraMode: String,
        packageName: String
    ): String? {
        try {
            // This separator resource replaces a placeholder in the found text before loadContent
            // splits it into lines.
            val lineSign = getString(R.string.__permission_guide_text_split_mark_placeholder)
            // The asset is read and parsed again on every call. A missing file or invalid JSON
            // lands in the catch and returns null.
            val jsonText = AssetReader.readText(
                context.assets,
                StringResolver.resolve("", "")
            )
            val globalJson = JSONObject(jsonText)

            // packageName selects the top-level group; without it there is nothing left to search.
            if (!globalJson.has(packageName)) {
                Log.w(LOG_TAG, "" + packageName)
                return null
            }
            val modeSectionJson = globalJson.getJSONObject(packageName)

            // Inside the group, section is matched exactly or fuzzily, and extraMode names the
            // inner key to read.
            val text = lookupJsonValue(modeSectionJson, section, extraMode)
            if (text != null) {
                return text.replace(StringResolver.resolve("", ""), lineSign)
            }
            // A second lookup with a fixed default section runs only when the first section
            // differs from it, so the default is never queried twice.
            if (section != StringResolver.resolve("", "")) {
                Log.d(LOG_TAG, "" + section + "")
                val fallbackText = lookupJsonValue(modeSectionJson, StringResolver.resolve("", ""), extraMode)
                if (fallbackText != null) {
                    return fallbackText.replace(StringResolver.resolve("", ""), lineSign)
                }
            }
            Log.w(LOG_TAG, "" + extraMode + "" + packageName)
            return null
        } catch (e: Exception) {
            Log.e(LOG_TAG, StringResolver.resolve("", ""), e)
            return null
        }
    }

    /**
     * 展示富文本样式
     */
    private fun formatHtml(context: Context, html: String): CharSequence =
        HtmlCompat.fromHtml(
            html,
            HtmlCompat.FROM_HTML_MODE_LEGACY,
            null,
            HtmlTagHandler(context)
        )

    /**
     * 按深色模式选择标题与列表文字的强调色。
     */
    private fun getAccentColor(): Int {
        // Shared by applyTheme and loadContent, so the title and the list rows use the same color
        // for the current mode.
        if (DarkModeUtils.isDarkMode(this)) {
            return getColor(R.color._permission_guide_dialog_btn_text_color_dm)
        }
        return getColor(R.color._permission_guide_dialog_btn_text_color)
    }

    /**
     * 设置标题
     */
    private fun applyTitleText() {
        val titleStringWithIcon = getString(R.string.__permission_guide_text_split_mark_icon)
        val screenMargin = DimenUtils.pixelSize(this, R.dimen._permission_guide_srceen_margin_6dp) * 2
        val iconWidth = DimenUtils.pixelSize(this, R.dimen._permission_guide_dialog_close_icon_size_20dp)
        val paddingHor = DimenUtils.pixelSize(this, R.dimen._permission_guide_dialog_padding_hor_8dp) * 2
        // Usable title width is the screen width minus both margins, the close icon and both
        // paddings. For example, with a 1080 px screen and pixel sizes 18, 60 and 24, the width is
        // 1080 - 36 - 60 - 48 = 936 px.
        val width = ScreenUtils.screenWidth(this) - screenMargin - iconWidth - paddingHor

        val maxWidth = width.toFloat()
        // Measuring uses a copy of the title's paint, so changing its size leaves the TextView
        // untouched. textWidth uses the view's current size, while scaledTextWidth uses the title
        // dimension.
        val textPaint = TextPaint(titleView.paint)
        val textWidth = textPaint.measureText(titleStringWithIcon)
        val textFontSize = DimenUtils.floatSize(this, R.dimen._permission_guide_dialog_title_text_size)
        textPaint.textSize = textFontSize
        val scaledTextWidth = textPaint.measureText(titleStringWithIcon)

        // 当前字号一行放不下、标题字号可放下时，改为单行并自动缩放字号
        if (textWidth > maxWidth && scaledTextWidth < maxWidth) {
            // Suppose the title measures 1000 px now and 900 px at the dimension size, against 936
            // px available. It then becomes one line and autosizes between the title size and the
            // max size in 1 px steps. If both widths fit, or neither does, normal wrapping stays.
            titleView.maxLines = 1
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                titleView,
                DimenUtils.pixelSize(this, R.dimen._permission_guide_dialog_title_text_size),
                DimenUtils.pixelSize(this, R.dimen._permission_guide_dialog_title_text_size_max_15sp),
                1,
                TypedValue.COMPLEX_UNIT_PX
            )
        }

        // The text is set after the autosize setup, so the first layout already uses the chosen
        // mode.
        titleView.text = titleStringWithIcon
    }

    /**
     * 应用主题色，兼容亮暗色模式
     */
    private fun applyTheme() {
        // The background color starts with the light value and is replaced only in dark mode. The
        // card and close icon resources are picked in both branches.
        val isDarkMode = DarkModeUtils.isDarkMode(this)
        var rootBackgroundColor = getColor(R.color._permission_guide_bg_color)
        val titleTextColor = getAccentColor()
        val contentBackgroundResId: Int
        val closeIconResId: Int

        if (isDarkMode) {
            rootBackgroundColor = getColor(R.color._permission_guide_bg_color_dm)
            contentBackgroundResId = R.drawable._permission_guide_dialog_bg_dm
            closeIconResId = R.drawable._permission_guide_close_icon_selector_dm
        } else {
            contentBackgroundResId = R.drawable._permission_guide_dialog_bg
            closeIconResId = R.drawable._permission_guide_close_icon_selector
        }

        rootLayout.setBackgroundColor(rootBackgroundColor)
        contentLayout.setBackgroundResource(contentBackgroundResId)
        titleView.setTextColor(titleTextColor)
        closeIcon.setImageResource(closeIconResId)

        // Recolors the adapter and rebinds all rows so the new color shows. These calls do nothing
        // while the adapter is null.
        adapter?.setTextColor(titleTextColor)
        adapter?.notifyDataSetChanged()
    }

    /**
     * 启动超时协程，到时后关闭并应用退出动画。
     */
    private fun startTimeout() {
        // 20 seconds gives delay(20 * 1000) = 20000 ms. lifecycleScope cancels the job when the
        // activity is destroyed, so the delayed finish cannot run after that.
        val timeoutSeconds = 20L
        timeoutJob = lifecycleScope.launch {
            delay(timeoutSeconds * 1000)
            finishWithAnimation()
        }
    }
}
