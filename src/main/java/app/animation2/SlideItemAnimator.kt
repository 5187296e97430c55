package app.animation2

import androidx.recyclerview.widget.DefaultItemAnimator

/** The toggle list's animator: rows slide to their new places a little slower than the default. */
class SlideItemAnimator : DefaultItemAnimator() {
    init {
        moveDuration = 300
        changeDuration = 0
    }
}
