/*
 * Single-method callback reporting whether an asynchronous operation succeeded.
 */
package ads.interstitial

interface ResultCallback {
    fun onComplete(success: Boolean)
}
