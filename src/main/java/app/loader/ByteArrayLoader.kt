package app.loader

import C3.n_2

import java.nio.ByteBuffer

class ByteArrayLoader : ModelLoader<ByteArray, ByteBuffer> {
    /**
     * The buffer shares the array, so later writes to data show through it.
     */
    override fun load(data: ByteArray, options: n_2): ByteBuffer = ByteBuffer.wrap(data)
}
