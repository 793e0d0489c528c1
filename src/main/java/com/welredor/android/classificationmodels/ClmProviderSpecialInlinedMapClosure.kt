/*
 * Maps each SDK configuration from the source flow to its classification model debounceMs value,
 * emitting one Long per configuration, in order, without deduplication.
 */
package com.welredor.android.classificationmodels

import com.welredor.android.config.api.model.SdkConfiguration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ClmProviderSpecialInlinedMapClosure(
    private val source: Flow<SdkConfiguration>
) : Flow<Long> {

    override suspend fun collect(collector: FlowCollector<Long>) {
        source.collect {
            collector.emit(
                it.classificationModels.debounceMs
            )
        }
    }
}
