package jalnovan

import Lc.CoroutineScope
import Lc.i0_2
import Lc.launch
import app.util.ErrorReporter

/**
 * Kotlin coroutines implementation
 */
fun runAsync(r: Runnable?) {
    try {
        CoroutineScope(i0_2.b()).launch {
            r?.run()
        }
    } catch (e: Exception) {
        ErrorReporter.report(e)
        r?.run()
    }
}
