package listener

import android.view.View

/** A click listener whose subclasses answer onClicked. */
abstract class ClickListener : View.OnClickListener {
    abstract fun onClicked(view: View?)

    override fun onClick(v: View?) {
        onClicked(v)
    }
}
