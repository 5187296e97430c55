/*
 * Builds the step-counter settings screen from two radio groups and a set of buttons. The interval
 * group and the mode group each load their checked button from a stored string and write the
 * choice back through Prefs on every change; a mode change also clears a feature-flag group. The
 * mode button reads the checked mode and opens one of three dialogs; two of them first require an
 * English locale and reset shared app state with a new billing request. The other button handlers
 * live in the companion as functions taking the fragment, and most do nothing when the fragment
 * has no activity.
 */
package app.settings2

import app.base.StringDecoder
import app.config2.FeatureFlags
import app.constants.Constants
import app.constants.DialogType
import app.constants.Prefs
import app.dialog2.StepsSummaryDialog
import app.dialog3.ActionRowFragment
import app.dialog3.AppStateHolder
import app.dialog3.BillingRequest
import app.dialog3.ClickableRowFragment
import app.dialog3.FeatureHelper
import app.dialog3.PermissionGuideDialog
import app.dialog3.PermissionGuideHelper
import app.notify.ProgressNotification
import app.util.DialogCache
import app.util.LocaleUtils as LanguageUtils
import app.util.StepUtils
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import steptracker.stepcounter.pedometer.InstructionsActivity
import steptracker.stepcounter.pedometer.LowRateInstructionActivity
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.pg.XiaomiKeepActiveGuideActivity

class SettingsFragment2 : BaseSettingsFragment() {
    override fun getLayoutId() = R.layout.fragment_settings2

    override fun onViewCreatedSetup(
        view: View, savedInstanceState: Bundle?,
    ) {
        // Global flag raised on every view setup of this screen; nothing in this file resets it.
        Constants.settingsOpened = true
        setupIntervalGroup(view)

        // Handlers are companion functions that take the fragment, so each lambda passes this.
        // Only the done button uses a plain click; the rest use the throttled variant.
        setOnClickById(R.id.tv_done) { onCloseClick(this) }
        setThrottledClickById(R.id.tv_bottom) { onHelpClick(this) }

        setupModeGroup(view)

        setThrottledClickById(R.id.mode) { onModeClick(this) }
        setThrottledClickById(R.id.tv_steps_save) { onInstructionsClick(this) }
        setThrottledClickById(R.id.tv_steps_normal) { onLowRateClick(this) }
        setThrottledClickById(R.id.tv_your_steps_are) { onXiaomiClick(this) }
        setThrottledClickById(R.id.tv_today) { onXiaomiAutostartClick(this) }
    }

    /**
     * Maps the checked mode button to a decoded mode string. When the view or the group is
     * missing, it returns a separate fallback value. Any checked id other than lets_draw or
     * tv_steps maps to the third value.
     */
    private fun getCheckedMode(): String {
        val group = view?.findViewById<RadioGroup?>(R.id.mode_sequence)
            ?: return StringDecoder.decode("", "")

        val mode =
            when (group.checkedRadioButtonId) {
                R.id.lets_draw -> {
                    StringDecoder.decode("", "")
                }

                R.id.tv_steps -> {
                    StringDecoder.decode("", "")
                }

                else -> {
                    StringDecoder.decode("", "")
                }
            }

        return mode
    }

    /**
     * Reads the stored interval, checks the matching button, then installs the listener that
     * persists changes. The check runs before the listener is set, so restoring the saved state
     * does not write it back.
     */
    private fun setupIntervalGroup(root: View) {
        val group = root.findViewById<RadioGroup?>(R.id.tv_scale) ?: return
        val context = requireContext()
        val stored = Prefs.readString(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        // A missing or non-numeric value becomes -1, and any number other than 20, 40, 70, 95 or
        // 100 falls to iv_error_icon. For example, "70" checks rb_interval_70 while "55" checks
        // iv_error_icon.
        val interval = stored.toIntOrNull() ?: -1
        group.check(when (interval) {
            20 -> R.id.iv_mode
            40 -> R.id.iv_steps2
            70 -> R.id.rb_interval_70
            95 -> R.id.cl_middle
            100 -> R.id.iv_tracker_spinner
            else -> R.id.iv_error_icon
        })
        // Reverses the mapping above: iv_error_icon or any unlisted id stores "-1", which reads
        // back as the fallback button.
        group.setOnCheckedChangeListener { radioGroup, checkedId ->
            val value =
                when (checkedId) {
                    R.id.iv_mode -> 20
                    R.id.iv_steps2 -> 40
                    R.id.rb_interval_70 -> 70
                    R.id.cl_middle -> 95
                    R.id.iv_tracker_spinner -> 100
                    else -> -1
                }
            val listenerContext = requireContext()
            Prefs.writeString(listenerContext, StringDecoder.decode("", ""), value.toString())
        }
    }

    /**
     * Resets AppStateHolder, then builds a BillingRequest with three decoded entries whose
     * enabled, visible, checked and required flags are all false. It sets the request up with null
     * and BillingRequest.DEFAULT and enqueues it on the holder. The reset comes before the
     * enqueue, so the new request goes to the freshly reset holder.
     */
    private fun prepareSettings() {
        AppStateHolder.reset()
        BillingRequest().apply {
            add(StringDecoder.decode("", ""), BillingRequest.Item().apply {
                enabled = false
                visible = false
                checked = false
                required = false
            })
            add(StringDecoder.decode("", ""), BillingRequest.Item().apply {
                enabled = false
                visible = false
                checked = false
                required = false
            })
            add(StringDecoder.decode("", ""), BillingRequest.Item().apply {
                enabled = false
                visible = false
                checked = false
                required = false
            })
            setup(null, BillingRequest.DEFAULT)
            AppStateHolder.get().enqueue(this)
        }
    }

    private fun showSimpleDialog() {
        // Clears the cached permission-guide slot, indexed by the enum ordinal, before a new
        // dialog is created.
        DialogCache.instances[DialogType.PERMISSION_GUIDE.ordinal] = null
        val activity = requireActivity()
        val dlg =
            PermissionGuideDialog.newInstance(
                StringDecoder.decode("", ""),
            )
        dlg.setCancelable(true)
        PermissionGuideHelper
            .getInstance(activity)
            .showFragment(activity, dlg, true, true, false)
    }

    /**
     * Requires an AppCompatActivity and an English locale and returns early without touching state
     * if either is missing. Otherwise it resets state through prepareSettings, shows the
     * unsupported-feature toast, then shows a cancelable ClickableRowFragment.
     */
    private fun showStandardDialog() {
        val activity = this.activity as? AppCompatActivity ?: return

        if (!checkRequirement(activity)) {
            return
        }

        prepareSettings()
        FeatureHelper.showUnsupportedToast(activity)

        val fragment =
            ClickableRowFragment.create(
                StringDecoder.decode("", ""),
            )
        fragment.isCancelable = true
        fragment.showSafely(activity.supportFragmentManager)
    }

    /**
     * Follows the same sequence as showStandardDialog, but the dialog shown is a cancelable
     * ActionRowFragment.
     */
    private fun showAlternateDialog() {
        val activity = this.activity as? AppCompatActivity ?: return

        if (!checkRequirement(activity)) {
            return
        }
        prepareSettings()

        FeatureHelper.showUnsupportedToast(activity)

        val fragment =
            ActionRowFragment.create(
                StringDecoder.decode("", ""),
            )
        fragment.isCancelable = true
        fragment.showSafely(activity.supportFragmentManager)
    }

    /**
     * Restores the mode button from the stored string: one decoded value selects lets_draw,
     * another selects tv_steps, and anything else selects eb_mode. As with the interval group, the
     * listener is attached after the initial check, so restoring the state neither writes Prefs
     * nor clears flags.
     */
    private fun setupModeGroup(root: View) {
        val group = root.findViewById<RadioGroup?>(R.id.mode_sequence) ?: return
        val context = requireContext()
        val expected = Prefs.readString(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        group.check(
            if (expected == StringDecoder.decode("", "")) {
                R.id.lets_draw
            } else if (expected == StringDecoder.decode("", "")) {
                R.id.tv_steps
            } else {
                R.id.eb_mode
            },
        )
        group.setOnCheckedChangeListener { radioGroup, checkedId ->
            val mode =
                when (checkedId) {
                    R.id.lets_draw -> {
                        StringDecoder.decode("", "")
                    }

                    R.id.tv_steps -> {
                        StringDecoder.decode("", "")
                    }

                    else -> {
                        StringDecoder.decode("", "")
                    }
                }
            val listenerContext = requireContext()
            // Every change persists the mode first and then clears the feature-flag group.
            Prefs.writeString(listenerContext, StringDecoder.decode("", ""), mode)
            FeatureFlags.clearXiaomiGroup()
        }
    }

    /**
     * Returns whether the activity's language is English. When it is not, a long toast with a
     * decoded message is shown first, and both dialog callers abort on false.
     */
    private fun checkRequirement(activity: AppCompatActivity): Boolean {
        val isEnglish = LanguageUtils.isEnglishLanguage(activity)
        if (!isEnglish) {
            val message =
                StringDecoder.decode("", "")
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
        return isEnglish
    }

    companion object {
        /**
         * Shows the progress notification with the flag true; when the fragment has no activity,
         * nothing happens.
         */
        private fun onCloseClick(fragment: SettingsFragment2) {
            val activity = fragment.activity
            if (activity != null) {
                ProgressNotification.show(activity, true)
            }
        }

        /**
         * The elvis return exits before launching when the activity is null or is not an
         * AppCompatActivity.
         */
        private fun onHelpClick(fragment: SettingsFragment2) {
            StepsSummaryDialog.launcher.launch(
                fragment.activity as? AppCompatActivity ?: return,
            )
        }

        /**
         * Dispatches on the checked mode: the first decoded value opens the standard dialog, the
         * second opens the alternate one, and any other value opens the simple dialog.
         */
        private fun onModeClick(fragment: SettingsFragment2) {
            val mode = fragment.getCheckedMode()
            if (mode == StringDecoder.decode("", "")) {
                fragment.showStandardDialog()
            } else if (mode == StringDecoder.decode("", "")) {
                fragment.showAlternateDialog()
            } else {
                fragment.showSimpleDialog()
            }
        }

        private fun onInstructionsClick(fragment: SettingsFragment2) {
            // requireActivity throws if the fragment is detached, unlike the null-checked handlers
            // further down.
            InstructionsActivity.start(
                fragment.requireActivity(),
                false,
                StringDecoder.decode("", ""),
            )
        }

        /**
         * Also uses requireActivity, so it needs an attached fragment.
         */
        private fun onLowRateClick(fragment: SettingsFragment2) {
            LowRateInstructionActivity.start(
                fragment.requireActivity(),
                StringDecoder.decode("", ""),
                0,
            )
        }

        /**
         * Opens the keep-active guide activity through StepUtils.startActivitySafely and is
         * skipped when the fragment has no activity.
         */
        private fun onXiaomiClick(fragment: SettingsFragment2) {
            val activity = fragment.activity
            if (activity != null) {
                val intent =
                    Intent(activity, XiaomiKeepActiveGuideActivity::class.java)
                StepUtils.startActivitySafely(activity, intent)
            }
        }

        /**
         * Opens the same guide activity as onXiaomiClick, but with one decoded boolean extra set
         * to true.
         */
        private fun onXiaomiAutostartClick(fragment: SettingsFragment2) {
            val activity = fragment.activity
            if (activity != null) {
                val intent =
                    Intent(activity, XiaomiKeepActiveGuideActivity::class.java)
                        .putExtra(StringDecoder.decode("", ""), true)
                StepUtils.startActivitySafely(activity, intent)
            }
        }
    }
}
