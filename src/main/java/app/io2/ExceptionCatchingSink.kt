package app.io2

import java.io.EOFException
import java.io.IOException
import wd.J_2
import wd.e_2
import wd.n_2

/**
 * Forwarding sink that reports the first IOException to [onException] and then ignores further writes.
 */
internal open class ExceptionCatchingSink(
    delegate: J_2,
    private val onException: (IOException) -> Unit
) : n_2(delegate) {
    private var closed = false

    @Throws(EOFException::class)
    override fun Z(source: e_2, byteCount: Long) {
        if (closed) {
            source.skip(byteCount)
            return
        }
        try {
            super.Z(source, byteCount)
        } catch (e: IOException) {
            closed = true
            onException.invoke(e)
        }
    }

    override fun close() {
        if (closed) return
        try {
            super.close()
        } catch (e: IOException) {
            closed = true
            onException.invoke(e)
        }
    }

    override fun flush() {
        if (closed) return
        try {
            super.flush()
        } catch (e: IOException) {
            closed = true
            onException.invoke(e)
        }
    }
}
