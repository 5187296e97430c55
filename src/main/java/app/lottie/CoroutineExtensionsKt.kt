/*
 * Launches coroutines in a LifecycleOwner's lifecycleScope: executeTask runs a block on IO and
 * then passes its result to a main-thread block, launchIO runs a block on IO, and launchRunIO runs
 * a Runnable on IO after an optional delay. Uncaught failures in executeTask and launchIO are
 * logged only when AppSettings.isNotRestricted() is true, and then passed to onError.
 */
package app.lottie

import android.app.Activity
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.base.StringDecoder
import app.util.AppSettings
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

private val exceptionHandler = CoroutineExceptionHandler { 
    _, throwable ->
        if (AppSettings.isNotRestricted()){
        Log.e(StringDecoder.decode("", ""), "" + throwable.message, throwable)
    }
}

fun <T> LifecycleOwner.executeTask(
    ioBlock: suspend CoroutineScope.() -> T,
    mainBlock: suspend CoroutineScope.(T) -> Unit,
    onError: ((Throwable) -> Unit)?
): Job {
    // Catches failures from either block, because an exception thrown by ioBlock propagates out of
    // withContext into this coroutine.
    val taskHandler = CoroutineExceptionHandler { _, throwable ->
        if (AppSettings.isNotRestricted()) {
            Log.e(StringDecoder.decode("", ""), "任务执行异常: ${throwable.message}", throwable)
        }
        onError?.invoke(throwable)
    }
    return lifecycleScope.launch(Dispatchers.Main + taskHandler) {
        val result = withContext(Dispatchers.IO) {
            ioBlock()
        }
        // The host may have been detached or finished while the IO step ran, and mainBlock is
        // skipped in that case; LifecycleOwner types other than Fragment and Activity always reach
        // mainBlock.
        when (this@executeTask) {
            is Fragment -> if (!this@executeTask.isAdded) return@launch
            is Activity -> if (this@executeTask.isFinishing || this@executeTask.isDestroyed) return@launch
        }
        mainBlock(this, result)
    }
}

fun LifecycleOwner.launchIO(
    block: suspend CoroutineScope.() -> Unit,
    onError: ((Throwable) -> Unit)? = null
): Job {
    val ioHandler = CoroutineExceptionHandler { _, throwable ->
        if (AppSettings.isNotRestricted()) {
            Log.e(StringDecoder.decode("", ""), "" + throwable.message, throwable)
        }
        onError?.invoke(throwable)
    }
    return lifecycleScope.launch(Dispatchers.IO + ioHandler) {
        block()
    }
}

fun LifecycleOwner.launchRunIO(runnable: Runnable?, delayMillis: Long) {
    runCatching {
        lifecycleScope.launch(Dispatchers.IO) {
            if (delayMillis > 0) delay(delayMillis)
            // isActive is checked after the delay so that a cancelled scope does not run the task,
            // and exceptions thrown by the runnable are swallowed.
            if (isActive) runCatching { runnable?.run() }
        }
    }.onFailure {
        runnable?.run()
    }
}
