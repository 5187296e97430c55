/*
 * A dialog fragment that takes a time in milliseconds as its argument and turns it into a day key
 * and an hour. It shows that hour's stored step count in a number field. OK parses the field and
 * calls save, which writes the hour through StepRecordDao, updates the history manager and
 * broadcasts that the steps changed.
 */
package pi

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.config2.DateUtil
import app.config2.StepHistoryManager
import app.config2.StepRecordDao
import pedometer.steptracker.calorieburner.stepcounter.R

/**
 * Edits the steps of one hour from the report detail: the hour of the selected bar, or the
 * current hour when no bar is selected. The new count is stored and the report reloads.
 */
class EditDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // A time of 0 or no arguments at all both mean the current time, so with no bar selected
        // the dialog edits the present hour.
        val selected = arguments?.getLong(KEY_TIME) ?: 0L
        val millis = if (selected > 0) selected else System.currentTimeMillis()
        val day = DateUtil.keyFromMillis(millis)
        val hour = DateUtil.hourOfDay(millis)
        // A missing day record or hour reads as 0 steps.
        val current = StepRecordDao.getRecordByTime(context, day)?.hours?.get(hour)?.count ?: 0
        val input = EditText(context).apply {
            id = R.id.et_edit_steps
            // The field takes digits only, but it can still be left empty or hold a number too
            // large for an Int. toIntOrNull then gives null, and OK saves nothing.
            inputType = InputType.TYPE_CLASS_NUMBER
            setText(current.toString())
        }
        return AlertDialog.Builder(context)
            .setTitle(DateUtil.timeOfDayFormat(context).format(millis))
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                input.text.toString().toIntOrNull()?.let { save(context, day, hour, it) }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    fun showDialog(manager: FragmentManager) {
        show(manager, TAG)
    }

    companion object {
        private const val TAG = "EditDialogFragment"
        private const val KEY_TIME = "key_time"

        fun newInstance(timeMillis: Long): EditDialogFragment = EditDialogFragment().apply {
            arguments = Bundle().apply { putLong(KEY_TIME, timeMillis) }
        }

        /** Stores the hour's steps and tells the open screens that the steps were modified. */
        fun save(context: Context, day: Long, hour: Int, steps: Int) {
            // When addRecord returns null, nothing is refreshed or broadcast.
            val record = StepRecordDao.addRecord(context, day, hour, steps) ?: return
            StepHistoryManager.getInstance(context).updateRecordQuietly(context, day, record)
            // Sent through LocalBroadcastManager, so only receivers in this process that
            // registered for this action hear it.
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                Intent("ACTION_LOCAL_BROADCAST_UPDATE_STATUS").putExtra("STEP_MODIFIED", true)
            )
        }
    }
}
