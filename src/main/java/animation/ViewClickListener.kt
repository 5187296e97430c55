package animation

/**
 * A pressed view: first the touch down, then the click.
 */
interface ViewClickListener {
    fun onDown()
    fun onClick()
}
