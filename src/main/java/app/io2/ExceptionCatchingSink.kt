/*
 * Wraps an okio Sink so that the first IOException from write, flush or close goes to the callback
 * instead of being thrown. After that first failure, the sink quietly ignores all further calls.
 */
package app.io2

import java.io.EOFException
import java.io.IOException
import okio.Buffer
import okio.ForwardingSink
import okio.Sink

/**
 * Forwarding sink that reports the first IOException to [onException] and then ignores further writes.
 */
internal open class ExceptionCatchingSink(
    delegate: Sink,
    private val onException: (IOException) -> Unit
) : ForwardingSink(delegate) {
    /**
     * Set only when a delegate call fails; a successful close leaves it false.
     */
    private var closed = false

    @Throws(EOFException::class)
    override fun write(source: Buffer, byteCount: Long) {
        if (closed) {
            // Consuming the bytes drains the caller's buffer just as a successful write would.
            source.skip(byteCount)
            return
        }
        try {
            super.write(source, byteCount)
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
