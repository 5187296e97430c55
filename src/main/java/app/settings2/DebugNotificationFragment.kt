/*
 * Serves a debug screen whose buttons and switch trigger notification and dialog tests.
 * onViewCreatedSetup binds every handler once the view exists. One button seeds workout data off
 * the main thread, and the switch persists a forced-notification flag. A 36-button grid funnels
 * into handleCombinationClick, which reads that flag, saves the chosen combination only when it is
 * on, and then triggers a refresh through NotificationService or StepUtils depending on the mode.
 * The switch and the grid are linked only by the flag stored through NotificationTextUtil, so
 * toggling the switch changes what later grid clicks do.
 */
package app.settings2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import app.base.StringDecoder
import app.countdown.SafeClickListener
import app.util.NotificationTextUtil
import app.util.StepUtils
import app.util.WorkoutSeeder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.WebViewActivity
import steptracker.stepcounter.pedometer.service.NotificationService

/**
 * Holds no fields of its own; all state it touches lives in preferences read and written through
 * NotificationTextUtil and StepUtils.
 */
class DebugNotificationFragment : BaseSettingsFragment() {

    override fun getLayoutId() = R.layout.fragment_debug_notification

    /**
     * Each binder looks up views by id in this root, so every referenced id must exist in
     * fragment_debug_notification, otherwise the lookup yields null and the following setter call
     * throws.
     */
    override fun onViewCreatedSetup(view: View, savedInstanceState: Bundle?) {
        bindDelayedToastButton(view)
        bindDebugSwitch(view)
        bindCombinationButtons(view)
        bindTestDialogButtons(view)
    }

    /**
     * Shows one toast at once, seeds workout data on the IO dispatcher, then shows a second toast
     * when seeding has finished.
     */
    private fun bindDelayedToastButton(view: View) {
        val button = view.findViewById<Button>(R.id.btnDelayedToast)
        button.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                Toast.makeText(requireContext(), StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show()
                // The coroutine belongs to the fragment's lifecycleScope, so if the fragment is
                // destroyed while seeding runs, the scope is cancelled and the completion toast is
                // not shown.
                lifecycleScope.launch {
                    withContext(Dispatchers.IO) {
                        WorkoutSeeder().seedData()
                    }
                    // withContext restores the launching main-thread context, so this toast runs
                    // on the UI thread and only after seedData returns; if seedData throws, this
                    // line is skipped.
                    Toast.makeText(requireContext(), StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Mirrors the stored forced-notification flag in a switch and writes every change back to it.
     */
    private fun bindDebugSwitch(view: View) {
        val switch = view.findViewById<SwitchCompat>(R.id.switchDebugForce)
        // The checked state is set before the listener is attached, so loading the stored value
        // does not fire the listener and rewrite the preference.
        switch.isChecked = NotificationTextUtil.isDebugForceEnabled(requireContext())
        // The new state is persisted before the toast, so any combination click made afterwards
        // reads the updated flag in handleCombinationClick.
        switch.setOnCheckedChangeListener { _, isChecked ->
            NotificationTextUtil.setDebugForceEnabled(requireContext(), isChecked)
            val message = if (isChecked) StringDecoder.decode("", "") else StringDecoder.decode("", "")
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            // Debug logging is gated by StepUtils.isNotRestricted(); when that returns false,
            // nothing is logged, but the preference and toast still happen.
            if (StepUtils.isNotRestricted()) {
                Log.d(TAG, "\u901a\u77e5\u6587\u6848\u6d4b\u8bd5\u6a21\u5f0f: " + isChecked)
            }
        }
    }

    /**
     * Binds a 4 x 3 x 3 grid of 36 buttons; the id prefix picks the mode (btnCombo is 0, btn1Combo
     * 1, btn2Combo 2, btn3Combo 3) and the two digits are status then streak, so btn2Combo12 calls
     * handleCombinationClick with 2, 1, 2.
     */
    private fun bindCombinationButtons(view: View) {
        // v?.context turns a null view into a null context, which handleCombinationClick ignores
        // without doing anything.
        view.findViewById<View>(R.id.btnCombo00).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 0, 0, 0)
        })
        view.findViewById<View>(R.id.btnCombo01).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 0, 0, 1)
        })
        view.findViewById<View>(R.id.btnCombo02).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 0, 0, 2)
        })
        view.findViewById<View>(R.id.btnCombo10).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 0, 1, 0)
        })
        view.findViewById<View>(R.id.btnCombo11).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 0, 1, 1)
        })
        view.findViewById<View>(R.id.btnCombo12).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 0, 1, 2)
        })
        view.findViewById<View>(R.id.btnCombo20).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 0, 2, 0)
        })
        view.findViewById<View>(R.id.btnCombo21).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 0, 2, 1)
        })
        view.findViewById<View>(R.id.btnCombo22).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 0, 2, 2)
        })

        // Mode 1 group: same nine status/streak pairs as mode 0, refreshed through the
        // notification service as well.
        view.findViewById<View>(R.id.btn1Combo00).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 1, 0, 0)
        })
        view.findViewById<View>(R.id.btn1Combo01).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 1, 0, 1)
        })
        view.findViewById<View>(R.id.btn1Combo02).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 1, 0, 2)
        })
        view.findViewById<View>(R.id.btn1Combo10).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 1, 1, 0)
        })
        view.findViewById<View>(R.id.btn1Combo11).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 1, 1, 1)
        })
        view.findViewById<View>(R.id.btn1Combo12).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 1, 1, 2)
        })
        view.findViewById<View>(R.id.btn1Combo20).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 1, 2, 0)
        })
        view.findViewById<View>(R.id.btn1Combo21).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 1, 2, 1)
        })
        view.findViewById<View>(R.id.btn1Combo22).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 1, 2, 2)
        })

        // Mode 2 group: these clicks refresh through StepUtils.sendDebugShowConsecutiveDays
        // instead of the service.
        view.findViewById<View>(R.id.btn2Combo00).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 2, 0, 0)
        })
        view.findViewById<View>(R.id.btn2Combo01).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 2, 0, 1)
        })
        view.findViewById<View>(R.id.btn2Combo02).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 2, 0, 2)
        })
        view.findViewById<View>(R.id.btn2Combo10).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 2, 1, 0)
        })
        view.findViewById<View>(R.id.btn2Combo11).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 2, 1, 1)
        })
        view.findViewById<View>(R.id.btn2Combo12).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 2, 1, 2)
        })
        view.findViewById<View>(R.id.btn2Combo20).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 2, 2, 0)
        })
        view.findViewById<View>(R.id.btn2Combo21).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 2, 2, 1)
        })
        view.findViewById<View>(R.id.btn2Combo22).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 2, 2, 2)
        })

        // Mode 3 group, also refreshed through StepUtils rather than the service.
        view.findViewById<View>(R.id.btn3Combo00).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 3, 0, 0)
        })
        view.findViewById<View>(R.id.btn3Combo01).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 3, 0, 1)
        })
        view.findViewById<View>(R.id.btn3Combo02).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 3, 0, 2)
        })
        view.findViewById<View>(R.id.btn3Combo10).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 3, 1, 0)
        })
        view.findViewById<View>(R.id.btn3Combo11).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 3, 1, 1)
        })
        view.findViewById<View>(R.id.btn3Combo12).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 3, 1, 2)
        })
        view.findViewById<View>(R.id.btn3Combo20).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 3, 2, 0)
        })
        view.findViewById<View>(R.id.btn3Combo21).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 3, 2, 1)
        })
        view.findViewById<View>(R.id.btn3Combo22).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) = handleCombinationClick(v?.context, 3, 2, 2)
        })
    }

    /**
     * Each button builds a new dialog from requireContext() and fixed arguments and shows it at
     * once; no reference is kept, so every click creates a separate instance.
     */
    private fun bindTestDialogButtons(view: View) {
        view.findViewById<Button>(R.id.btnTestEditUrlDialog).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                // Opens WebViewActivity through its start helper rather than as a dialog, unlike
                // the other buttons in this group.
                WebViewActivity.start(requireContext(), StringDecoder.decode("", ""))
            }
        })
        view.findViewById<Button>(R.id.btnTestInfoDialog).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                app.dialog2.InfoDialog(requireContext()).show()
            }
        })
        view.findViewById<Button>(R.id.btnTestDismissIntentDialog).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                app.dialog2.DismissIntentDialog(requireContext(), false, StringDecoder.decode("", ""), false, StringDecoder.decode("", "")).show()
            }
        })
        view.findViewById<Button>(R.id.btnTestLocationSettingsDialog).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                app.dialog2.LocationSettingsDialog(requireContext()).show()
            }
        })
        view.findViewById<Button>(R.id.btnTestTimePickerDialog).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                app.dialog2.TimePickerDialog(requireContext(), 0L).show()
            }
        })
        view.findViewById<Button>(R.id.btnTestConfirmDialog).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                app.dialog2.ConfirmDialog(requireContext(), false).show()
            }
        })
        view.findViewById<Button>(R.id.btnTestPermissionDeniedDialog).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                app.dialog2.PermissionDeniedDialog(requireContext(), false, StringDecoder.decode("", ""), true, null).show()
            }
        })
        view.findViewById<Button>(R.id.btnTestNotificationDialog).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                app.dialog2.NotificationDialog(requireContext(), false, StringDecoder.decode("", ""), false, null).show()
            }
        })
        view.findViewById<Button>(R.id.btnTestSettingsDialog).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                app.dialog2.SettingsDialog(requireContext(), false, StringDecoder.decode("", ""), true, null).show()
            }
        })
        view.findViewById<Button>(R.id.btnTestPermissionDialog).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View?) {
                app.dialog2.PermissionDialog(requireContext(), false, StringDecoder.decode("", ""), false, null).show()
            }
        })
    }

    /**
     * Applies one grid click. Example with the flag on and mode 1, status 2, streak 0: "2-0" is
     * saved under debug_force_notification_combination_1, the service action is sent, and the
     * toast ends in "3-1". With the flag off, nothing is saved, the refresh is still sent, and the
     * toast uses the fixed alternative message.
     */
    private fun handleCombinationClick(context: Context?, mode: Int, status: Int, streak: Int) {
        // A null context stops the call before any preference write, refresh, toast or log.
        if (context == null) return

        // Read once and reused for the save decision, the toast text and the log line, so all
        // three describe the same state.
        val debugForced = NotificationTextUtil.isDebugForceEnabled(context)

        if (debugForced) {
            saveCombination(context, mode, status, streak)
        }

        // Types 0 and 1 are refreshed through the notification service, types 2 and 3 directly
        when (mode) {
            // A mode outside 0..3 matches neither branch, so no refresh is sent, although the
            // toast and log below still run with the fallback label.
            0, 1 -> sendServiceAction(StringDecoder.decode("", ""))
            2, 3 -> StepUtils.sendDebugShowConsecutiveDays(context)
        }

        val modeName = getModeLabel(mode)
        // status and streak are 0-based in the code but shown 1-based: status 1 with streak 2 is
        // displayed as 2-3.
        val message = if (debugForced) {
            "" + modeName + "" + (status + 1).toString() + "-" + (streak + 1).toString()
        } else {
            "" + modeName + ": \u968f\u673a\u7ec4\u5408\uff08debug\u5f00\u5173\u672a\u5f00\u542f\uff09"
        }

        // Uses the context passed in from the clicked view rather than requireContext(), matching
        // the null check above.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

        if (StepUtils.isNotRestricted()) {
            // Logged values use the same 1-based status and streak as the toast, alongside the raw
            // 0-based mode.
            Log.d(TAG, "" + mode.toString() + "(" + modeName + "), debugEnabled=" + debugForced.toString() + "" + (status + 1).toString() + "-" + (streak + 1).toString())
        }
    }

    /**
     * Each mode has its own key, for example mode 3 with status 1 and streak 0 stores "1-0" under
     * debug_force_notification_combination_3, so saving one mode overwrites only that mode's
     * earlier pick.
     */
    private fun saveCombination(context: Context, mode: Int, status: Int, streak: Int) {
        val key = "debug_force_notification_combination_" + mode.toString()
        val value = "$status-$streak"
        StepUtils.putStringSafe(context, key, value)
        // The mode number is also stored as an int under a single shared key, so it always holds
        // the mode of the most recent save.
        StepUtils.setIntPref(context, StringDecoder.decode("", ""), mode)

        if (StepUtils.isNotRestricted()) {
            Log.d(TAG, "" + mode.toString() + ", combination=" + value)
        }
    }

    /**
     * Maps the four known modes to labels for the toast and log; any other value gets the else
     * label instead of throwing.
     */
    private fun getModeLabel(mode: Int): String = when (mode) {
        0 -> StringDecoder.decode("", "")
        1 -> StringDecoder.decode("", "")
        2 -> StringDecoder.decode("", "")
        3 -> StringDecoder.decode("", "")
        else -> StringDecoder.decode("", "")
    }

    /**
     * Starts NotificationService with the given action, which the service receives in
     * onStartCommand. requireActivity() throws if the fragment is not attached, so this must be
     * called only while it is.
     */
    private fun sendServiceAction(action: String) {
        val intent = Intent(requireActivity(), NotificationService::class.java)
        intent.action = action
        requireActivity().startService(intent)
    }

    companion object {
        /**
         * Initialized once with the companion object and shared by every log call in this class.
         */
        private val TAG = StringDecoder.decode("", "")
    }
}
