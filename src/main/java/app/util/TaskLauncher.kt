/*
 * Runs ioTask on Dispatchers.IO inside the owner's lifecycleScope, then passes its result to
 * mainTask back on that scope's main-thread dispatcher. The coroutine is cancelled once the
 * owner's lifecycle is destroyed.
 */
package app.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.function.Consumer
import java.util.function.Supplier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TaskLauncher {
    companion object {
        @JvmStatic
        fun <V> launch(lifecycleOwner: LifecycleOwner, ioTask: Supplier<V>, mainTask: Consumer<V>) {
            lifecycleOwner.lifecycleScope.launch {
                val result = withContext(Dispatchers.IO) {
                    ioTask.get()
                }
                mainTask.accept(result)
            }
        }
    }
}
