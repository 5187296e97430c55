/*
 * Draws a pulsing white pill behind a button and scales that button along with it. One repeating
 * animator drives a shared progress value from 0 up to 1 and back, and each update sets the
 * target's scale and redraws this view. The companion functions start and stop the pulse, and bind
 * ties them to a lifecycle so the pulse runs only between resume and pause.
 */
package steptracker.stepcounter.pedometer.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A breathing light behind a call-to-action button: a rounded glow, laid out under the button,
 * that brightens and fades while the button it lights swells and shrinks with it.
 */
class BtnLightView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val bounds = RectF()
    private var animator: ValueAnimator? = null
    /**
     * Current animated value from 0 to 1. At 0 nothing is drawn.
     */
    private var progress = 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (progress <= 0f) return
        paint.alpha = (progress * 110).toInt()
        // The glow grows from a quarter-height inset to the full view. With a height of 80,
        // progress 0.5 gives an inset of 10 and progress 1 an inset of 0. The height/2 corner
        // radius keeps the ends round.
        val inset = (1f - progress) * height / 4f
        bounds.set(inset, inset, width - inset, height - inset)
        canvas.drawRoundRect(bounds, height / 2f, height / 2f, paint)
    }

    private fun start(target: View?) {
        // Returns while a pulse is running, so repeated resumes don't stack animators.
        if (animator?.isRunning == true) return
        // Runs 0 to 1 to 0 over 1200 ms and repeats. At the peak the button is 1.05 times its
        // size.
        animator = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
            duration = 1200L
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                progress = it.animatedValue as Float
                target?.scaleX = 1f + progress * 0.05f
                target?.scaleY = 1f + progress * 0.05f
                invalidate()
            }
            start()
        }
    }

    private fun stop(target: View?) {
        animator?.cancel()
        animator = null
        progress = 0f
        // Puts the button's scale back to rest, so it isn't left enlarged when the pulse stops
        // mid-swell.
        target?.scaleX = 1f
        target?.scaleY = 1f
        invalidate()
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        /** Starts the light, and the pulse of the button it lights. */
        @JvmStatic
        fun startLight(context: Context, view: BtnLightView, target: View?) {
            view.start(target)
        }

        @JvmStatic
        fun stopLight(view: BtnLightView?, target: View?) {
            view?.stop(target)
        }

        /** Lights the button while the owner is resumed. */
        @JvmStatic
        fun bind(owner: LifecycleOwner, view: BtnLightView?, target: View?) {
            if (view == null) return
            owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    startLight(view.context, view, target)
                }

                override fun onPause(owner: LifecycleOwner) {
                    stopLight(view, target)
                }
            })
        }
    }
}
