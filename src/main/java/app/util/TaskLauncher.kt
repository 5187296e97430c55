package app.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.callback.ValueConsumer
import app.callback.ValueSupplier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TaskLauncher {
    companion object {
        @JvmStatic
        fun <V> launch(lifecycleOwner: LifecycleOwner, ioTask: ValueSupplier<V>, mainTask: ValueConsumer<V>) {
            lifecycleOwner.lifecycleScope.launch {
                val result = withContext(Dispatchers.IO) {
                    ioTask.get()
                }
                mainTask.accept(result)
            }
        }
    }
}
