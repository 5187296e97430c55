/*
 * Debug panel built on BaseSettingsFragment: onViewCreatedSetup binds three boolean settings to
 * switches and routes each button to a private handler. Handlers call into the host activity when
 * it is a DebugAddStepActivity, start heart-rate screens, show TipSheetFragment in one of four
 * variants, send a broadcast kept inside this app, or clear a guide cache. Every handler receives
 * the clicked view, but none reads it.
 */
package app.settings2

import app.base.StringDecoder
import app.dialog2.TipSheetFragment
import app.feedback.WaterGuideHelper
import android.content.Intent
import android.os.Bundle
import android.view.View
import steptracker.stepcounter.pedometer.R
import pedometer.steptracker.calorieburner.stepcounter.DebugAddStepActivity
import steptracker.stepcounter.pedometer.hr.HrDataIntroActivity
import steptracker.stepcounter.pedometer.hr.HrGuideActivity

class DebugFragment : BaseSettingsFragment() {

    override fun getLayoutId() = R.layout.settings_group

    override fun onViewCreatedSetup(view: View, savedInstanceState: Bundle?) {
        // setOnClickById looks views up without throwing, so a button missing from settings_group
        // is skipped silently, whereas bindSwitch throws for a missing switch.
        setOnClickById(R.id.btn_add_steps) { onAddStepsClicked(it) }

        // All three switches read as off when nothing is stored, and each click writes its decoded
        // key.
        bindSwitch(R.id.switch_steps_not_increase, StringDecoder.decode("", ""), false)
        bindSwitch(R.id.switch_calorie_use_step_length, StringDecoder.decode("", ""), false)
        bindSwitch(R.id.switch_rearrange_today_data, StringDecoder.decode("", ""), false)

        setOnClickById(R.id.btn_clean_steps) { onClearStepsClicked(it) }
        setOnClickById(R.id.btn_hr_guide) { openHrGuide(it) }
        setOnClickById(R.id.btn_hr_result_intro) { openHrDataIntro(it) }
        setOnClickById(R.id.btn_option_dialog1) { openOptionDialogFirst(it) }
        setOnClickById(R.id.btn_option_dialog2) { openOptionDialogSecond(it) }
        setOnClickById(R.id.btn_option_dialog3) { openOptionDialogThird(it) }
        setOnClickById(R.id.btn_option_dialog4) { openOptionDialogFourth(it) }
        setOnClickById(R.id.btn_step_send_broadcast) { sendStepBroadcast(it) }
        setOnClickById(R.id.btn_sensor_option) { onSensorOptionClick(it) }
    }

    private fun onAddStepsClicked(view: View) {
        // The safe cast turns both step actions into no-ops when this fragment sits in any other
        // activity.
        val host = activity as? DebugAddStepActivity
        // The fixed argument is passed to addSteps unchanged on each click.
        host?.addSteps(2131362597)
    }

    private fun onClearStepsClicked(view: View) {
        val host = activity as? DebugAddStepActivity
        host?.clearSteps()
    }

    @Suppress("unused")
    private fun openHrGuide(view: View) {
        activity?.let { HrGuideActivity.start(it) }
    }

    @Suppress("unused")
    private fun openHrDataIntro(view: View) {
        activity?.let { HrDataIntroActivity.start(it) }
    }

    @Suppress("unused")
    private fun openOptionDialogFirst(view: View) {
        // Returns early when the fragment is detached. The four dialog handlers differ only in the
        // value given to TipSheetFragment.newInstance, 0 through 3, and each one is shown on the
        // activity's fragment manager.
        val ctx = activity ?: return
        ctx.supportFragmentManager?.let { fm ->
            TipSheetFragment.newInstance(0).showSafely(fm)
        }
    }

    @Suppress("unused")
    private fun openOptionDialogSecond(view: View) {
        val ctx = activity ?: return
        ctx.supportFragmentManager?.let { fm ->
            TipSheetFragment.newInstance(1).showSafely(fm)
        }
    }

    @Suppress("unused")
    private fun openOptionDialogThird(view: View) {
        val ctx = activity ?: return
        ctx.supportFragmentManager?.let { fm ->
            TipSheetFragment.newInstance(2).showSafely(fm)
        }
    }

    @Suppress("unused")
    private fun openOptionDialogFourth(view: View) {
        val ctx = activity ?: return
        ctx.supportFragmentManager?.let { fm ->
            TipSheetFragment.newInstance(3).showSafely(fm)
        }
    }

    @Suppress("unused")
    private fun sendStepBroadcast(view: View) {
        val action = StringDecoder.decode("", "")
        // setPackage limits delivery to receivers in this app's own package, so the decoded action
        // is never delivered to other apps.
        requireContext().sendBroadcast(Intent(action).setPackage(requireContext().packageName))
    }

    @Suppress("unused")
    private fun onSensorOptionClick(view: View) {
        // The sensor option button only clears the cache kept by WaterGuideHelper for the current
        // context.
        WaterGuideHelper.clearGuideCache(requireContext())
    }
}
