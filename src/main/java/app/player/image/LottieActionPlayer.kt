package app.player.image

import android.content.Context
import android.content.res.AssetManager
import android.os.Handler
import android.view.ViewGroup
import android.widget.ImageView
import app.decode.NativeDecoder
import java.util.Collections
import app.icons.DrawableIds
import com.airbnb.lottie.LottieAnimationView
import com.peppa.widget.ActionPlayView
import com.cylalor.workouthelper.vo.ActionFrames

/**
 * Lottie Animation Player
 */
class LottieActionPlayer(context: Context) : BasePlayer(context) {

    /**
     * Container that receives the icon and the Lottie view in attachView; release empties it and
     * detaches it from its parent.
     */
    private var playView: ActionPlayView? = null

    /**
     * Created in attachView and cleared in release, so loads that finish after release are no
     * longer delivered.
     */
    private var listener: ContentListener? = null

    /**
     * A single Lottie view is reused for every frames set, and each new JSON replaces its
     * composition.
     */
    private val lottieView by lazy { LottieAnimationView(context) }

    private var currentData: String? = null

    /**
     * The frames most recently passed to setFrames; the listener compares each result's path with
     * buildPath of this value.
     */
    private var frames: ActionFrames = ActionFrames(emptyList())

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, and onDataReady
     * posts view work there.
     */
    private val handler = Handler()

    /**
     * Uses reflection to read the view's private lottieDrawable field and set its
     * systemAnimationsEnabled field to true; if either field is absent or inaccessible, the error
     * is printed and playback continues unchanged.
     */
    private fun enableSystemAnimations() {
        try {
            val lottieDrawable = lottieView::class.java
            val fieldLottieDrawable = lottieDrawable.getDeclaredField("lottieDrawable")
            fieldLottieDrawable.isAccessible = true
            val lottieDrawableImpl = fieldLottieDrawable.get(lottieView)
            try {
                val fieldSystemAnimationsEnabled =
                    lottieDrawableImpl::class.java.getDeclaredField("systemAnimationsEnabled")
                fieldSystemAnimationsEnabled.isAccessible = true
                fieldSystemAnimationsEnabled[lottieDrawableImpl] = true
            } catch (ex: IllegalAccessException) {
                ex.printStackTrace()
            } catch (ex: NoSuchFieldException) {
                ex.printStackTrace()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Checks the shared cache first and notifies the listener at once on a hit; on a miss, a new
     * thread picks the asset or file loader through isAssetPath, caches any non-null result and
     * then notifies the listener from that worker thread.
     */
    private fun loadAnimation(assets: AssetManager?, frames: ActionFrames) {
        val path = buildPath(frames)
        if (assets == null) return
        try {
            currentData = cache[path]
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        if (currentData.isNullOrEmpty()) {
            Thread {
                val data = if (isAssetPath(path)) {
                    loadFromAssets(assets, stripAssetPrefix(path))
                } else {
                    loadFromFile(path)
                }
                currentData = data
                if (data != null) {
                    try {
                        cache[path] = data
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                listener?.onDataReady(path, data)
            }.start()
        } else {
            listener?.onDataReady(path, currentData)
        }
    }

    /**
     * Key for the cache and for the staleness check; for example, currentPath "x/" and actionId 7
     * give "x/7".
     */
    private fun buildPath(frames: ActionFrames): String {
        return frames.currentPath + frames.actionId
    }

    /**
     * Each step sits inside one try, so an exception skips the steps after it.
     */
    override fun release() {
        try {
            lottieView.removeAllLottieOnCompositionLoadedListener()
            lottieView.removeAllAnimatorListeners()
            lottieView.removeAllUpdateListeners()
            listener = null
            playView?.removeAllViews()
            if (playView?.parent is ViewGroup) {
                (playView?.parent as ViewGroup).removeView(playView)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Set action play view
     */
    override fun attachView(playView: ActionPlayView) {

        // Must run before setFrames has any effect, since loading posts to playView and reports
        // through the listener created here.
        this.playView = playView
        val iconView = ImageView(context)
        iconView.setImageResource(DrawableIds.iconRes)
        this.playView?.addView(iconView)

        this.playView?.addView(lottieView)

        // -1 is Lottie's infinite repeat count, so the action loops until paused.
        lottieView.repeatCount = -1

        // -1 is MATCH_PARENT; layoutParams exist here because addView has just assigned them.
        lottieView.layoutParams.width = -1
        lottieView.layoutParams.height = -1


        iconView.layoutParams.width = -1
        iconView.layoutParams.height = -1

        listener = object : ContentListener {
            override fun onDataReady(path: String, data: String?) {
                handler.post {
                    // Drops null results and results for frames replaced while loading, so a slow
                    // earlier load cannot override the current action.
                    if (data != null && path == buildPath(frames)) {
                        lottieView.setAnimationFromJson(data, path)

                        this@LottieActionPlayer.enableSystemAnimations()

                        lottieView.playAnimation()

                    }
                }
            }
        }
    }

    /**
     * Check if is playing
     */
    override fun isPlaying(): Boolean =
        lottieView.isAnimating

    /**
     * pause current action
     */
    override fun pause() {
        if (lottieView.isAnimating) {
            lottieView.pauseAnimation()
        }
    }

    /**
     * Null frames are ignored; when playView is null, the frames are stored but nothing is loaded.
     */
    override fun setFrames(frames: ActionFrames?) {
        if (frames != null) {
            this.frames = frames
            playView?.post {
                this@LottieActionPlayer.loadAnimation(context.assets, frames)
            }
        }
    }

    /**
     * resume current action
     */
    override fun resume() {
        if (!lottieView.isAnimating) {
            lottieView.resumeAnimation()
        }
    }

    /**
     * Synchronized on the player instance, so concurrent loads from one player run one after
     * another; null arguments or a failed read give an empty string.
     */
    @Synchronized
    fun loadFromAssets(assets: AssetManager?, file: String?): String? {
        if (assets != null && file != null) {
            try {
                return NativeDecoder.readAllJson(assets, file)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        return ""
    }

    @Synchronized
    fun loadFromFile(file: String?): String? {
        if (file == null) return ""
        try {
            return NativeDecoder.readFile(file)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return ""
    }

    companion object {
        /**
         * One synchronized map shared by all players, with no eviction in this class.
         */
        val cache: MutableMap<String, String> = Collections.synchronizedMap(LinkedHashMap())
    }

    /**
     * The path is passed so the receiver can tell whether the data still matches the current
     * frames.
     */
    interface ContentListener {
        fun onDataReady(path: String, data: String?)
    }
}
