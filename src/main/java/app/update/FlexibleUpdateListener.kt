/*
 * Callbacks reporting how an update flow started by UpdateFlowController ended.
 */
package app.update

interface FlexibleUpdateListener {
    fun onUpdateSucceeded(isFlexible: Boolean)
    fun onUpdateCancelled(isFlexible: Boolean)
    fun onUpdateFailed()
}
