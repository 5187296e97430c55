/*
 * Adapts a raw byte array into a ByteBuffer that wraps the same bytes without copying them.
 */
package app.loader

import coil.request.Options

import java.nio.ByteBuffer

class ByteArrayLoader : ModelLoader<ByteArray, ByteBuffer> {
    override fun load(data: ByteArray, options: Options): ByteBuffer = ByteBuffer.wrap(data)
}
