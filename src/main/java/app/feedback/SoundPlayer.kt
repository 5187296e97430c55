/*
 * Plays short raw-resource sounds through one shared SoundPool, optionally showing a view while a
 * sound plays and hiding it afterwards. play() checks notification settings for the
 * notification-stream path, releases an earlier sound when forced, builds the pool through
 * initSoundPool, works out a volume from the current stream level and hands off to playSound.
 * playSound either plays a cached sample id or loads the resource and plays it from the
 * load-complete callback; both routes request audio focus and call scheduleStop, which posts
 * message 1 so the handler calls release() after the duration plus 200 ms. release() is the single
 * teardown: it restores a raised music volume, abandons focus, hides the view and resets all
 * state.
 */
package app.feedback

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.media.SoundPool
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.core.app.NotificationManagerCompat
import app.base.StringDecoder
import app.util.AppLogger

@SuppressLint("StaticFieldLeak")
object SoundPlayer {
    private var soundPool: SoundPool? = null
    private var playing = false
    private var currentView: View? = null
    private var appContext: Context? = null
    /**
     * Level that play() set on the music stream; release() compares the live level against it to
     * tell whether the user changed the volume meanwhile.
     */
    private var savedVolume = 0
    /**
     * Maps raw resource id to SoundPool sample id; ids belong to one pool instance, so the map is
     * cleared whenever a new pool is built or the pool is released.
     */
    private val soundIds = HashMap<Int, Int>()
    private var currentResId = -1
    /**
     * -1 means no volume change is pending; any other value is the music-stream level release()
     * should restore.
     */
    private var previousVolume = -1
    /**
     * -1 while no pool exists, otherwise the stream the current pool was created for.
     */
    private var streamType = -1

    // Message 1 marks the end of the current sound and releases the player.
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                release()
            }
        }
    }

    /**
     * Lazy single instance, so requestAudioFocus and releaseAudioFocus pass the same listener
     * object; AudioManager pairs an abandon with its request by listener.
     */
    @get:JvmName("lazyFocusListener")
    private val focusListener by lazy { createFocusListener() }

    @JvmStatic
    fun releaseAudioFocus(context: Context) {
        try {
            val service = context.getSystemService(StringDecoder.decode("", "")) as AudioManager?
            if (service != null) {
                service.abandonAudioFocus(getFocusListener())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createFocusListener(): AudioManager.OnAudioFocusChangeListener {
        return AudioManager.OnAudioFocusChangeListener { logFocusChange(it) }
    }

    private fun logFocusChange(i: Int) {
        AppLogger.getLogger().debug(StringDecoder.decode("", ""), "OnAudioFocusChange..." + i)
    }

    // Releases the player shortly after the sound's duration has elapsed.
    private fun scheduleStop(resId: Int, delay: Long) {
        playing = true
        currentResId = resId
        handler.removeMessages(1)
        handler.sendEmptyMessageDelayed(1, delay + 200)
    }

    private fun getFocusListener(): AudioManager.OnAudioFocusChangeListener {
        return focusListener
    }

    /**
     * Builds an android.resource URI from the package name and resId and reads the duration
     * metadata in milliseconds; any failure, including missing metadata, yields 0, so scheduleStop
     * then fires after only 200 ms.
     */
    fun getMediaDuration(context: Context?, resId: Int): Int {
        return try {
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(
                context,
                Uri.parse("android.resource://" + context?.packageName + "/" + resId)
            )
            retriever.extractMetadata(9)!!.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Stream 5 is used for systemStream and 3 otherwise. An existing pool is released only when
     * the stream differs and a volume restore is still pending. Returns true only when a new pool
     * was created, which tells play() to drop stale sample ids; false means the old pool is
     * reused.
     */
    fun initSoundPool(systemStream: Boolean): Boolean {
        val newStreamType = if (systemStream) 5 else 3
        if (newStreamType != streamType && previousVolume != -1) {
            release()
        }
        if (soundPool == null) {
            soundPool = SoundPool(7, newStreamType, 0)
            streamType = newStreamType
            return true
        }
        return false
    }

    /**
     * Hides the previously shown view and shows the new one before playing. A cache miss loads the
     * resource and defers playback to the load-complete listener, because load() returns an id
     * before the sample can be played.
     */
    private fun playSound(context: Context, resId: Int, volume: Float, view: View?, systemStream: Boolean) {
        currentView?.visibility = 8
        view?.visibility = 0
        currentView = view

        val soundId = soundIds[resId]
        val duration = getMediaDuration(context, resId)

        if (soundId == null) {
            val pool = soundPool ?: return
            val loadedId = pool.load(context, resId, 1)
            soundPool?.setOnLoadCompleteListener { soundPool, sampleId, status ->
                onSoundLoaded(resId, loadedId, volume, duration, systemStream, soundPool, sampleId, status)
            }
        } else {
            val ctx = appContext
            if (ctx != null) {
                requestAudioFocus(ctx, systemStream)
            }
            soundPool?.play(soundId, volume, volume, 1, 0, 1.0f)
            scheduleStop(resId, duration.toLong())
        }

        AppLogger.getLogger().debug(StringDecoder.decode("", ""), " mediaFileTime=" + duration + "  volume=" + volume)
    }

    /**
     * Caches the id returned by load() so the next playSound for this resource takes the direct
     * play path, then plays and schedules the stop exactly as the cached branch does.
     */
    private fun onSoundLoaded(resId: Int, soundId: Int, volume: Float,
                              duration: Int, systemStream: Boolean,
                              pool: SoundPool, sampleId: Int, status: Int) {
        soundIds[resId] = soundId
        val ctx = appContext
        if (ctx != null) {
            requestAudioFocus(ctx, systemStream)
        }
        soundPool?.play(soundId, volume, volume, 1, 0, 1.0f)
        scheduleStop(resId, duration.toLong())
        AppLogger.getLogger().debug(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
    }

    /**
     * Requests transient focus on stream 3; the notification-stream path asks for the may-duck
     * variant so other audio lowers instead of pausing.
     */
    @JvmStatic
    fun requestAudioFocus(context: Context, systemStream: Boolean) {
        try {
            val service = context.getSystemService(StringDecoder.decode("", "")) as AudioManager?
            if (service != null) {
                service.requestAudioFocus(
                    getFocusListener(),
                    3,
                    if (systemStream) AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK else AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing unless the guide flag is on; guide modes 0 to 3 pick one of four raw sounds,
     * and any other mode, including the -1 default, falls back to the third one.
     */
    fun showHint(context: Context?) {
        if (!WaterGuideHelper.isGuideOn(context)) {
            return
        }
        val guideMode = WaterGuideHelper.getGuideMode(context)
        val resId = when (guideMode) {
            0 -> com.meeple.stepsapp.R.raw.water_guide1
            1 -> com.meeple.stepsapp.R.raw.water_guide2
            2 -> com.meeple.stepsapp.R.raw.water_guide3
            3 -> com.meeple.stepsapp.R.raw.water_guide4
            else -> com.meeple.stepsapp.R.raw.water_guide3
        }
        showMessage(context, resId)
    }

    fun showMessage(context: Context?, resId: Int) {
        play(context, resId, true)
    }

    /**
     * Returns false when context is null, notifications are disabled, the channel's importance is
     * none on API 26+, or a forced replay targets the sound already playing. Otherwise it returns
     * true, even when no pool exists or playback throws. Without force, a sound already playing is
     * not released first.
     */
    fun play(context: Context?, resId: Int, force: Boolean, view: View? = null,
             systemStream: Boolean = true): Boolean {
        if (context == null) {
            return false
        }

        if (systemStream) {
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                return false
            }
            if (Build.VERSION.SDK_INT >= 26) {
                val channel = NotificationManagerCompat.from(context).getNotificationChannel(StringDecoder.decode("", ""))
                if (channel != null && channel.importance == 0) {
                    return false
                }
            }
        }

        appContext = context.applicationContext

        if (force) {
            if (resId == currentResId && playing) {
                return false
            }
            release()
        }

        // A freshly created pool makes every cached sample id invalid.
        if (initSoundPool(systemStream)) {
            soundIds.clear()
        }

        if (soundPool != null) {
            try {
                val audioManager = context.getSystemService(StringDecoder.decode("", "")) as AudioManager?
                val currentVolume = audioManager?.getStreamVolume(streamType) ?: 0
                val maxVolume = audioManager?.getStreamMaxVolume(streamType) ?: 1
                // With stream level 2 of 15 the ratio is 0.133, below 0.2 on the music path, so
                // previousVolume becomes 2, savedVolume (15 * 0.2) becomes 3, the stream is set to
                // 3 and playback uses 0.2.
                var volume = currentVolume.toFloat() / maxVolume
                // Music stream sounds are raised to at least 20% of the maximum volume.
                if (!systemStream && volume < 0.2f) {
                    previousVolume = currentVolume
                    savedVolume = (maxVolume * 0.2).toInt()
                    audioManager?.setStreamVolume(3, savedVolume, 0)
                    volume = 0.2f
                }
                AppLogger.getLogger().debug(
                    StringDecoder.decode("", ""),
                    "volume=" + volume + "   streamVolume=" + currentVolume+
                            "  streamMaxVolume=" + maxVolume +"  volumeChannel=" +
                            if (streamType == 3) StringDecoder.decode("", "") else StringDecoder.decode("", ""))
                playSound(context, resId, volume, view, systemStream)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return true
    }

    fun release() {
        try {
            // Restores the volume raised in play() if nobody changed it meanwhile.
            if (previousVolume >= 0) {
                val ctx = appContext
                val audioManager = ctx?.getSystemService(StringDecoder.decode("", "")) as AudioManager?
                if ((audioManager?.getStreamVolume(3) ?: 0) == savedVolume) {
                    audioManager?.setStreamVolume(3, previousVolume, 0)
                    previousVolume = -1
                }
            }

            val ctx = appContext
            if (ctx != null) {
                releaseAudioFocus(ctx)
            }

            // Clearing all handler messages here keeps a stale stop message from releasing a sound
            // started after this release.
            streamType = -1
            currentView?.visibility = 8
            currentView = null
            handler.removeCallbacksAndMessages(null)
            soundPool?.release()
            soundIds.clear()
            soundPool = null
            playing = false
            currentResId = -1
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
