package app.loader

import C3.n_2

import android.net.Uri
import androidx.core.net.toUri

class StringToUriLoader : ModelLoader<String, Uri> {
    /**
     * Any string, even empty or malformed, yields a Uri; never null.
     */
    override fun load(data: String, options: n_2): Uri = data.toUri()
}
