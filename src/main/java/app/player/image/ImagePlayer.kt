/*
 * Plays a frame animation by decoding each frame's image on a single-thread executor and passing
 * the bitmap to a handler on the constructing thread's looper. That handler shows the bitmap and
 * schedules the next decode. setFrames shows frame 0 on the calling thread and then starts the
 * loop. Each FrameLoadTask posts its bitmap delayed by the previous frame's rate, and every
 * submitted task is kept in a map so that setPaused and stop can cancel it. After stop the
 * executor stays shut down and the handler is null, so a later setPaused(false) schedules nothing.
 */
package app.player.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import app.decode.CountingInputStream
import com.peppa.widget.ActionPlayView
import com.cylalor.workouthelper.vo.ActionFrame
import com.cylalor.workouthelper.vo.ActionFrames
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean

class ImagePlayer(context: Context) : BasePlayer(context) {

    private var actionImageView: ImageView? = null

    private var isPlaying = false

    private var actionPlayView: ActionPlayView? = null

    private var actionFrames: ActionFrames

    @Volatile
    private var currentIndex = 0

    /**
     * The !! throws if the constructing thread has no looper; frame messages are handled on that
     * thread, which is where the ImageView is touched.
     */
    private var handler: Handler? = FrameHandler(Looper.myLooper()!!)

    // ExecutorService的作用: 线程池,异步加载图片
    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    // ConcurrentHashMap的作用: 本地缓存,缓存/取消任务
    private val tasks: ConcurrentHashMap<FrameLoadTask, Future<*>> = ConcurrentHashMap()

    /**
     * Clearing the flag makes a task that is mid-decode discard its bitmap instead of posting it,
     * and cancel(true) interrupts it; afterwards the map is empty.
     */
    private fun cancelTasks() {
        // 遍历缓存,取消任务
        for (entry in tasks.entries) {
            entry.key.cancel()
            entry.value.cancel(true)
        }
        tasks.clear()
    }

    private fun isValidBitmap(bitmap: Bitmap?): Boolean {
        return bitmap != null && !bitmap.isRecycled
    }

    /**
     * Returns null on any failure, but only OOM and IO failures record a message; the finally
     * block logs at error level on every call, success included.
     */
    private fun decodeBitmap(actionImage: String): Bitmap? {
        var bitmap: Bitmap? = null
        var inputStream: InputStream? = null
        var log = ""
        try {
            inputStream = openImageStream(context, actionImage)
            val byteCountingInputStream = CountingInputStream(inputStream)
            bitmap = BitmapFactory.decodeStream(byteCountingInputStream)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
            log = "图片解密失败-OOM-" + e.javaClass.toString() + " " + e.message
        } catch (e: IOException) {
            e.printStackTrace()
            log = "图片解密失败-IO-" + e.javaClass.toString() + " " + e.message
        } catch (e1: Exception) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            Log.e(ImagePlayer.TAG, "loadBitmap: $log")
        }
        return bitmap
    }

    /**
     * Does nothing once the executor is shut down; otherwise it submits one task and records its
     * future so it can be cancelled.
     */
    private fun scheduleFrame() {
        if (!executor.isShutdown) {
            val task = FrameLoadTask()
            val future = executor.submit(task)
            tasks[task] = future
        }
    }

    /**
     * The old bitmap is detached from the view before it is recycled so the view never draws a
     * recycled bitmap; passing null just clears the view.
     */
    private fun showBitmap(bitmap: Bitmap?) {
        val current = actionImageView?.let {
            if (it.drawable != null) {

                (it.drawable as BitmapDrawable).getBitmap()
            } else null
        }

        if (current != null && !current.isRecycled) {
            actionImageView?.setImageBitmap(null as Bitmap?)
        }

        if (isValidBitmap(bitmap)) {
            actionImageView?.setImageBitmap(bitmap)
        }

        if (current != null && !current.isRecycled) {
            current.recycle()
        }
    }

    /**
     * Pausing first removes queued display messages and cancels tasks; nulling the handler then
     * stops any still-running task from posting. With removeViews set, every child of the image
     * view's parent is removed, not only the image view.
     */
    fun stop(removeViews: Boolean) {
        Log.v(ImagePlayer.TAG, "stop")
        isPlaying = false
        setPaused(true)
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }

        if (!executor.isShutdown) {
            executor.shutdownNow()
        }

        showBitmap(null as Bitmap?)
        if (removeViews) {
            if (actionImageView?.parent != null) {
                try {
                    val viewGroup = actionImageView?.parent as ViewGroup
                    viewGroup.removeAllViews()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        cancelTasks()
    }

    override fun release() {
        stop(true)
    }

    override fun attachView(actionPlayView: ActionPlayView) {
        this.actionPlayView = actionPlayView
        actionImageView = ImageView(context)
        this.actionPlayView?.addView(actionImageView)
        actionImageView?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
        actionImageView?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    /** Draws into an ImageView the caller already has, e.g. a list row's. */
    fun attachImageView(imageView: ImageView) {
        actionImageView = imageView
    }

    override fun isPlaying(): Boolean {
        return isPlaying
    }

    override fun pause() {
        setPaused(true)
    }

    /**
     * A null argument is ignored. Frame 0 is decoded synchronously, and the index then moves to 1
     * even if that decode failed, so the background loop continues from frame 1.
     */
    override fun setFrames(actionFrames: ActionFrames?) {
        if (actionFrames == null) {
            return
        } else {
            this.actionFrames = actionFrames
            this.currentIndex = 0

            try {
                val actionFrame = this.actionFrames.getFrame(currentIndex)
                val imagePath = actionFrame.url
                val bitmap = this.decodeBitmap(imagePath)
                if (bitmap != null) {
                    this.showBitmap(bitmap)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            ++this.currentIndex
            this.setPaused(false)
        }
    }

    /**
     * Restarts from frame 0; the extra setPaused(false) cancels the task that setFrames just
     * scheduled and submits a fresh one.
     */
    override fun resume() {
        setFrames(actionFrames)
        setPaused(false)
    }

    @Throws(IOException::class)
    fun openImageStream(context: Context, imagePath: String): InputStream? {
        return if (BasePlayer.isAssetPath(imagePath)) context.assets.open(BasePlayer.stripAssetPrefix(imagePath)) else FileInputStream(imagePath)
    }

    /**
     * Because messages are removed and tasks cancelled on both branches, at most one task is
     * outstanding after unpausing.
     */
    fun setPaused(isPaused: Boolean) {
        Log.v(ImagePlayer.TAG, "setPaused=" + isPaused)
        handler?.removeMessages(0)
        cancelTasks()
        if (!isPaused) {
            isPlaying = true
            scheduleFrame()
        } else {
            isPlaying = false
        }
    }

    private inner class FrameLoadTask : Runnable {
        private val running = AtomicBoolean(true)
        fun cancel() {
            running.set(false)
        }

        /**
         * With a single frame nothing is decoded, so the image shown by setFrames stays static.
         */
        override fun run() {
            if (running.get()) {
                if (currentIndex >= actionFrames.size()) {
                    currentIndex = 0
                }
                if (actionFrames.size() > 1) {
                    val frame = actionFrames.getFrame(currentIndex)
                    val imagePath = frame.url
                    // On a failed decode no message is posted, so the loop halts and this task
                    // stays in tasks until the next cancelTasks.
                    val bitmap = decodeBitmap(imagePath) ?: return
                    // Cancelled while decoding, so the bitmap is freed here instead of being
                    // shown.
                    if (!running.get()) {
                        bitmap.recycle()
                        return
                    }
                    val msg = Message.obtain()
                    msg.what = 0
                    msg.obj = bitmap
                    handler?.removeMessages(0)
                    handler?.let {
                        // The delay comes from the rate of the frame shown before this one
                        var preIndex = if (currentIndex == 0) actionFrames.size() else currentIndex
                        preIndex--
                        it.sendMessageDelayed(
                                msg,
                                actionFrames.getFrame(preIndex).rate.toLong()
                        )
                    }
                    ++currentIndex
                }
                tasks.remove(this)
            }
        }
    }

    /**
     * Closes the loop: each what 0 message shows its bitmap on the looper thread and then queues
     * the next decode.
     */
    private inner class FrameHandler constructor(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                val bitmap = msg.obj as Bitmap
                showBitmap(bitmap)
                scheduleFrame()
            } else {
                super.handleMessage(msg)
            }
        }
    }

    companion object {
        private const val TAG = "ImagePlayer"
    }


    /**
     * Starts with an empty frame list until setFrames is called; a task run on it skips decoding
     * because the size is not above 1.
     */
    init {
        this.actionFrames = ActionFrames(emptyList<ActionFrame>())
    }
}
