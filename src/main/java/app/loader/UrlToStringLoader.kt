package app.loader

import coil.request.Options

import okhttp3.HttpUrl

class UrlToStringLoader : ModelLoader<HttpUrl, String> {
    /**
     * Never returns null; the result is whatever HttpUrl's toString gives.
     */
    override fun load(data: HttpUrl, options: Options): String = data.toString()
}
