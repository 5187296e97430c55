package feedbackkit

/** Listeners of the feedback screen's attached pictures. */
interface ImageListeners {
    /** Told the number of attached pictures each time it changes. */
    interface Listener {
        fun onChanged(count: Int)
    }
}
