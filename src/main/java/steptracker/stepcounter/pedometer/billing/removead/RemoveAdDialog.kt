/*
 * A bottom sheet built through create, which stores the product's enum name and a source string in
 * the fragment arguments. bindContent reads the name back to look up and show that product's
 * price. Each button dismisses the sheet before reporting the choice to the hosting activity.
 */
package steptracker.stepcounter.pedometer.billing.removead

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.billing.SubscriptionHelper
import app.dialog2.SheetDialogFragment
import steptracker.stepcounter.pedometer.R

/**
 * Asked when the user leaves the remove-ads screen without buying: continue to the purchase,
 * or close the screen. The answer goes to the hosting screen ([Listener]).
 */
class RemoveAdDialog : SheetDialogFragment() {

    interface Listener {
        fun onContinuePurchase()

        fun onClose()
    }

    companion object {
        private const val ARG_PRODUCT = "product"
        private const val ARG_SOURCE = "source"

        /**
         * Only info's enum name goes into the arguments, because a Bundle holds strings;
         * bindContent rebuilds the same value with valueOf.
         */
        fun create(info: SubscriptionHelper, source: String): RemoveAdDialog {
            val dialog = RemoveAdDialog()
            dialog.arguments = Bundle().apply {
                putString(ARG_PRODUCT, info.name)
                putString(ARG_SOURCE, source)
            }
            return dialog
        }
    }

    override fun getLayoutRes(): Int = R.layout.dialog_remove_ad

    override fun bindContent(rootView: View, context: Context) {
        // Without arguments, the regular remove-ads product is assumed; valueOf needs the name to
        // match a constant, which names written by create do.
        val name = arguments?.getString(ARG_PRODUCT) ?: SubscriptionHelper.REMOVE_AD_REGULAR.name
        val price = SubscriptionHelper.getPrice(context, SubscriptionHelper.valueOf(name))
        val priceView = rootView.findViewById<TextView>(R.id.tv_remove_ad_dialog_price)
        // A null or empty price leaves the line blank instead of formatting the price string
        // around nothing.
        priceView.text = if (price.isNullOrEmpty()) "" else context.getString(R.string.remove_ad_price, price)
        rootView.findViewById<View>(R.id.btn_remove_ad_continue).setOnClickListener {
            // The sheet is dismissed before the listener runs; an activity that does not implement
            // Listener gets no callback, so the button then only closes the sheet.
            dismissSafely()
            (activity as? Listener)?.onContinuePurchase()
        }
        rootView.findViewById<View>(R.id.btn_remove_ad_close).setOnClickListener {
            dismissSafely()
            (activity as? Listener)?.onClose()
        }
    }
}
