/*
 * Maps a local URI that has no scheme or the file scheme and an absolute path to a File. Every
 * other URI gives null.
 */
package app.loader

import C3.n_2

import H3.j_2

import android.net.Uri

import java.io.File

class UriToFileLoader : ModelLoader<Uri, File> {
    override fun load(data: Uri, options: n_2): File? =
        data.takeIf { isApplicable(it) }?.let { uri ->
            (if (uri.scheme == null) uri else uri.buildUpon().scheme(null).build()).let { fixedUri ->
                File(fixedUri.toString())
            }
        }

    private fun isApplicable(data: Uri): Boolean =
        !j_2.q(data) &&
                data.scheme.let { scheme -> scheme == null || scheme == "file" } &&
                (data.path ?: "").startsWith('/') &&
                j_2.h(data) != null
}
