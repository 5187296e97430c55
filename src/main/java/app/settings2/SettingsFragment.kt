/*
 * Builds a settings screen whose buttons each trigger one action: a toast, a dialog, an activity
 * launch, a flip of a global flag, or clearing cached guide state. onViewCreatedSetup links each
 * button id to a private handler, and every handler receives the fragment and the clicked view.
 * Handlers get their Context or Activity through requireContext/requireActivity, which throw
 * IllegalStateException if a click arrives after the fragment has detached. The three
 * permission-guide handlers share one step: they reset the BoolSettingsView slot for battery
 * optimization before handing a dialog to PermissionGuideHelper.
 */
package app.settings2

import android.os.Bundle
import steptracker.stepcounter.pedometer.R
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.base.StringDecoder
import config.AppConfig
import app.constants.PermissionKeys
import app.countdown.SafeClickListener
import app.dialog3.BaseFragment
import app.dialog3.BaseRatingDialog
import app.dialog3.PermissionDialog
import app.dialog3.PermissionGuideHelper
import app.dialog3.showMessage
import app.feedback.WaterGuideHelper
import app.util.BoolSettingsView
import app.util.ToastHelper
import steptracker.stepcounter.pedometer.feedback.MyFeedbackActivity
import steptracker.stepcounter.pedometer.hr.HeartRateResultActivity

class SettingsFragment : BaseSettingsFragment() {

    override fun getLayoutId() = R.layout.fragment_settings_2

    /**
     * Inside each lambda, `this` is the enclosing SettingsFragment and `it` is the clicked View,
     * which matches the (fragment, view) shape of every handler.
     */
    override fun onViewCreatedSetup(view: View, savedInstanceState: Bundle?) {

        setOnClickById(R.id.btn_open_heart_rate) { openHeartRateResult(this, it) }
        // The text field starts out empty and the switch starts out off when their keys have no
        // stored value.
        bindEditText(R.id.et_permission, StringDecoder.decode("", ""), "")
        bindSwitch(R.id.sw_activity_tracking, StringDecoder.decode("", ""), false)

        // Unlike the two guide buttons below, the info dialog is not gated on the
        // battery-optimization state, so it appears on every click.
        setOnClickById(R.id.btn_show_info) { showInfoDialog(this, it) }
        setOnClickById(R.id.btn_show_guide1) { showBatteryGuide(this, it) }
        setOnClickById(R.id.btn_show_guide2) { showBatteryGuideAlt(this, it) }

        setOnClickById(R.id.btn_base_rating_dialog) { showRatingToast(this, it) }

        setOnClickById(R.id.btn_toggle_log) { toggleDebugFlag(this, it) }
        setOnClickById(R.id.btn_show_on) { showMessageToast(this, it) }

        setOnClickById(R.id.btn_show_remove_ad) { showStatusOn(this, it) }
        setOnClickById(R.id.btn_show_goto_plan) { showStatusOff(this, it) }

        setOnClickById(R.id.btn_show_split) { clearGuideCache(this, it) }

        setOnClickById(R.id.btn_show_full) { showWarningToast(this, it) }
        setOnClickById(R.id.btn_show_reset_password) { showEmptyToast(this, it) }
        setOnClickById(R.id.btn_show_update) { showNoticeToast(this, it) }
        setOnClickById(R.id.btn_show_password_mismatch) { showStickyText(this, it) }
        setOnClickById(R.id.btn_show_reset_failed) { showNonStickyText(this, it) }

        // The five goal and weight buttons show string resources, and their sticky flags alternate
        // false, true, false, true, false.
        setOnClickById(R.id.btn_show_goal_saved) { showFirstString(this, it) }
        setOnClickById(R.id.btn_show_goal_deleted) { showSecondString(this, it) }
        setOnClickById(R.id.btn_show_goal_reach) { showThirdString(this, it) }
        setOnClickById(R.id.btn_show_goal_out_date) { showFourthString(this, it) }
        setOnClickById(R.id.btn_show_weight_update) { showFifthString(this, it) }

        // The feedback buttons are wired through findViewById on the root view, not through
        // setOnClickById.
        bindFeedbackButtons(view)
    }


    /**
     * The four buttons cover every combination of isVip (true/false) and type (1/2). For example,
     * btn_feedback_goto_v1 launches with isVip=false and type=2. All four ids must exist in the
     * layout, because calling setOnClickListener on a missing view throws.
     */
    private fun bindFeedbackButtons(v: View) {
        v.findViewById<Button>(R.id.btn_feedback_remove_ad_v2).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                MyFeedbackActivity.start(
                    requireContext(),
                    StringDecoder.decode("", ""),
                    isVip = true,
                    type = 1
                )
            }
        })
        v.findViewById<Button>(R.id.btn_feedback_remove_ad_v1).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                MyFeedbackActivity.start(
                    requireContext(),
                    StringDecoder.decode("", ""),
                    isVip = true,
                    type = 2
                )
            }
        })
        v.findViewById<Button>(R.id.btn_feedback_goto_v2).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                MyFeedbackActivity.start(
                    requireContext(),
                    StringDecoder.decode("", ""),
                    isVip = false,
                    type = 1
                )
            }
        })
        v.findViewById<Button>(R.id.btn_feedback_goto_v1).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                MyFeedbackActivity.start(
                    requireContext(),
                    StringDecoder.decode("", ""),
                    isVip = false,
                    type = 2
                )
            }
        })
    }

    private fun openHeartRateResult(f: SettingsFragment, v: View) {
        // The cast requires the host activity to be an AppCompatActivity, otherwise it throws
        // ClassCastException.
        HeartRateResultActivity.open(f.requireActivity()  as AppCompatActivity)
    }

    private fun showInfoDialog(f: SettingsFragment, v: View) {
        // The slot is found by the enum's ordinal, so BoolSettingsView.values must have at least
        // as many entries as PermissionKeys has constants.
        BoolSettingsView.values[PermissionKeys.BATTERY_OPTIMIZATION.ordinal] = null
        val activity = f.requireActivity()
        val dialog = PermissionDialog.newInstance(StringDecoder.decode("", ""))
        dialog.setForced(true)
        // The dialog is marked forced before it is passed to the helper, together with three true
        // flags.
        PermissionGuideHelper.getInstance(activity)
            .showFragment(activity, dialog, true, true, true)
    }

    /**
     * This handler differs from showBatteryGuideAlt only in the third argument to
     * BaseFragment.newInstance (true here, false there).
     */
    private fun showBatteryGuide(f: SettingsFragment, v: View) {
        BoolSettingsView.values[PermissionKeys.BATTERY_OPTIMIZATION.ordinal] = null
        val activity = f.requireActivity()
        // If battery optimization is already ignored, the handler returns without showing
        // anything, but the slot reset above has still happened.
        if (PermissionGuideHelper.isBatteryOptimizationIgnored(activity)) return
        val dialog = BaseFragment.newInstance(StringDecoder.decode("", ""), true, true)
        PermissionGuideHelper.getInstance(activity)
            .showFragment(activity, dialog, true, true, true)
    }

    /**
     * This handler and showStickyText differ only in the boolean passed to ToastHelper.showText.
     */
    private fun showNonStickyText(f: SettingsFragment, v: View) {
        ToastHelper.showText(
            f.requireContext(), StringDecoder.decode("", ""), false
        )
    }

    private fun showStickyText(f: SettingsFragment, v: View) {
        ToastHelper.showText(
            f.requireContext(), StringDecoder.decode("", ""), true
        )
    }

    private fun showFirstString(f: SettingsFragment, v: View) {
        ToastHelper.showText(
            f.requireContext(), f.getString(R.string.goal_saved), false
        )
    }

    private fun showSecondString(f: SettingsFragment, v: View) {
        ToastHelper.showText(
            f.requireContext(), f.getString(R.string.goal_deleted), true
        )
    }

    private fun showThirdString(f: SettingsFragment, v: View) {
        ToastHelper.showText(
            f.requireContext(), f.getString(R.string.goal_reached), false
        )
    }

    private fun showFourthString(f: SettingsFragment, v: View) {
        ToastHelper.showText(
            f.requireContext(), f.getString(R.string.step_day_out_of_range), true
        )
    }

    private fun showFifthString(f: SettingsFragment, v: View) {
        ToastHelper.showText(
            f.requireContext(), f.getString(R.string.weight_updated), false
        )
    }

    private fun showBatteryGuideAlt(f: SettingsFragment, v: View) {
        BoolSettingsView.values[PermissionKeys.BATTERY_OPTIMIZATION.ordinal] = null
        val activity = f.requireActivity()
        // The same early return as showBatteryGuide, so no guide is shown once optimization is
        // ignored.
        if (PermissionGuideHelper.isBatteryOptimizationIgnored(activity)) return

        val dialog = BaseFragment.newInstance(
            StringDecoder.decode(
                "", ""
            ),
            true,
            false
        )
        PermissionGuideHelper.getInstance(activity)
            .showFragment(activity, dialog, true, true, true)
    }

    private fun showRatingToast(f: SettingsFragment, v: View) {
        BaseRatingDialog.showToast(f.requireContext())
    }

    /**
     * This flips a process-wide flag that anything reading AppConfig.debugFlag will see, then
     * shows the new value as text. For example, if the flag was false, it becomes true and the
     * toast reads "true".
     */
    private fun toggleDebugFlag(f: SettingsFragment, v: View) {
        AppConfig.debugFlag = !AppConfig.debugFlag
        Toast.makeText(
            f.requireContext(), AppConfig.debugFlag.toString(), Toast.LENGTH_LONG
        ).show()
    }

    private fun showMessageToast(f: SettingsFragment, v: View) {
        showMessage(f.requireContext(), false)
    }

    /**
     * This handler and showStatusOff differ only in isDone.
     */
    private fun showStatusOn(f: SettingsFragment, v: View) {
        ToastHelper.showStatus(f.requireContext(), isDone = true)
    }

    private fun showStatusOff(f: SettingsFragment, v: View) {
        ToastHelper.showStatus(f.requireContext(), isDone = false)
    }

    private fun clearGuideCache(f: SettingsFragment, v: View) {
        WaterGuideHelper.clearGuideCache(f.requireContext())
    }

    /**
     * The three expression-bodied handlers return whatever the matching ToastHelper call returns.
     */
    private fun showWarningToast(f: SettingsFragment, v: View) =
        ToastHelper.showWarning(f.requireContext())

    private fun showEmptyToast(f: SettingsFragment, v: View) =
        ToastHelper.showEmpty(f.requireContext())

    private fun showNoticeToast(f: SettingsFragment, v: View) =
        ToastHelper.showNotice(f.requireContext())


}
