/*
 * Defines the playback contract that concrete players implement to show ActionFrames inside an
 * ActionPlayView, plus helpers that recognise the asset URL prefix and strip it so images bundled
 * as assets can be opened.
 */
package app.player.image

import android.content.Context
import android.text.TextUtils
import com.peppa.widget.ActionPlayView
import com.cylalor.workouthelper.vo.ActionFrames

abstract class BasePlayer(protected val context: Context) {
    companion object {
        fun isAssetPath(path: String): Boolean {
            if (TextUtils.isEmpty(path)) {
                return false
            }
            return path.indexOf("file:///android_asset/") >= 0
        }

        fun stripAssetPrefix(path: String): String {
            return path.substring(path.indexOf("file:///android_asset/") + "file:///android_asset/".length)
        }
    }
    private var playGenderIsMan: Boolean? = null

    abstract fun attachView(actionPlayView: ActionPlayView)
    abstract fun isPlaying(): Boolean
    abstract fun release()
    abstract fun pause()
    abstract fun resume()
    open fun setPlayGenderIsMan(playGenderIsMan: Boolean) {
        this.playGenderIsMan = playGenderIsMan
    }
    abstract fun setFrames(actionFrames: ActionFrames?)
    open fun getDuration(): Long {
        return 0L
    }

    open fun getLoopCount(): Int {
        return 0
    }

    open fun setSpeed(speed: Float) {
    }
}
