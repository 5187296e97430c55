/*
 * Parses any string into a Uri without checking its scheme or shape.
 */
package app.loader

import coil.request.Options

import android.net.Uri
import androidx.core.net.toUri

class StringToUriLoader : ModelLoader<String, Uri> {
    override fun load(data: String, options: Options): Uri = data.toUri()
}
