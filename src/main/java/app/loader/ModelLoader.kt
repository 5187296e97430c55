package app.loader

import C3.n_2

interface ModelLoader<T : Any, out V : Any> {
    /**
     * Implementations return null when they cannot handle the given data.
     */
    fun load(data: T, options: n_2): V?
}
