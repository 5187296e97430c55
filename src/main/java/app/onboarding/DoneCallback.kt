package app.onboarding

import android.view.View

/**
 * Keeps a page hidden while its sizes are scaled to the screen, and shows it when that is done.
 */
class DoneCallback(private val view: View) {
    init {
        view.visibility = View.INVISIBLE
    }

    fun onDone() {
        view.visibility = View.VISIBLE
    }

    fun finish() = onDone()
}
