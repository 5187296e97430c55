/*
 * Heart-rate settings and test panel: onViewCreatedSetup binds setting switches, puts a starting
 * value on the heart-rate text and progress view, and wires buttons. The buttons start heart-rate,
 * history, billing and debug activities, or show dialogs and date pickers. Three further switches
 * form a group whose stored states are read once; after that, the toggle handlers keep the group
 * exclusive. Each handler saves its own switch and, when that switch turns on, turns the other two
 * off. showHeartRate is the single path that updates both the number and the progress view.
 */
package app.settings2

import app.base.StringDecoder
import app.chart.RandomSource
import app.countdown.SafeClickListener
import app.dialog2.ActionDialog
import app.dialog2.CameraPermissionDialog
import app.dialog2.DatePickerDialogFragment
import app.dialog2.InfoDialogFragment
import app.ui.PlanOffDialogFragment
import app.util.AppSettings
import app.util.ToastHelper
import android.content.Intent
import steptracker.stepcounter.pedometer.R
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import pedometer.steptracker.calorieburner.stepcounter.debug.HeartRateDebugActivity
import steptracker.stepcounter.pedometer.billing.plan.PlanFirstBillingActivity
import steptracker.stepcounter.pedometer.hr.HeartRateMeasureActivity
import steptracker.stepcounter.pedometer.hr.HeartRateResultActivity
import steptracker.stepcounter.pedometer.hr.HrHistoryActivity
import steptracker.stepcounter.pedometer.view.HeartRateProgressView

class HeartRateFragment : BaseSettingsFragment() {

    override fun getLayoutId() = R.layout.settings_group_heart_rate

    /**
     * Resolved on first access and then cached for the fragment's lifetime. The first access is
     * showHeartRate(66) in onViewCreatedSetup, after the view exists, so null is not cached there.
     */
    private val progressView: HeartRateProgressView? by lazy {
        view?.findViewById(R.id.about_hr_progress)
    }

    private val heartRateText: TextView? by lazy {
        view?.findViewById(R.id.text_heart_rate)
    }

    /**
     * Both switches go through bindSwitch. The first defaults to off and the second to on.
     */
    override fun onViewCreatedSetup(view: View, savedInstanceState: Bundle?) {
        val key = StringDecoder.decode("", "")
        bindSwitch(R.id.switch_disable_heart_rate, key, false)
        bindSwitch(R.id.switch_heart_rate_auto_start, StringDecoder.decode("", ""), true)
        // Shows 66 as the starting value, and this call also resolves both lazy views.
        showHeartRate(66)

        view.findViewById<View>(R.id.btn_set_heart_rate)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                // Draws a value from RandomSource with the bounds 40 and 220 and shows it on both
                // the text and the progress view.
                val randomHeartRate = RandomSource.getInstance().nextInt(40, 220)
                showHeartRate(randomHeartRate)
            }
        })
        view.findViewById<View>(R.id.btn_heart_rate_clear)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                // 0 is passed straight to showHeartRate, so the text reads 0 and the progress view
                // is given 0.
                showHeartRate(0)
            }
        })
        view.findViewById<View>(R.id.btn_heart_rate_measure)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                // activity?.let skips the click when the fragment is detached, and many buttons
                // below use the same guard.
                activity?.let { ctx ->
                    AppSettings.startActivitySafely(ctx, Intent(ctx, HeartRateMeasureActivity::class.java))
                }
            }
        })
        view.findViewById<View>(R.id.btn_heart_rate_measure_notice)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                activity?.let { ToastHelper.showNotice(it) }
            }
        })
        view.findViewById<View>(R.id.btn_heart_rate_measure_one)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                // The second argument, 1 here and 3 on the next button, is the only difference
                // between these two launches.
                activity?.let { HeartRateMeasureActivity.start(it, 1) }
            }
        })
        view.findViewById<View>(R.id.btn_heart_rate_measure_three)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                activity?.let { HeartRateMeasureActivity.start(it, 3) }
            }
        })
        view.findViewById<View>(R.id.btn_heart_rate_result)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                // The cast throws ClassCastException if the host activity is not an
                // AppCompatActivity.
                activity?.let { HeartRateResultActivity.start(it as AppCompatActivity) }
            }
        })
        view.findViewById<View>(R.id.btn_heart_rate_clear)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                showHeartRate(0)
            }
        })
        view.findViewById<View>(R.id.btn_heart_rate_notice)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                // Here, view is the clicked view passed to onSafeClick, not the fragment's root,
                // and the dialog is shown only when it is non-null.
                view?.let { InfoDialogFragment.showFromFragment(this@HeartRateFragment) }
            }
        })
        view.findViewById<View>(R.id.btn_heart_rate_history)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                // requireActivity throws if the fragment is detached when the click is handled,
                // unlike the activity?.let guard used elsewhere.
                requireActivity().startActivity(Intent(requireActivity(), HrHistoryActivity::class.java))
            }
        })
        view.findViewById<View>(R.id.btn_date_picker)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                // The picker is opened with null and true. The chosen value arrives as an Int and
                // is only shown in a short toast, and cancelling does nothing.
                activity?.let { ctx ->
                    DatePickerDialogFragment.show(ctx, null, true, object : DatePickerDialogFragment.OnDateSelectedListener {
                        override fun onDateSet(dateMillis: Int) {
                            Toast.makeText(ctx, "选中的：$dateMillis", Toast.LENGTH_SHORT).show()
                        }

                        override fun onCancel() = Unit
                    })
                }
            }
        })
        view.findViewById<View>(R.id.btn_birth_date_picker)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                // Unlike the button above, this picker starts from the stored birth date and
                // passes false. The result is again only shown in a toast and is not saved.
                activity?.let { ctx ->
                    DatePickerDialogFragment.show(
                        ctx,
                        AppSettings.getBirthDate(ctx),
                        false,
                        object : DatePickerDialogFragment.OnDateSelectedListener {
                            override fun onDateSet(dateMillis: Int) {
                                Toast.makeText(ctx, "选中的：$dateMillis", Toast.LENGTH_SHORT).show()
                            }

                            override fun onCancel() = Unit
                        }
                    )
                }
            }
        })
        view.findViewById<View>(R.id.btn_plan_first)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                // Uses the fragment's own startActivity with requireActivity as the context, so a
                // detached fragment throws here.
                startActivity(Intent(requireActivity(), PlanFirstBillingActivity::class.java))
            }
        })
        view.findViewById<View>(R.id.btn_plan_off_dialog)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                activity?.let {
                    // Shown on childFragmentManager, so the dialog belongs to this fragment, while
                    // the camera dialogs below use the activity's supportFragmentManager. The
                    // activity check only skips clicks while the fragment is detached.
                    PlanOffDialogFragment.create().showSafely(childFragmentManager)
                }
            }
        })

        bindSwitch(R.id.switch_hr_normal_bg, StringDecoder.decode("", ""), false)
        val autoMeasureSwitch = view.findViewById<SwitchCompat>(R.id.switch_auto_measure)
        val continuousSwitch = view.findViewById<SwitchCompat>(R.id.switch_continuous_monitoring)
        val realtimeSwitch = view.findViewById<SwitchCompat>(R.id.switch_realtime_monitoring)

        val autoMeasureKey = StringDecoder.decode("", "")
        val continuousKey = StringDecoder.decode("", "")
        val realtimeKey = StringDecoder.decode("", "")

        // States are applied before the listeners are attached, so restoring them neither writes
        // to storage nor turns the other switches off.
        autoMeasureSwitch.isChecked = AppSettings.boolPref(requireContext(), autoMeasureKey, null, false)
        continuousSwitch.isChecked = AppSettings.boolPref(requireContext(), continuousKey, null, false)
        realtimeSwitch.isChecked = AppSettings.boolPref(requireContext(), realtimeKey, null, false)

        // turning one of the three modes on turns the other two off
        autoMeasureSwitch.setOnCheckedChangeListener { button, checked ->
            onAutoMeasureToggled(continuousSwitch, realtimeSwitch, button, checked)
        }
        continuousSwitch.setOnCheckedChangeListener { button, checked ->
            onContinuousToggled(autoMeasureSwitch, realtimeSwitch, button, checked)
        }
        realtimeSwitch.setOnCheckedChangeListener { button, checked ->
            onRealtimeToggled(autoMeasureSwitch, continuousSwitch, button, checked)
        }

        view.findViewById<View>(R.id.btn_open_hr_debug)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                activity?.let { ctx ->
                    startActivity(Intent(ctx, HeartRateDebugActivity::class.java))
                }
            }
        })
        view.findViewById<View>(R.id.btn_open_action_dialog)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                activity?.let { ActionDialog.show(it) }
            }
        })
        view.findViewById<View>(R.id.btn_open_camera_dialog)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                activity?.let {
                    // This button uses createWithSuffix and the next uses newInstance, and both
                    // resulting dialogs are shown on the activity's fragment manager.
                    val dialog = CameraPermissionDialog.Factory.createWithSuffix(true, 1)
                    dialog.showSafely(it.supportFragmentManager)
                }
            }
        })
        view.findViewById<View>(R.id.btn_open_camera_permission_dialog)?.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View?) {
                activity?.let {
                    val dialog = CameraPermissionDialog.Factory.newInstance(true)
                    dialog.showSafely(it.supportFragmentManager)
                }
            }
        })
    }

    /**
     * Example: turning auto on while continuous is on stores true, then sets continuous to false.
     * That fires onContinuousToggled with false, which stores false and stops because checked is
     * false. Realtime, already off, does not change, so its listener does not fire.
     */
    private fun onAutoMeasureToggled(
        continuousSwitch: SwitchCompat,
        realtimeSwitch: SwitchCompat,
        buttonView: CompoundButton,
        checked: Boolean
    ) {
        AppSettings.boolPref(requireContext(), StringDecoder.decode("", ""), checked, false)
        Log.d(StringDecoder.decode("", ""), "" + checked)
        // Only turning a switch on forces the others off. Turning one off leaves the rest alone,
        // so all three can be off at once.
        if (checked) {
            continuousSwitch.isChecked = false
            realtimeSwitch.isChecked = false
        }
    }

    /**
     * Mirrors onAutoMeasureToggled for the continuous switch, and buttonView is not used.
     */
    private fun onContinuousToggled(
        autoMeasureSwitch: SwitchCompat,
        realtimeSwitch: SwitchCompat,
        buttonView: CompoundButton,
        checked: Boolean
    ) {
        AppSettings.boolPref(requireContext(), StringDecoder.decode("", ""), checked, false)
        Log.d(StringDecoder.decode("", ""), "" + checked)
        if (checked) {
            autoMeasureSwitch.isChecked = false
            realtimeSwitch.isChecked = false
        }
    }

    /**
     * Mirrors the handlers above for the realtime switch, but logs before it stores the new state.
     */
    private fun onRealtimeToggled(
        autoMeasureSwitch: SwitchCompat,
        continuousSwitch: SwitchCompat,
        buttonView: CompoundButton,
        checked: Boolean
    ) {
        Log.d(StringDecoder.decode("", ""), "" + checked)
        AppSettings.boolPref(requireContext(), StringDecoder.decode("", ""), checked, false)
        if (checked) {
            autoMeasureSwitch.isChecked = false
            continuousSwitch.isChecked = false
        }
    }

    /**
     * Both views are nullable, so any view missing from the layout is simply left out.
     */
    private fun showHeartRate(value: Int) {
        this.heartRateText?.text = value.toString()
        val progress = this.progressView
        progress?.setHeartRate(value)
    }
}
