/*
 * Converts a model of type T into V, or null, given the request options.
 */
package app.loader

import coil.request.Options

interface ModelLoader<T : Any, out V : Any> {
    fun load(data: T, options: Options): V?
}
