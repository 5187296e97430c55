package steptracker.stepcounter.pedometer.widgets

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView

/**
 * Plays the measure screen's heart videos, named by their raw resource; a name with no video
 * plays nothing. A video not looped tells its listener when it ends.
 */
class HeartRateVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : VideoView(context, attrs) {

    private var looping = false
    private var completedListener: (() -> Unit)? = null

    init {
        setOnPreparedListener { it.isLooping = looping }
        setOnCompletionListener { if (!looping) completedListener?.invoke() }
        setOnErrorListener { _, _, _ -> true }
    }

    private fun rawId(name: String): Int =
        if (name.isEmpty()) 0 else resources.getIdentifier(name, "raw", context.packageName)

    /** Loads the video without starting it; false when there is none of that name. */
    fun prepare(name: String, loop: Boolean): Boolean {
        val id = rawId(name)
        if (id == 0) return false
        looping = loop
        setVideoURI(Uri.parse("android.resource://" + context.packageName + "/" + id))
        return true
    }

    fun play(name: String, loop: Boolean) {
        if (prepare(name, loop)) start()
    }

    /** Goes on with another video. */
    fun switchTo(name: String, loop: Boolean) {
        play(name, loop)
    }

    fun setOnVideoCompletedListener(listener: (() -> Unit)?) {
        completedListener = listener
    }

    fun release() {
        completedListener = null
        stopPlayback()
    }
}
