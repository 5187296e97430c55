package strings

import app.base.StringDecoder

/** The hidden-string call under the name the permission guide mask uses: StringDecoder.decode. */
object StringResolver {
    @JvmStatic
    fun resolve(key: String, data: String): String = StringDecoder.decode(key, data)
}
