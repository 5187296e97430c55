/*
 * Keeps one pending result, a type and data from getPendingResult, and hands it to the event
 * listener; type 0 means nothing is pending. Without a listener, a result is kept only when
 * storeOnly is true, and onCreateView retries delivery, which sends or drops it.
 */
package app.dialog2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.common.ResultFragment
import app.device.DeviceUtils
import pi.PageFragment

abstract class InteractionFragment : ResultFragment() {

    // Hands a pending result to the listener; without a delivery it is cleared unless it should be kept.
    private fun deliverResult(issues: Boolean): Boolean {
        val eventListener = getEventListener()
        // After sending, type and data are reset, so the same result is never delivered twice.
        if (eventListener != null && getPendingResult().type != 0) {
            eventListener.onFragmentEvent(getPendingResult())
            getPendingResult().type = 0
            getPendingResult().data = null
            return true
        } else if (!issues) {
            getPendingResult().type = 0
            getPendingResult().data = null
            return false
        } else {
            return false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is PageFragment.Listener) {
            DeviceUtils.logWarning(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        deliverResult(false)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDetach() {
        super.onDetach()
        setEventListener(null)
    }

    protected fun setResultInternal(resultType: Int, data: Any?, storeOnly: Boolean) {
        if (getEventListener() != null || storeOnly) {
            getPendingResult().type = resultType
            getPendingResult().data = data
        }
        // Example: with no listener and storeOnly true, the result is stored and kept; with
        // storeOnly false, nothing is stored or kept.
        deliverResult(storeOnly)
    }

    protected fun setResult(resultType: Int, data: Any?) {
        setResultInternal(resultType, data, false)
    }
}
