/*
 * Holds a process-wide Context; getAppContext returns null until setAppContext first stores one.
 */
package app.context

import android.content.Context

object AppContextHolder : ContextProvider {

    private var appContext: Context? = null

    override fun getAppContext(): Context? {
        return appContext
    }

    fun setAppContext(context: Context) {
        appContext = context
    }
}
