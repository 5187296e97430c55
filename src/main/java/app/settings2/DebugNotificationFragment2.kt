/*
 * Builds a screen that lists every NotificationIds.Summary as a radio button, keeps per-entry
 * options for it and fires the matching notification, broadcast, activity or dialog on request.
 * The options for each entry (a choice in rg_actions and a group checkbox) live in one JSON object
 * stored as a string preference, keyed by summary.key(). Selecting an entry in rg_notification
 * clears the option controls, loads that entry's saved values into them, and then tags
 * rgNotification, rgActions and cb with the selected Summary. The option listeners and the send
 * button do nothing until that tag is set.
 */
package app.settings2

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat

import app.base.StringDecoder
import app.constants.Prefs
import app.dialog2.FeedbackDialog
import app.dialog2.HelpDialog
import app.guide.GuideHelper
import app.notification.NotificationIds
import app.notification.NotificationIds.Summary
import app.notify.ProgressNotification
import app.prompt.PromptManager
import app.util.AppSettings
import app.util.LocaleUtils
import app.util.StepHelper

import org.json.JSONObject

import pedometer.steptracker.calorieburner.stepcounter.DebugAddStepActivity
import steptracker.stepcounter.pedometer.LowRateInstructionActivity
import steptracker.stepcounter.pedometer.R
import steptracker.stepcounter.pedometer.external.achievement.activity.DebugShowAchievementActivity
import steptracker.stepcounter.pedometer.service.NotificationService

/**
 * Has no fields of its own. The selected Summary is carried in view tags, which are set by the
 * rg_notification listener and read by the other listeners.
 */
class DebugNotificationFragment2 : BaseSettingsFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_debug_notification

    override fun onViewCreatedSetup(view: View, savedInstanceState: Bundle?) {
        val tvRateUs = view.findViewById<TextView>(R.id.tv_rate_us)
        tvRateUs.text = StringDecoder.decode("", "")

        val tvGuideToExit = view.findViewById<TextView>(R.id.tv_guide_to_exit_title)
        tvGuideToExit.text = AppSettings.spanLightFont(view.context, StringDecoder.decode("", ""))


        // The spanned text is copied into a SpannableStringBuilder and covered from start to end
        // with a NORMAL StyleSpan, so the whole subtitle gets an explicit normal style on top of
        // whatever spans spanLightFont added.
        val tvSubtitle = view.findViewById<TextView>(R.id.tvEnableMode)
        val raw = AppSettings.spanLightFont(view.context, StringDecoder.decode("", ""))
        val text = SpannableStringBuilder(raw)
        text.setSpan(
            StyleSpan(Typeface.NORMAL),
            0, raw.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tvSubtitle.text = text

        // Each switch is bound to its own preference key; the third argument is true for the
        // optimization switch and false for the motion-state switch.
        bindSwitch(R.id.sw_optimization_mode, StringDecoder.decode("", ""), true)
        bindSwitch(R.id.sw_step_motion_state, StringDecoder.decode("", ""), false)

        view.findViewById<View>(R.id.btn_help).setOnClickListener { showHelpDialog(this, it) }
        view.findViewById<View>(R.id.btn_feedback).setOnClickListener { openFeedbackSheet(this, it) }
        view.findViewById<View>(R.id.btn_low_rate_instructions).setOnClickListener { openLowRateInstructions(this, it) }

        val rgNotification = view.findViewById<RadioGroup>(R.id.rg_notification)

        val rgActions = view.findViewById<RadioGroup>(R.id.rg_actions)
        val cb = view.findViewById<CheckBox>(R.id.cb_group)

        // Adds or removes the group field of the selected entry. The whole root object is read,
        // changed and written back, so other entries are kept. For example, checking the box when
        // key() is "walk" stores "walk_group". A null tag makes the change a no-op.
        cb.setOnCheckedChangeListener { _, isChecked ->
            val summary = cb.tag as? Summary ?: return@setOnCheckedChangeListener
            val json = Prefs.readString(requireContext(), StringDecoder.decode("", ""), "")
            try {
                // An empty preference starts a new root object; malformed JSON throws, is caught,
                // and leaves the preference as it was.
                val rootJson = if (json.isEmpty()) JSONObject() else JSONObject(json)

                val entryJson = rootJson.optJSONObject(summary.key()) ?: JSONObject()
                if (isChecked) {
                    entryJson.put(StringDecoder.decode("", ""), summary.key() + "_group")
                } else {
                    entryJson.remove(StringDecoder.decode("", ""))
                }
                rootJson.put(summary.key(), entryJson)
                Prefs.writeString(requireContext(), StringDecoder.decode("", ""), rootJson.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Before Android O the five importance buttons get replacement labels; from O on they keep
        // their layout text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            view.findViewById<RadioButton>(R.id.btn_importance_10).text = StringDecoder.decode("", "")
            view.findViewById<RadioButton>(R.id.btn_importance_20).text = StringDecoder.decode("", "")
            view.findViewById<RadioButton>(R.id.btn_importance_30).text = StringDecoder.decode("", "")
            view.findViewById<RadioButton>(R.id.btn_importance_40).text = StringDecoder.decode("", "")
            view.findViewById<RadioButton>(R.id.btn_importance_50).text = StringDecoder.decode("", "")
        }
        // Stores the checked button's position among rgActions' children for the selected entry.
        // The clearCheck call during a selection reset also fires this listener, but the tag is
        // null then, so nothing is written.
        rgActions.setOnCheckedChangeListener { group, checkedId ->
            val summary = rgActions.tag as? Summary ?: return@setOnCheckedChangeListener

            val json = Prefs.readString(requireContext(), StringDecoder.decode("", ""), "")
            try {
                val rootJson = if (json.isEmpty()) JSONObject() else JSONObject(json)

                val entryJson = rootJson.optJSONObject(summary.key()) ?: JSONObject()

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // On O and later the stored value is the child index plus 1, so the third
                    // child stores 3, and the loader subtracts 1 to get index 2 back.
                    entryJson.put(
                        StringDecoder.decode("", ""),
                        rgActions.indexOfChild(group.findViewById<View>(checkedId)) + 1
                    )
                } else {
                    // older versions store the button index shifted by -2
                    entryJson.put(StringDecoder.decode("", ""), rgActions.indexOfChild(group.findViewById<View>(checkedId)) - 2)
                }
                rootJson.put(summary.key(), entryJson)
                Prefs.writeString(requireContext(), StringDecoder.decode("", ""), rootJson.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // One button per Summary value, in declaration order. Each is tagged with its Summary so
        // the selection listener can recover it from checkedId, the id RadioGroup gives to added
        // children.
        NotificationIds.Summary.values().forEach { summary ->
            val rb = RadioButton(requireContext())
            rb.tag = summary
            rb.text = summary.title()
            rgNotification.addView(rb)
        }
        rgNotification.setOnCheckedChangeListener { group, checkedId ->
            val summary = group.findViewById<RadioButton>(checkedId).tag as Summary
            val json = Prefs.readString(requireContext(), StringDecoder.decode("", ""), "")

            // reset ui
            rgActions.tag = null
            val count = rgActions.childCount
            for (i in 0 until count) {
                val child = rgActions.getChildAt(i)
                if (child is RadioButton) {
                    child.isChecked = false
                }
            }

            rgActions.clearCheck()

            cb.tag = null
            cb.isChecked = false

            try {
                // With no stored JSON at all, the controls stay cleared and the tags are set right
                // away.
                if (json.isEmpty()) {
                    group.tag = summary
                    rgActions.tag = summary
                    cb.tag = summary
                    return@setOnCheckedChangeListener
                }

                val entryJson = JSONObject(json).optJSONObject(summary.key())

                if (entryJson != null) {
                    // A missing field yields -1 - 1 = -2, which fails the range check and leaves
                    // every action unchecked; a stored 1 selects child 0.
                    val importance = entryJson.optInt(StringDecoder.decode("", ""), -1) - 1
                    val radioCount = rgActions.childCount
                    if (importance >= 0 && importance < radioCount) {
                        val radioBtn = rgActions.getChildAt(importance)
                        if (radioBtn is RadioButton) {
                            radioBtn.isChecked = true
                        }
                    }

                    // Any non-empty group string checks the box; optString returns an empty string
                    // for an absent field, so the box stays unchecked.
                    val groupkey = entryJson.optString(StringDecoder.decode("", ""))
                    cb.isChecked = groupkey.isNotEmpty()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Tags are set only after the saved values are restored, so the restore itself does
            // not trigger writes. They are also reached after a caught parse error.
            group.tag = summary
            rgActions.tag = summary
            cb.tag = summary

        }

        // Does nothing until an entry is selected. It logs that entry's stored options, then runs
        // the action tied to the Summary.
        view.findViewById<View>(R.id.btn_send_notification).setOnClickListener {
            val summary = rgNotification.tag as? Summary ?: return@setOnClickListener

            val json = Prefs.readString(requireContext(), StringDecoder.decode("", ""), "")
            try {
                val entryJson = (if (json.isEmpty()) JSONObject() else JSONObject(json)).optJSONObject(summary.key())
                Log.e(StringDecoder.decode("", ""), "debug send notify config: $entryJson")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val activity = requireActivity()
            val appCtx = activity
            when(summary) {
                Summary.NEAR_GOAL -> AppSettings.showNearGoalNotification(appCtx)
                Summary.BROADCAST_PRIMARY -> activity.sendBroadcast(Intent(StringDecoder.decode("", "")).setPackage(StringDecoder.decode("", "")))
                Summary.BROADCAST_SECONDARY -> activity.sendBroadcast(Intent(StringDecoder.decode("", "")).setPackage(StringDecoder.decode("", "")))
                Summary.REMINDER -> {
                    // DebugAddStepActivity.skipChecks is set before showReminder is called.
                    DebugAddStepActivity.skipChecks = true
                    AppSettings.showReminder(appCtx)
                }
                Summary.DAILY -> NotificationService.showDailyExerciseNotification(appCtx)
                Summary.ACHIEVEMENT -> AppSettings.startActivitySafely(appCtx, Intent(appCtx, DebugShowAchievementActivity::class.java))
                Summary.BUILT_STEP_NOTIFICATION -> {
                    val notification = StepHelper.buildStepNotification(
                        appCtx,
                        StringDecoder.decode("", ""),
                        StepHelper.emptyVibrationPattern
                    )
                    // Posting under the fixed id 25 means a repeated send replaces the earlier
                    // notification with that id rather than adding a new one.
                    NotificationManagerCompat.from(activity).notify(25, notification)
                }
                Summary.SERVICE -> NotificationService.start(appCtx)
                Summary.STEP_NOTIFICATION -> StepHelper.showStepNotification(appCtx)
                Summary.GUIDE -> {
                    // The current locale is applied to the application context before the guide is
                    // shown.
                    LocaleUtils.applyCurrentLocale(appCtx.applicationContext)
                    GuideHelper.show(appCtx, true)
                }
                Summary.NOTIFICATION_ACTION_FIRST -> AppSettings.showNotificationAction(activity, StringDecoder.decode("", ""))
                Summary.NOTIFICATION_ACTION_SECOND -> AppSettings.showNotificationAction(activity, StringDecoder.decode("", ""))
                Summary.NOTIFICATION_ACTION_THIRD -> AppSettings.showNotificationAction(activity, StringDecoder.decode("", ""))
                Summary.PROMPT -> PromptManager.show(activity)
                Summary.PROGRESS -> ProgressNotification.showSafely(activity, true)
            }
        }
    }

    /**
     * Shows a HelpDialog on the host activity.
     */
    private fun showHelpDialog(fragment: DebugNotificationFragment2, view: View) {
        HelpDialog(fragment.requireActivity()).show()
    }

    private fun openFeedbackSheet(fragment: DebugNotificationFragment2, view: View) {
        // Shows the FeedbackDialog through the host activity's support fragment manager.
        FeedbackDialog().showSafely(fragment.requireActivity().supportFragmentManager)
    }

    private fun openLowRateInstructions(fragment: DebugNotificationFragment2, view: View) {
        // Starts LowRateInstructionActivity from the host activity with a decoded string argument
        // and 0.
        LowRateInstructionActivity.start(fragment.requireActivity(), StringDecoder.decode("", ""), 0)
    }

}
