/*
 * Shows a cancelable information sheet with a title and a contact text that has an email icon
 * placed inside it. It uses the hooks of SheetDialogFragment: getLayoutRes picks the layout and
 * bindContent fills it. The dialog closes from the cross button or from a tap outside it. The
 * companion functions show it from a fragment or from an activity.
 */
package app.dialog2

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.base.StringDecoder
import app.device.SpannableHelper
import steptracker.stepcounter.pedometer.R

class InfoDialogFragment : SheetDialogFragment() {

    override fun shouldDisableAnimations(): Boolean {
        return false
    }

    /**
     * Builds on the base dialog and only makes a tap outside the sheet dismiss it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setCanceledOnTouchOutside(true)
        }
    }

    override fun getLayoutRes(): Int = R.layout.info_dialog_fragment

    override fun bindContent(view: View, ctx: Context) {
        // The cross button is optional in the layout, hence the safe call.
        view.findViewById<View>(R.id.tv_cross)?.setOnClickListener { dismissSafely() }
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvContact = view.findViewById<TextView>(R.id.tv_contact)

        val tvContactTitle = view.findViewById<TextView>(R.id.tv_contact_title)
        val tvContactHint = view.findViewById<TextView>(R.id.tv_contact_hint)

        tvContactTitle.text = ctx.getString(R.string.question_or_complaint_title)
        tvContactHint.text = ctx.getString(R.string.question_or_complaint_subtitle)

        tvTitle.text = ctx.getString(R.string.info)

        // The icon goes at the first occurrence of the marker string in the contact text, and
        // indexOf gives -1 when the marker is not present.
        val text = ctx.getString(R.string.question_or_complaint)
        val iconStr = StringDecoder.decode("", "")
        val emailIconPos = text.indexOf(iconStr)

        val emailIcon = R.drawable.ic_contact_email
        val textDesiredWidth = ctx.resources.getDimensionPixelSize(R.dimen.text_size_14sp)
        val textDesiredHeight = ctx.resources.getDimensionPixelSize(R.dimen.text_size_14sp)

        tvContact.text = SpannableHelper.insertImage(ctx, text, emailIcon, emailIconPos, 0, 0)
    }

    companion object {

        /**
         * The fragment's child manager ties the dialog to that fragment, while showFromActivity
         * uses the activity's support manager instead.
         */
        fun showFromFragment(fragment: Fragment) {
            val dialog = InfoDialogFragment()
            dialog.showSafely(fragment.childFragmentManager)
        }

        fun showFromActivity(activity: FragmentActivity) {
            val dialog = InfoDialogFragment()
            dialog.showSafely(activity.supportFragmentManager)
        }

    }
}
