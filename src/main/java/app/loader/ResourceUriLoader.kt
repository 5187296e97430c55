/*
 * Resolves a name-based android.resource URI of the form package/type/name to the id-based form
 * package/id. URIs that do not fit that shape give null.
 */
package app.loader

import coil.request.Options

import android.net.Uri
import androidx.core.net.toUri

class ResourceUriLoader : ModelLoader<Uri, Uri> {

    override fun load(data: Uri, options: Options): Uri? =
        data.takeIf { isValidResourceUri(it) }?.let { uri ->
            val packageName = uri.authority.orEmpty()
            val packageManager = options.context.packageManager
            // Throws PackageManager.NameNotFoundException when the authority is not an installed
            // package.
            val resources = packageManager.getResourcesForApplication(packageName)
            val typeName = uri.pathSegments[0]
            val name = uri.pathSegments[1]

            resources.getIdentifier(name, typeName, packageName).takeIf { it != 0 }?.let { id ->
                "android.resource://$packageName/$id".toUri()
            } ?: throw IllegalStateException("Invalid android.resource URI: $uri")
        }

    /**
     * Exactly two path segments are required, so the pathSegments[0] and [1] reads in load cannot
     * go out of range.
     */
    private fun isValidResourceUri(uri: Uri): Boolean =
        uri.scheme == "android.resource" &&
                !uri.authority.isNullOrBlank() &&
                uri.pathSegments.size == 2
}
