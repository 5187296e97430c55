package io

import android.content.res.AssetManager

/** The whole text of an asset, read as UTF-8. */
object AssetReader {
    @JvmStatic
    fun readText(assets: AssetManager, name: String): String =
        assets.open(name).bufferedReader(Charsets.UTF_8).use { it.readText() }
}
