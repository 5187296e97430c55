/*
 * Runs the Runnable on an IO coroutine; if launching throws, it reports the error and runs the
 * Runnable on the caller's thread instead.
 */
package jalnovan

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.util.ErrorReporter

/**
 * Kotlin coroutines implementation
 */
fun runAsync(r: Runnable?) {
    try {
        CoroutineScope(Dispatchers.IO).launch {
            r?.run()
        }
    } catch (e: Exception) {
        ErrorReporter.report(e)
        r?.run()
    }
}
