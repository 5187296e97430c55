/*
 * Lets the user choose one of four reminder options and previews each choice with its raw sound
 * and an animation. A selection is saved through WaterGuideHelper only when Done is pressed.
 * bindViews builds the item list, starts the adapter at the saved index and wires the close and
 * Done buttons. The adapter's click listener plays the preview and moves the selection.
 * isConfirmed is set only by Done and tells onDismiss whether to log its dismissal event, and
 * onDismiss releases SoundPlayer on every close.
 */
package app.dialog2

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.StringDecoder
import app.feedback.SoundPlayer
import app.feedback.WaterGuideHelper
import app.util.AnalyticsReporter

class OptionPickerDialog : InteractionFragment() {
    companion object Companion {
        fun show(manager: FragmentManager) {
            OptionPickerDialog().showSafely(manager)
        }
    }

    /**
     * True only after Done is tapped; while true, onDismiss skips its analytics event.
     */
    private var isConfirmed = false
    private var recyclerView: RecyclerView? = null
    private var adapter: OptionAdapter? = null

    override fun getLayoutResId(): Int {
        return R.layout.dialog_option_picker
    }

    override fun bindViews(root: View) {
        // If B() returns null, nothing is bound: no list and no button listeners.
        val context = B() ?: return
        AnalyticsReporter.instance.logEvent(
            context,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )

        val items = listOf(
            ReminderItem(
                context.getString(R.string.settings_option1),
                R.raw.reminder_option1
            ),
            ReminderItem(
                context.getString(R.string.settings_option2),
                R.raw.reminder_option2
            ),
            ReminderItem(
                context.getString(R.string.settings_option3),
                R.raw.reminder_option3
            ),
            ReminderItem(
                context.getString(R.string.settings_option4),
                R.raw.reminder_option4
            )
        )

        // -1 means no mode has been saved yet, so the third option (index 2) is preselected. Any
        // other saved value is used as the index unchanged.
        val savedMode = WaterGuideHelper.getGuideMode(context)
        val currentIndex = if (savedMode == -1) 2 else savedMode

        val listener = object : OptionAdapter.OnOptionClickListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onOptionClick(
                position: Int,
                item: ReminderItem,
                holder: OptionAdapter.OptionViewHolder
            ) {
                // SoundPlayer receives the row's animation view. The asset folder and animation
                // are set only if playback started, so a failed play leaves the row as it was.
                val started = SoundPlayer.play(B(), item.getRawId(), true, holder.getAnimationView(), false)
                if (started) {
                    val animationView = holder.getAnimationView()
                    animationView.setImageAssetsFolder(StringDecoder.decode("", ""))
                    animationView.setAnimation(StringDecoder.decode("", ""))
                    animationView.playAnimation()
                }
                // The whole list is refreshed so the old row redraws as unselected. The adapter is
                // read through getAdapter because this listener exists before the adapter field is
                // assigned.
                getAdapter()?.setSelectedIndex(position)
                getAdapter()?.notifyDataSetChanged()
            }
        }
        adapter = OptionAdapter(items, listener, currentIndex)

        recyclerView = root.findViewById(R.id.option_recycler)
        recyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView?.adapter = adapter

        // Closing here leaves isConfirmed false, so nothing is saved and onDismiss logs its event.
        root.findViewById<FrameLayout>(R.id.option_picker_close_btn).setOnClickListener {
            dismissSafely()
        }
        root.findViewById<AppCompatTextView>(R.id.reminder_btn_done).setOnClickListener {
            isConfirmed = true
            val ctx = B()
            if (ctx != null) {
                // Saves the adapter's current selection. -1 is written only if the adapter is
                // null, and that is the same value the load above treats as "no mode saved".
                WaterGuideHelper.saveGuideMode(ctx, adapter?.getSelectedIndex() ?: -1)
                AnalyticsReporter.instance.logEvent(
                    ctx,
                    StringDecoder.decode("", ""),
                    StringDecoder.decode("", "")
                )
            }
            // The result is set before dismissSafely, so it is in place by the time the dialog
            // closes.
            setResult(1560, true)
            dismissSafely()
        }
    }

    fun getAdapter(): OptionAdapter? {
        return adapter
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stops any preview sound on every way out, including close, Done and other dismissals.
        SoundPlayer.release()
        val context = B()
        if (context != null && !isConfirmed) {
            AnalyticsReporter.instance.logEvent(
                context,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        }
    }

    /**
     * Takes the dialog built by the base class and stops taps outside its window from closing it.
     */
    override fun r2(): Dialog? {
        val dialog = super.r2()
        dialog?.setCanceledOnTouchOutside(false)
        return dialog
    }
}
