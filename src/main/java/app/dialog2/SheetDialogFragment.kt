/*
 * Base for bottom-sheet fragments: subclasses supply a layout and bind it, and onCreateView
 * inflates it, binds it and passes the dialog window to StatusBarUtils. onCreateDialog applies the
 * cancel choices, and onActivityCreated can clear window animations. When shouldStyleWindow is
 * true, onStart sets the window background and takes the BottomSheetBehavior from the sheet
 * container's layout params. It then installs a callback that snaps drags back to expanded and
 * expands the sheet if isExpanded. Helpers show and dismiss with exceptions caught, tell whether
 * the host activity is gone, and restyle spans of HTML strings.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentManager
import app.font.FontManager
import app.ui2.StatusBarUtils
import app.util.FontSpan
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class SheetDialogFragment : BottomSheetDialogFragment() {
    /**
     * Null until onStart finds it; it stays null when the container's params carry no
     * BottomSheetBehavior.
     */
    private var behavior: BottomSheetBehavior<*>? = null
    private val sheetCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(view: View, slideOffset: Float) {
        }

        // Snap the sheet back to the expanded state as soon as the user starts dragging it.
        override fun onStateChanged(view: View, newState: Int) {
            if (newState == 1) {
                val behavior = this@SheetDialogFragment.behavior
                if (behavior != null) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (shouldDisableAnimations()) {
            // The dialog exists by this point, so its window attributes can still be changed here.
            val attributes = dialog?.window?.attributes
            if (attributes != null) {
                attributes.windowAnimations = 0
            }
        }
    }

    open fun isDialogCancelable(): Boolean = true

    open fun isCanceledOnTouchOutside(): Boolean = true

    fun dismissSafely() {
        try {
            // Allowing state loss avoids the exception a plain dismiss throws after the host has
            // saved its state; other exceptions are printed and ignored.
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    abstract fun getLayoutRes(): Int

    abstract fun bindContent(rootView: View, context: Context)

    fun isActivityGone(): Boolean {
        // True when context or activity is null or the activity is finishing or destroyed; false
        // only for an attached, live activity.
        if (context != null && activity != null) {
            val activity = activity
            if (activity == null || !activity.isFinishing) {
                val activity2 = activity ?: return false
                if (!activity2.isDestroyed) {
                    return false
                }
            }
        }
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutRes(), container, false)
        // Subclasses fill the new view here, before onStart looks for the sheet's behavior.
        bindContent(view, inflater.context)
        val dialog = dialog
        // With no dialog, the status bar setup is skipped.
        if (dialog != null) {
            StatusBarUtils.setupStatusBar(dialog.window, view.findViewById<View?>(2131364058), isHideable(), isFitToContents(), ContextCompat.getColor(inflater.context, getBackgroundColorRes()))
        }
        return view
    }

    open fun shouldDisableAnimations(): Boolean = true

    fun isDialogShowing(): Boolean = dialog?.isShowing ?: false

    open fun getBackgroundColorRes(): Int = 2131099799

    fun getFormattedString(context: Context, resId: Int): CharSequence = formatSpans(context, context.getString(resId))

    // Replaces every span of the parsed HTML with the app font and the highlight colour.
    fun formatSpans(context: Context, text: String): CharSequence {
        // Span ranges are read before removal, so the replacements cover the same text. For
        // example, a bold span over indexes 2 to 3 becomes a font span and a colour span over 2 to
        // 3, and the bold is lost. Spans added in the loop are not in the array, so they are not
        // revisited.
        val builder = SpannableStringBuilder(HtmlCompat.fromHtml(text, 0))
        val spans = builder.getSpans(0, builder.length, Any::class.java)
        if (spans.isNotEmpty()) {
            for (span in spans) {
                val start = builder.getSpanStart(span)
                val end = builder.getSpanEnd(span)
                builder.removeSpan(span)
                builder.setSpan(FontSpan(FontManager.getInstance().getFont(context)), start, end, 33)
                builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, 2131100063)), start, end, 33)
            }
        }
        return builder
    }

    protected open fun shouldStyleWindow(): Boolean = true

    fun showSafely(fragmentManager: FragmentManager) {
        try {
            // The class's simple name is the tag. If show throws, for example after state was
            // saved, the fragment is added with commitAllowingStateLoss, and a second failure is
            // only printed.
            show(fragmentManager, javaClass.simpleName)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.add(this, javaClass.simpleName)
                fragmentTransaction.commitAllowingStateLoss()
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
    }

    open fun isHideable(): Boolean = true

    open fun isFitToContents(): Boolean = false

    /** Whether the sheet opens fully expanded. */
    open fun isExpanded(): Boolean = true

    override fun onStart() {
        try {
            super.onStart()
            if (shouldStyleWindow()) {
                val dialog = dialog
                val window = if (dialog != null) dialog.window else null
                if (window != null) {
                    window.setBackgroundDrawable(ContextCompat.getDrawable(window.context, 2131100198))
                    // The sheet container is the parent of this view, and its CoordinatorLayout
                    // params carry the behavior; any step of another type yields null and leaves
                    // the behavior unset.
                    val rootView = view
                    val parent = rootView?.parent
                    val view = parent as? View
                    val layoutParams = view?.layoutParams
                    val coordinatorParams = layoutParams as? CoordinatorLayout.LayoutParams
                    val viewBehavior = coordinatorParams?.behavior
                    val behavior = this.behavior
                    if (behavior != null) {
                        behavior.isHideable = false
                    }
                    this.behavior = viewBehavior as? BottomSheetBehavior<*>
                    val behavior2 = this.behavior
                    if (behavior2 != null) {
                        // setBottomSheetCallback replaces earlier callbacks rather than adding
                        // one, so repeated starts do not stack them.
                        behavior2.setBottomSheetCallback(this.sheetCallback)
                    }
                    val behavior3 = this.behavior
                    // With isExpanded false the callback is still installed, so the first drag
                    // expands a sheet that opened collapsed.
                    if (behavior3 != null && isExpanded()) {
                        behavior3.setState(BottomSheetBehavior.STATE_EXPANDED)
                    }
                    if (view != null) {
                        view.setBackgroundColor(0)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This is the same theme id that SheetDialog's one-argument constructor uses.
     */
    override fun getTheme(): Int = 2131951868

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Both choices come from overridable methods that default to true.
        dialog.setCancelable(isDialogCancelable())
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside())
        return dialog
    }
}
