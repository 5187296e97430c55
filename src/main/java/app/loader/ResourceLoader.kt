/*
 * Turns a numeric resource id into an android.resource URI under the context's package name. The
 * result is null when that id names no resource in the context's resources.
 */
package app.loader

import coil.request.Options

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.core.net.toUri

class ResourceLoader : ModelLoader<Any, Any> {
    /**
     * The cast throws ClassCastException for input that is not a Number, and toInt truncates Long
     * or Double ids.
     */
    override fun load(data: Any, options: Options): Any? =
        getResourceUri((data as Number).toInt(), options)

    /**
     * A lookup that throws NotFoundException counts as a missing resource rather than an error.
     */
    private fun resourceExists(resId: Int, context: Context): Boolean = try {
        context.resources.getResourceEntryName(resId) != null
    } catch (e: Resources.NotFoundException) {
        false
    }

    fun getResourceUri(resId: Int, options: Options): Uri? =
        if (resourceExists(resId, options.context)) {
            // android.resource:// + context package + resId
            "android.resource://${options.context.packageName}/$resId".toUri()
        } else {
            null
        }
}
