package net.dortavo

import java.io.IOException

/**
 * 流被重置时引发.
 */
class StreamResetException(@JvmField val errorCode: ErrorCode) : IOException("stream was reset: $errorCode")
