/*
 * Drives a debug screen for subscription state: it binds three switches and three text fields to
 * stored keys, flips a process-wide flag, and clears stored entries for one chosen plan. Plan
 * values of two types, SubscriptionHelper and PlanType, become radio buttons whose tag holds the
 * value itself. Checking a button stores that tag in selectedTag, and the clear button later reads
 * selectedTag to decide which preference keys to remove. debugEnabled lives in the companion
 * object, so it outlives fragment instances and is shared across the whole process.
 */
package app.settings2

import android.os.Bundle
import steptracker.stepcounter.pedometer.R
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.core.content.edit
import app.base.StringDecoder
import app.billing.SubscriptionHelper
import app.ui.PlanType
import util.prefs.PrefsStore

class SubscriptionDebugFragment : BaseSettingsFragment() {

    companion object {
        /**
         * The setter is private, so code outside this class can read the flag but only this class
         * can change it.
         */
        var debugEnabled: Boolean = false
            private set
    }

    override fun getLayoutId(): Int = R.layout.fragment_subscription_debug

    override fun onViewCreatedSetup(view: View, savedInstanceState: Bundle?) {
        // bind 3 switches + 3 edit texts
        bindSwitch(
            R.id.sw_use_fake_local,
            key = StringDecoder.decode("", ""),
            defaultValue = false
        )
        // Defaults when nothing is stored: fake local is off, while fake remote and fake pending
        // are on.
        bindSwitch(
            R.id.sw_use_fake_remote,
            key = StringDecoder.decode("", ""),
            defaultValue = true
        )
        bindSwitch(
            R.id.sw_use_fake_pending,
            key = StringDecoder.decode("", ""),
            defaultValue = true
        )
        bindEditText(
            R.id.et_fake_order_id,
            key = StringDecoder.decode("", ""),
            defaultValue = ""
        )
        bindEditText(
            R.id.et_fake_valid_until,
            key = StringDecoder.decode("", ""),
            defaultValue = StringDecoder.decode("", "")
        )
        bindEditText(
            R.id.et_fake_payment_origin,
            key = StringDecoder.decode("", ""),
            defaultValue = ""
        )

        // toggle debug flag
        view.findViewById<View>(R.id.sw_override)
            .setOnClickListener {
                // Each click inverts the flag and shows its new value.
                debugEnabled = !debugEnabled
                Toast.makeText(
                    requireContext(),
                    "debug154 = $debugEnabled",
                    Toast.LENGTH_SHORT
                ).show()
            }

        // radio group choice & clear button
        val radioGroup = view.findViewById<RadioGroup>(R.id.rg_plan_types)
        // The list mixes values of two unrelated types, so its element type is inferred as a
        // common supertype. The radio buttons appear in this order.
        val planTypes = listOf(
            SubscriptionHelper.MONTHLY,
            SubscriptionHelper.YEARLY,
            SubscriptionHelper.MONTHLY_TRIAL,
            SubscriptionHelper.YEARLY_TRIAL,
            PlanType.WEEKLY,
            PlanType.MONTHLY,
            PlanType.QUARTERLY,
            PlanType.YEARLY,
            PlanType.LIFETIME,
            PlanType.WEEKLY_DISCOUNT,
            PlanType.MONTHLY_DISCOUNT,
            PlanType.YEARLY_DISCOUNT,
            PlanType.WEEKLY_TRIAL,
            PlanType.YEARLY_TRIAL
        )
        // An element of neither type would still get a button, but with no text and a null tag.
        planTypes.forEach { any ->
            val rb = RadioButton(requireContext())
            if(any is SubscriptionHelper) {
                rb.text = any.name
                rb.tag = any
            }
            if(any is PlanType) {
                rb.text = any.name
                rb.tag = any
            }
            // RadioGroup gives each added child that lacks an id a generated one, which is what
            // lets the listener below find the checked button by checkedId.
            radioGroup.addView(rb)
        }
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            selectedTag = group.findViewById<RadioButton>(checkedId).tag
        }

        // Nothing happens while no plan has been checked, because selectedTag is still null.
        view.findViewById<View>(R.id.btn_clear_value)
            .setOnClickListener {
                selectedTag?.let { tag ->
                    if(tag is SubscriptionHelper) {
                        val helper = tag as? SubscriptionHelper ?: return@setOnClickListener
                        // commit = true writes the removals synchronously, before the success
                        // toast is shown.
                        PrefsStore.getInstance(requireContext()).preferences.edit(commit = true) {
                            // Example: a freeId of 3 removes the key "SP_SUBS_HAS_FREE_3".
                            remove("SP_SUBS_HAS_FREE_" + helper.freeId)

                            // remove whichever key is in use, plus its _Micros entry
                            if (helper.useSecondaryKey) {
                                remove(helper.secondaryKey)
                                remove(helper.secondaryKey + "_Micros")
                            } else {
                                remove(helper.primaryKey)
                                remove(helper.primaryKey + "_Micros")
                            }
                        }
                        Toast.makeText(requireContext(), "Clear success ${helper.name}", Toast.LENGTH_SHORT)
                            .show()
                    }
                    // This branch repeats the SubscriptionHelper branch key for key, using the
                    // PlanType value's own freeId and keys.
                    if(tag is PlanType) {
                        val helper = tag as? PlanType ?: return@setOnClickListener
                        PrefsStore.getInstance(requireContext()).preferences.edit(commit = true) {
                            remove("SP_SUBS_HAS_FREE_" + helper.freeId)

                            // remove whichever key is in use, plus its _Micros entry
                            if (helper.useSecondaryKey) {
                                remove(helper.secondaryKey)
                                remove(helper.secondaryKey + "_Micros")
                            } else {
                                remove(helper.primaryKey)
                                remove(helper.primaryKey + "_Micros")
                            }
                        }
                        Toast.makeText(requireContext(), "Clear success ${helper.name}", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
    }

    /**
     * The field holds the tag of the last checked radio button. It starts as null in every new
     * fragment instance, so a selection does not survive recreation.
     */
    private var selectedTag: Any? = null
}
