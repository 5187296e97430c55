/*
 * Turns Z reordering on or off for a canvas on any API level. From 29 it delegates to
 * CanvasZApi29; below that it invokes the hidden Canvas methods insertReorderBarrier and
 * insertInorderBarrier through reflection. The Method lookups run once and are cached in the
 * object's fields. reflectionReady is set even when a lookup throws, so a failed lookup is never
 * retried and later calls do nothing.
 */
package graphics

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.os.Build
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

object CanvasZOrder {
    private var reflectionReady: Boolean = false
    private var reorderBarrierMethod: Method? = null
    private var inorderBarrierMethod: Method? = null

    @SuppressLint("SoonBlockedPrivateApi")
    fun setZOrder(canvas: Canvas, enable: Boolean) {
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= 29) {
            CanvasZApi29.setZ(canvas, enable)
            return
        }
        if (!reflectionReady) {
            try {
                // On API 28 the hidden methods are looked up through a reflective getDeclaredMethod call.
                if (sdkInt == 28) {
                    val getMethod = Class::class.java.getDeclaredMethod(
                        "getDeclaredMethod",
                        String::class.java,
                        arrayOfNulls<Class<*>>(0).javaClass
                    )
                    reorderBarrierMethod = getMethod.invoke(
                        Canvas::class.java,
                        "insertReorderBarrier",
                        arrayOfNulls<Class<*>>(0)
                    ) as Method?
                    inorderBarrierMethod = getMethod.invoke(
                        Canvas::class.java,
                        "insertInorderBarrier",
                        arrayOfNulls<Class<*>>(0)
                    ) as Method?
                } else {
                    reorderBarrierMethod = Canvas::class.java.getDeclaredMethod("insertReorderBarrier")
                    inorderBarrierMethod = Canvas::class.java.getDeclaredMethod("insertInorderBarrier")
                }
                // Marks the found methods accessible so the later invoke calls are permitted.
                reorderBarrierMethod?.isAccessible = true
                inorderBarrierMethod?.isAccessible = true
            } catch (e: IllegalAccessException) {
            } catch (e: InvocationTargetException) {
            } catch (e: NoSuchMethodException) {
            }
            reflectionReady = true
        }
        try {
            // enable inserts a reorder barrier and disable an inorder barrier; a null Method turns
            // either call into a no-op.
            if (enable) {
                reorderBarrierMethod?.invoke(canvas)
            }
            if (!enable) {
                inorderBarrierMethod?.invoke(canvas)
            }
        } catch (e2: IllegalAccessException) {
        } catch (e2: InvocationTargetException) {
        }
    }
}
