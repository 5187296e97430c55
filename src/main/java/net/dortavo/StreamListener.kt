/*
 * Defines callbacks for per-stream events: request headers, response headers, data and reset.
 * NO_OP is a shared listener that accepts every event and discards data bodies.
 */
package net.dortavo

import java.io.IOException
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

interface StreamListener {
    /** 收到请求时的回调 */
    fun onRequest(streamId: Int, requestHeaders: List<Header>) : Boolean
    /** 收到应答前置响应头是回调 */
    fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean): Boolean
    /** 收到数据时的回调 */
    @Throws(IOException::class)
    fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean) : Boolean
    /** 接收到流被重置 */
    fun onReset(streamId: Int, errorCode: ErrorCode)

    companion object {
        // As a static field, Java callers can read StreamListener.NO_OP directly.
        @JvmField
        val NO_OP: StreamListener = NoOpListener()

        private class NoOpListener : StreamListener {
            override fun onRequest(streamId: Int, requestHeaders: List<Header>) = true

            override fun onHeaders(streamId: Int, responseHeaders: List<Header>, last: Boolean) = true

            @Throws(IOException::class)
            override fun onData(streamId: Int, source: BufferedSource, byteCount: Int, last: Boolean): Boolean {
                // Skipping consumes exactly byteCount bytes from the source, so they are not left
                // unread even though this listener ignores them.
                source.skip(byteCount.toLong())
                return true
            }

            override fun onReset(streamId: Int, errorCode: ErrorCode) {}
        }
    }
}
