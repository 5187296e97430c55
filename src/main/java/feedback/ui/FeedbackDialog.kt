/*
 * A dialog for choosing feedback items and typing optional extra text, which sends the result by
 * email and then opens a follow-up dialog. setupViews binds the views, builds the adapter and
 * starts in a collapsed wrap layout. Checking a selectable item switches to a search mode with a
 * horizontal list, a text input and the keyboard, and back presses step out of that mode again. A
 * submit that is not in multi-window mode sets pendingSubmit, and onResume acts on it later. That
 * flag and hasSubmitted are saved with the instance state, and a global layout listener tracks the
 * keyboard so onKey can tell a keyboard-closing back press from one meant for the dialog.
 */
package feedback.ui

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog2.InteractionFragment
import app.util.AnalyticsReporter
import app.util.AppLogger
import app.util.FeedbackEmailer
import app.util.StepUtils
import app.base.StringDecoder
import data.BpmTable
import app.keyboard.KeyboardUtils
import kotlin.math.abs
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.feedback.newfeature.record.SafeFlexboxLayoutManager

/**
 * The OnKeyListener is registered on the dialog in onCreateDialog, and the OnClickListener serves
 * both the submit and cancel buttons.
 */
class FeedbackDialog : InteractionFragment(), DialogInterface.OnKeyListener, View.OnClickListener {
    private lateinit var cancelButton: FrameLayout
    private lateinit var contentLayout: FrameLayout

    private lateinit var headerView: View

    private lateinit var hintTextView: AppCompatTextView

    private lateinit var inputEditText: EditText
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchLayout: LinearLayoutCompat
    private lateinit var scrollHintView: View
    private lateinit var submitButton: AppCompatTextView
    private var scrollView: ScrollView? = null
    private var adapter: FeedbackAdapter? = null
    /**
     * Set after the email is sent outside multi-window mode, so that onResume shows the follow-up
     * dialog. It is cleared again in showFollowUpDialog.
     */
    private var pendingSubmit = false
    /**
     * Once true, onDismiss no longer finishes the host activity of a start-page dialog.
     */
    private var hasSubmitted = false
    private var isKeyboardVisible = false
    /**
     * Read by onKey. A back press within 500 ms of this time counts as closing the keyboard, not
     * as leaving search mode.
     */
    private var lastKeyboardHiddenTime: Long = 0
    private var isFromStartPage = false
    private var hasSelectionChanged = false
    /**
     * This flag and the next make the collapsed and expanded analytics events fire at most once
     * per fragment instance.
     */
    private var hasShownInputCollapsed = false
    private var hasShownInputExpanded = false
    /**
     * Back presses in collapsed mode within 1000 ms of this time are swallowed. For example, a
     * dialog opened at t is not closed by back at t+800 ms but is at t+1200 ms.
     */
    private var openTimestamp: Long = 0
    private var sourceType = 0
    /**
     * Passed as the direction argument of canScrollHorizontally, where only its sign counts: a
     * positive value asks whether the list can scroll further right.
     */
    private var spanCount = 1
    private var items: MutableList<FeedbackItem> = ArrayList()
    private val tag = StringDecoder.decode("", "")

    // ✅ 记录已上报过的选择项，避免重复点击导致多次上报
    private var reportedKeys: MutableList<String> = ArrayList()

    /**
     * Walks the adapter data and logs one event for each checked key not logged before, labelled
     * sourceType_key; source 2 with key k gives "2_k". Keys stay recorded even if later unchecked,
     * so re-checking one never logs it twice. Returns early with no adapter, no context, or null
     * or empty data.
     */
    private fun reportSelectedItemsByClick() {
        val a = adapter ?: return
        if (context == null) return
        val data = a.data ?: return
        if (data.isEmpty()) return

        for (item in data) {
            val key = item.key
            if (item.isChecked() && !reportedKeys.contains(key)) {
                reportedKeys.add(key)
                AnalyticsReporter.logEventPair(
                    context,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    sourceType.toString() + "_" + key
                )
            }
        }
    }

    /**
     * submitButton is bound in the same setupViews pass as searchLayout, so its state marks
     * whether the views exist. Callers such as onKey and the scroll listener get false instead of
     * an exception before binding.
     */
    private val isSearchLayoutVisible: Boolean
        get() {
            if (!::submitButton.isInitialized) {
                return false
            }
            return searchLayout.visibility == View.VISIBLE
        }

    /**
     * True gives a horizontal linear list, a visible input with focus and keyboard, and a posted
     * scroll-hint check. False gives a flexbox wrap layout with the hint text shown, the keyboard
     * and scroll hint hidden, and no top padding. Does nothing before the views are bound or when
     * detached.
     */
    private fun applySearchMode(searchMode: Boolean) {
        if (!::submitButton.isInitialized || context == null) {
            return
        }
        // Collapsed mode uses dp30 for horizontal padding. The dp20 bottom padding applies in both
        // modes, and the top padding equals it only in search mode.
        var paddingHorizontal =
            requireContext().resources.getDimensionPixelSize(R.dimen.dp30)
        val paddingBottom =
            requireContext().resources.getDimensionPixelSize(R.dimen.dp20)
        var paddingTop = paddingBottom
        if (searchMode) {
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter!!.enableSearchMode()
            hintTextView.visibility = View.GONE
            searchLayout.visibility = View.VISIBLE
            paddingHorizontal =
                requireContext().resources.getDimensionPixelSize(R.dimen.search_horizontal_padding)
            inputEditText.isFocusable = true
            KeyboardUtils.showKeyboard(context, inputEditText)

            if (!hasShownInputExpanded) {
                hasShownInputExpanded = true
                AnalyticsReporter.logEvent(
                    context,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            }
            // Posted so that canScrollHorizontally measures the list after the new horizontal
            // layout pass, not the old flexbox one.
            recyclerView.post { updateScrollHintVisibility(recyclerView) }
        } else {
            hintTextView.visibility = View.VISIBLE
            searchLayout.visibility = View.GONE
            recyclerView.layoutManager = SafeFlexboxLayoutManager(requireContext())
            adapter!!.disableSearchMode()
            KeyboardUtils.hideKeyboard(context, inputEditText)

            if (!hasShownInputCollapsed) {
                hasShownInputCollapsed = true
                // The label of the collapsed event depends on whether the dialog was opened from
                // the start page.
                val event =
                    if (isFromStartPage) StringDecoder.decode(
                        "",
                        ""
                    ) else StringDecoder.decode("EmV0", "")
                AnalyticsReporter.logEventPair(
                    context,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", ""),
                    event
                )
            }
            // The scroll hint belongs only to the horizontal search list, and the scroll listener
            // also ignores scrolls outside search mode.
            scrollHintView.visibility = View.GONE
            paddingTop = 0
        }

        // The content frame gets only horizontal padding, and the list gets only vertical padding.
        contentLayout.setPaddingRelative(
            paddingHorizontal,
            0,
            paddingHorizontal,
            0
        )
        recyclerView.setPaddingRelative(
            0,
            paddingTop,
            0,
            paddingBottom
        )
    }

    private fun updateScrollHintVisibility(recyclerView: RecyclerView) {
        if (context == null) {
            return
        }
        val isScrollable = recyclerView.canScrollHorizontally(spanCount)
        scrollHintView.visibility = if (isScrollable) View.VISIBLE else View.GONE
    }

    /**
     * pendingSubmit is cleared first so that a later onResume does not open the follow-up dialog a
     * second time. The follow-up is skipped if the fragment has no activity anymore.
     */
    private fun showFollowUpDialog() {
        pendingSubmit = false
        dismiss()
        val activity = activity
        if (activity != null) {
            FollowUpDialog().show(activity, isFromStartPage)
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_feedback
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // setupViews can return before binding when there is no context, so the list may never
        // have been initialized.
        if (::recyclerView.isInitialized) {
            recyclerView.removeOnScrollListener(scrollListener)
        }
        val dialog: Dialog? = getDialog()
        if (dialog != null) {
            val window: Window? = dialog.window
            if (window != null) {
                val decorView = window.decorView
                val viewTreeObserver = decorView.viewTreeObserver
                // Removes the listener that setupViews added to the same decor view observer.
                viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
            }
        }
    }

    override fun setupViews(root: View) {
        if (context == null) {
            dismiss()
            return
        }
        // sourceType is folded into every selection event label in reportSelectedItemsByClick.
        sourceType = BpmTable.getSourceType(requireContext())
        openTimestamp = System.currentTimeMillis()
        // A non-cancelable dialog does not close on its own, so back presses reach onKey and
        // follow its rules instead.
        setCancelable(false)

        val args = getArguments()
        if (args != null) {
            isFromStartPage =
                args.getBoolean(StringDecoder.decode("", ""), false)
        }
        items = BpmTable.getFeedbackItems(requireContext())
        recyclerView = root.findViewById(R.id.rv_feedback)
        submitButton = root.findViewById(R.id.tv_submit)
        cancelButton = root.findViewById(R.id.fl_fake)
        hintTextView = root.findViewById(R.id.tv_hint)
        inputEditText = root.findViewById(R.id.et_feedback)
        searchLayout = root.findViewById(R.id.ll_search_input)
        headerView = root.findViewById(R.id.tv_header)
        scrollHintView = root.findViewById(R.id.view_scroll_hint)
        contentLayout = root.findViewById(R.id.fl_content)
        scrollView = root.findViewById(R.id.scroll_feedback)
        // The same span count later acts as the scroll direction in updateScrollHintVisibility.
        spanCount = getResources().getInteger(R.integer.feedback_span_count)
        recyclerView.layoutManager = SafeFlexboxLayoutManager(requireContext())

        adapter = FeedbackAdapter(
            items,
            object : FeedbackAdapter.ItemListener {
                // Only checking a selectable item while collapsed opens search mode. Every click
                // marks the selection as changed, which finishFeedback reads.
                override fun onItemClick(position: Int, item: FeedbackItem) {
                    if (!isSearchLayoutVisible && item.isSelectable() && item.isChecked()) {
                        applySearchMode(true)
                    }

                    hasSelectionChanged = true
                }
            })
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(scrollListener)
        submitButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)

        // Watching global layouts of the decor view notices keyboard open and close, since the
        // soft input mode resizes the window.
        val dialog = getDialog()
        if (dialog != null) {
            val window: Window? = dialog.window
            if (window != null) {
                val decorView = window.decorView
                val viewTreeObserver = decorView.viewTreeObserver
                viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
            }
        }
        // Starts in collapsed mode, which also logs the collapsed event once.
        applySearchMode(false)
        if (scrollView != null) {
            // Posted so the scroll to the top runs after the first layout, when the content height
            // is known.
            scrollView!!.post { resetScroll() }
        }
    }

    override fun onResume() {
        super.onResume()
        // True only after a submit outside multi-window mode, so the follow-up dialog appears once
        // the fragment resumes.
        if (pendingSubmit) {
            showFollowUpDialog()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both flags are read back in onCreateDialog, so a recreated dialog keeps its pending
        // follow-up and its submitted state.
        outState.putBoolean(StringDecoder.decode("", ""), pendingSubmit)
        outState.putBoolean(StringDecoder.decode("", ""), hasSubmitted)
    }

    override fun onClick(v: View?) {
        if (!::submitButton.isInitialized || v == null || context == null) {
            return
        }
        if (v === submitButton) {
            // 提交时上报已选择的项
            reportSelectedItemsByClick()
            // Either typed text or at least one checked item is enough to send. With neither, the
            // tap only dismisses the dialog.
            val hasSelected = adapter!!.hasSelectedItems()
            val additionalText = inputEditText.text?.toString()
            if (additionalText?.isNotEmpty() == true || hasSelected) {
                // The message is the title line, then the typed text on its own line, then the
                // checked keys joined by the separator. Keys a and b with separator S give "aSbS",
                // trimmed below to "aSb".
                val messageBuilder = StringBuilder()
                messageBuilder.append(requireContext().getString(R.string.feedback_submit_title))
                if (!TextUtils.isEmpty(additionalText)) {
                    messageBuilder.append("\n").append(additionalText)
                }
                if (hasSelected) {
                    messageBuilder.append("\n")
                    val list = adapter!!.data
                    val separator = StringDecoder.decode("", "")
                    if (list != null) {
                        for (item in list) {
                            if (item.isChecked()) {
                                messageBuilder.append(item.key).append(separator)
                            }
                        }
                        // Cuts the separator left after the last key. hasSelected makes sure at
                        // least one key was appended before it.
                        messageBuilder.replace(
                            messageBuilder.length - separator.length,
                            messageBuilder.length,
                            ""
                        )
                    }
                }
                FeedbackEmailer.sendFeedbackEmail(context, messageBuilder.toString(), null, null)
                hasSubmitted = true
                val activity: Activity? = activity
                // In multi-window mode the follow-up opens at once, and otherwise it waits for
                // onResume through pendingSubmit.
                if (activity != null && activity.isInMultiWindowMode) {
                    showFollowUpDialog()
                } else {
                    pendingSubmit = true
                }
            } else {
                dismiss()
            }
            // Logged on every submit tap, whether the dialog sent or just dismissed. Views stay
            // bound after dismiss, so the visibility check still works.
            AnalyticsReporter.logEvent(
                context,
                StringDecoder.decode("", ""),
                if (isSearchLayoutVisible) StringDecoder.decode("", "") else StringDecoder.decode(
                    "",
                    ""
                )
            )
        } else if (v === cancelButton) {
            dismiss()
            AnalyticsReporter.logEvent(
                context,
                StringDecoder.decode("", ""),
                if (isSearchLayoutVisible) StringDecoder.decode("", "") else StringDecoder.decode(
                    "",
                    ""
                )
            )
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        AppLogger.getInstance().d(tag, StringDecoder.decode("", ""))
        // A start-page dialog closed without a submit also finishes its host activity.
        // finishFeedback clears the flag to avoid this.
        if (isFromStartPage && !hasSubmitted) {
            val activity: Activity? = activity
            activity?.finish()
        }
    }

    /**
     * Handles only back on ACTION_UP and returns true for it. Every other key and the ACTION_DOWN
     * half return false and pass through.
     */
    override fun onKey(
        dialog: DialogInterface?,
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        if (!::inputEditText.isInitialized) {
            return false
        }
        if (context == null) {
            return false
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
            if (isSearchLayoutVisible) {
                // A back press while the keyboard shows, or within 500 ms after the layout
                // listener last saw it hidden, only hides the keyboard. A later press collapses
                // search mode.
                if (KeyboardUtils.isKeyboardVisible(inputEditText) || abs(
                        System.currentTimeMillis() - lastKeyboardHiddenTime
                    ) < 500
                ) {
                    KeyboardUtils.hideKeyboard(context, inputEditText)
                } else {
                    applySearchMode(false)
                }
            } else {
                // Back presses too soon after opening are logged and consumed without closing.
                if (abs(System.currentTimeMillis() - openTimestamp) < 1000) {
                    AppLogger.getInstance().d(tag, StringDecoder.decode("", ""))
                    return true
                }
                AppLogger.getInstance().d(tag, StringDecoder.decode("", ""))
                dismiss()
                AnalyticsReporter.logEvent(
                    context,
                    StringDecoder.decode("", ""),
                    if (isSearchLayoutVisible) StringDecoder.decode("", "") else StringDecoder.decode(
                        "",
                        ""
                    )
                )
            }
            return true
        }
        return false
    }

    /**
     * In start-page mode without any item click, writes 0 through StepUtils. The start flag is
     * then cleared in the field and in the arguments, so onDismiss keeps the activity and a
     * recreated fragment reads false. Dismisses only if the dialog is showing.
     */
    fun finishFeedback() {
        if (isFromStartPage && !hasSelectionChanged && context != null) {
            StepUtils.getOrSetInt(context, StringDecoder.decode("", ""), 0, 0)
        }
        isFromStartPage = false
        val args = getArguments()
        args?.putBoolean(StringDecoder.decode("", ""), isFromStartPage)
        val dialog = getDialog()
        if (dialog != null && dialog.isShowing) {
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The flags are restored before the dialog is built, so onResume sees the saved
        // pendingSubmit.
        if (savedInstanceState != null) {
            pendingSubmit = savedInstanceState.getBoolean(
                StringDecoder.decode(
                    "",
                    ""
                ), pendingSubmit
            )
            hasSubmitted = savedInstanceState.getBoolean(
                StringDecoder.decode("", ""),
                hasSubmitted
            )
        }
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnKeyListener(this)
        val window = dialog.window
        // Resizing for the soft keyboard keeps the input visible and makes keyboard changes
        // trigger layouts for layoutListener.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return dialog
    }

    /**
     * The arguments are set even when activity is null, in which case nothing is shown.
     */
    fun show(activity: FragmentActivity?, isFromStartPage: Boolean) {
        val args = Bundle()
        args.putBoolean(StringDecoder.decode("", ""), isFromStartPage)
        setArguments(args)
        if (activity == null) {
            return
        }
        val fragmentManager: FragmentManager = activity.supportFragmentManager
        show(fragmentManager)
    }

    /**
     * Re-stamps the time on every layout pass where the keyboard is hidden. The value is therefore
     * the latest such pass, not the moment the keyboard closed.
     */
    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (::inputEditText.isInitialized) {
                isKeyboardVisible = KeyboardUtils.isKeyboardVisible(inputEditText)
                if (!isKeyboardVisible) {
                    lastKeyboardHiddenTime = System.currentTimeMillis()
                }
            }
        }
    }

    /**
     * In search mode, each scroll re-checks after layout whether more items lie to the right, to
     * show or hide the scroll hint.
     */
    private val scrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (!isSearchLayoutVisible) return

                recyclerView.post { updateScrollHintVisibility(recyclerView) }

            }
        }

    /**
     * Resets the outer scroll view to the top and skips the call when detached.
     */
    private fun resetScroll() {
        if (context == null) {
            return
        }
        scrollView?.scrollTo(0, 0)
    }
}
