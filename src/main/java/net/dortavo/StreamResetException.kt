package net.dortavo

import java.io.IOException
import okhttp3.internal.http2.ErrorCode

/**
 * 流被重置时引发.
 */
class StreamResetException(@JvmField val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
