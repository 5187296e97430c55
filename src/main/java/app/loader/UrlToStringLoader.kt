package app.loader

import C3.n_2

import id.v_2

class UrlToStringLoader : ModelLoader<v_2, String> {
    /**
     * Never returns null; the result is whatever v_2's toString gives.
     */
    override fun load(data: v_2, options: n_2): String = data.toString()
}
