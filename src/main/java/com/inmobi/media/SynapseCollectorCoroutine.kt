/*
 * Runs SynapseCollector.collect inside coroutineScope from a suspending function and returns
 * whatever collect returns; an exception thrown by collect propagates to the caller.
 */
package com.inmobi.media

import android.content.Context
import com.inmobi.media.core.config.models.SignalsConfig
import kotlinx.coroutines.coroutineScope

/**
 * 在协程作用域中调用 SynapseCollector 采集信号
 */
internal suspend fun synapseCollectorCoroutine(
    context: Context,
    input: SynapseCollectorInput,
    collectorConfig: SignalsConfig.SynapseCollectorConfig
) = coroutineScope {
    return@coroutineScope SynapseCollector.collect(context, input, collectorConfig)
}
