/*
 * A SheetDialog built from an inflated layout with a close icon, an action text and an arrow
 * image. The init block inflates the layout, binds the views and click handlers in findView, then
 * hands the layout to setSheetContentView. The action text launches GPUpdateDesActivity and
 * dismisses, while the close icon only dismisses.
 */
package app.dialog2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import steptracker.stepcounter.pedometer.activity.GPUpdateDesActivity

class UpdatePromptDialog(private val ctx: Context) : SheetDialog(ctx, 2131951870) {

    private lateinit var closeButton: ImageView
    private lateinit var actionText: TextView
    private lateinit var updateIcon: ImageView
    private lateinit var arrowImage: ImageView

    init {
        // The layout is inflated with no parent, so it is not attached to any view here;
        // setSheetContentView receives it below.
        val layout = LayoutInflater.from(ctx).inflate(2131558750, null)
        findView(layout)
        setSheetContentView(layout)
    }

    private fun findView(view: View) {
        closeButton = view.findViewById(2131363307)
        actionText = view.findViewById(2131364318)
        updateIcon = view.findViewById(2131362437)
        arrowImage = view.findViewById(2131363459)

        // Set RTL-aware arrow image
        val arrowDrawable = ctx.resources.getDrawable(2131689479)
        arrowDrawable.isAutoMirrored = true
        arrowImage.setImageDrawable(arrowDrawable)

        // Tapping outside does not dismiss the sheet, but setCancelable(true) still lets the back
        // key cancel it.
        setCanceledOnTouchOutside(false)
        setCancelable(true)

        closeButton.setOnClickListener { onCloseClick(it) }
        actionText.setOnClickListener { onUpdateClick(it) }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onUpdateClick(view: View) {
        GPUpdateDesActivity.launch(ctx)
        dismiss()
    }

    override fun onStart() {
        super.onStart()
        // The background is set after super.onStart; if getWindow returns null, the call is
        // skipped.
        getWindow()?.setBackgroundDrawable(ContextCompat.getDrawable(ctx, 2131100198))
    }

    override fun isHideable(): Boolean {
        return false
    }
}
