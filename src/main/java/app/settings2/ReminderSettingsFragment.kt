/*
 * Runs the reminder settings screen. Switches and a text field are bound to stored keys. Each
 * button opens a dialog, shows a toast, starts the autostart helper, or writes step-cache entries
 * and then opens SplashActivity. Eight slot buttons share scheduleAlarm and differ only in the
 * clear flag and timer key they pass. The confirm button advances a small counter packed into a
 * stored long with today's key, sets the shared splashShown flag and also opens SplashActivity.
 */
package app.settings2

import app.autostart.AutostartHelper
import app.base.StringDecoder
import app.config2.DateUtil
import app.dialog2.DailyReportDialog
import app.util.StepUtils
import app.util.ToastHelper

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.SwitchCompat

import java.util.Calendar

import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.activity.SplashActivity

class ReminderSettingsFragment : BaseSettingsFragment() {
    companion object {
        /**
         * Lives in the companion, so it is process-wide and outlives this fragment. Within this
         * file it is only ever set to true, in onConfirmClick.
         */
        var splashShown = false
    }

    override fun getLayoutId() = R.layout.fragment_reminder_settings

    override fun onViewCreatedSetup(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.mode_turbo2).setOnClickListener { onSupportClick() }
        view.findViewById<View>(R.id.tv_ui_separator).setOnClickListener { onShareClick() }
        bindSwitch(R.id.tv_whats_your, StringDecoder.decode("", ""), true)
        bindSwitch(R.id.tv_part_step, StringDecoder.decode("", ""), true)
        bindSwitch(R.id.tv_transfer, StringDecoder.decode("", ""), false)
        bindSwitch(R.id.tv_with, StringDecoder.decode("", ""), true)
        bindEditText(R.id.etBarkSite, StringDecoder.decode("", ""), "")
        view.findViewById<View>(R.id.tv_this_is).setOnClickListener { onConfirmClick() }
        // Four buttons pass clearFlag true with keys 0 to 3, three pass false with keys 0 to 2,
        // and tv_step_mode passes false with key 3. So every key 0 to 3 is reachable in both
        // modes.
        view.findViewById<View>(R.id.tv_my_steps).setOnClickListener { onEnableSlot0Click() }
        view.findViewById<View>(R.id.tv_off).setOnClickListener { onEnableSlot1Click() }
        view.findViewById<View>(R.id.tv_standard).setOnClickListener { onEnableSlot2Click() }
        view.findViewById<View>(R.id.tv_record).setOnClickListener { onEnableSlot3Click() }
        view.findViewById<View>(R.id.tv_good_mode).setOnClickListener { onDisableSlot0Click() }
        view.findViewById<View>(R.id.tv_fast).setOnClickListener { onDisableSlot1Click() }
        view.findViewById<View>(R.id.tv_move).setOnClickListener { onDisableSlot2Click() }
        view.findViewById<View>(R.id.tv_step_mode).setOnClickListener { onSkipClick() }
        view.findViewById<View>(R.id.tv_points).setOnClickListener { onClearDataClick() }
    }

    /**
     * Writes step-cache values keyed by day and a timer slot, then opens SplashActivity. With
     * clearFlag true, only yesterday's entry (today - 1) is written with 0; with false, both
     * today's and yesterday's entries are written. In every case the int slot timerKey - 1 is
     * synced with -1, so timerKey 0 gives slot -1 and timerKey 3 gives slot 2.
     */
    private fun scheduleAlarm(
        clearFlag: Boolean,
        timerKey: Int,
    ) {
        val c = Calendar.getInstance()
        val hour = c[Calendar.HOUR_OF_DAY]
        // Hours 6 through 17 count as daytime; from 18:00 up to 05:59 the else branch is taken.
        val isDaytime = hour >= 6 && hour < 18
        val today = DateUtil.todayKey()

        if (isDaytime) {
            if (clearFlag) {
                StepUtils.getOrSetLongCache(activity, StringDecoder.decode("", ""), today - 1L, 0L)
                StepUtils.syncInt(activity, StringDecoder.decode("", ""), timerKey-1, -1)
            } else {
                StepUtils.getOrSetLongCache(activity, StringDecoder.decode("", ""), today + 0L, 0L)
                StepUtils.getOrSetLongCache(activity, StringDecoder.decode("", ""), today - 1L, 0L)
                StepUtils.syncInt(activity, StringDecoder.decode("", ""), timerKey-1, -1)
            }
        } else {
            if (clearFlag) {
                StepUtils.getOrSetLongCache(activity, StringDecoder.decode("", ""), today - 1L, 0L)
                StepUtils.syncInt(activity, StringDecoder.decode("", ""), timerKey-1, -1)
            } else {
                StepUtils.getOrSetLongCache(activity, StringDecoder.decode("", ""), today + 0L, 0L)
                StepUtils.getOrSetLongCache(activity, StringDecoder.decode("", ""), today - 1L, 0L)
                StepUtils.syncInt(activity, StringDecoder.decode("", ""), timerKey-1, -1)
            }
        }
        // The activity is started only after all the writes above have been issued.
        val intent = Intent(requireActivity(), SplashActivity::class.java)
        requireActivity().startActivity(intent)
    }

    private fun onSupportClick() {
        val dialog = DailyReportDialog.FACTORY.create()
        // requireActivity throws if the fragment is detached, so this click needs an attached
        // fragment.
        dialog.showSafely(requireActivity().supportFragmentManager)
    }

    private fun onShareClick() {
        ToastHelper.showTextWithType(requireActivity(), getString(R.string.share_title_scrolling), false, 101)
    }

    private fun onEnableSlot0Click() {
        scheduleAlarm(true, 0)
    }

    private fun onEnableSlot1Click() {
        scheduleAlarm(true, 1)
    }

    private fun onEnableSlot2Click() {
        scheduleAlarm(true, 2)
    }

    private fun onEnableSlot3Click() {
        scheduleAlarm(true, 3)
    }

    private fun onDisableSlot0Click() {
        scheduleAlarm(false, 0)
    }

    private fun onDisableSlot1Click() {
        scheduleAlarm(false, 1)
    }

    private fun onDisableSlot2Click() {
        scheduleAlarm(false, 2)
    }

    private fun onSkipClick() {
        scheduleAlarm(false, 3)
    }

    private fun onClearDataClick() {
        // Any exception, whether from requireActivity on a detached fragment or from the autostart
        // helper, is caught and only printed, so this click does not propagate it.
        try {
            val activity = requireActivity()
            AutostartHelper.start(activity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Picks one of two stored keys by the tv_with switch state and advances the counter in that
     * key's tag. It writes the tag back stamped with today's key, then sets splashShown and opens
     * SplashActivity.
     */
    private fun onConfirmClick() {
        val view = requireView()
        val webhookEnabled = view.findViewById<SwitchCompat>(R.id.tv_with).isChecked

        val targetKey = if (webhookEnabled) StringDecoder.decode("", "") else StringDecoder.decode("", "")

        // The lowest decimal digit holds a counter cycling 0..2, the rest holds the day key
        val tag = StepUtils.getOrSetLong(activity, targetKey, null, 0)
        // Wraps after 2: a stored tag ending in 2 gives 3, which falls outside 0..2 and becomes 0.
        // A negative tag such as -3 gives -3 % 10 + 1 = -2 and also resets to 0.
        val nextSlot = ((tag % 10).toInt() + 1).let { if (it in 0..2) it else 0 }

        // Today's key is shifted one decimal place left so the counter fits in the last digit; for
        // day key D and slot 1 the stored tag is D * 10 + 1.
        val newTag = nextSlot.toLong() + DateUtil.todayKey() * 10L
        StepUtils.getOrSetLong(activity, targetKey, newTag, 0L)

        // Set before SplashActivity is started, so the flag is already true when that activity is
        // launched.
        splashShown = true
        val intent = Intent(requireActivity(), SplashActivity::class.java)
        requireActivity().startActivity(intent)
    }
}
