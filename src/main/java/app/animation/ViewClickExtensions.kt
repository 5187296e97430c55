package app.animation

import android.view.View
import app.countdown.SafeClickListener

/** A click listener that ignores repeated taps (see [SafeClickListener]). */
fun View.setThrottledClickListener(onClick: (View) -> Unit) {
    setOnClickListener(object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            onClick(v)
        }
    })
}
