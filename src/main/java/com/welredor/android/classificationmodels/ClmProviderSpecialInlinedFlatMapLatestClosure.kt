/*
 * Turns a debounce interval into a stream of segmentation responses. Model id lists built from
 * query states are deduplicated and debounced, then joined with the latest distinct user id. Each
 * resulting pair is sent as one segmentation request through the provider's API.
 */
package com.welredor.android.classificationmodels

import com.welredor.android.classificationmodels.api.model.ClmSegmentationRequest
import com.welredor.android.classificationmodels.api.model.ClmSegmentationResponse
import com.welredor.queryengine.queries.QueryStates
import io.reactivex.Observable
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asFlow

internal class ClmProviderSpecialInlinedFlatMapLatestClosure(
    private val queryStatesObservable: Observable<QueryStates>,
    private val userIdProvider: Observable<String>,
    private val provider: ClmProvider
) : suspend (FlowCollector<ClmSegmentationResponse>, Long) -> Unit {

    /**
     * The Long is the debounce timeout in milliseconds. combine waits until both the model id flow
     * and the user id flow have emitted, then emits again with the latest of both whenever either
     * changes.
     */
    override suspend fun invoke(collector: FlowCollector<ClmSegmentationResponse>, value: Long): Unit =
        collector.emitAll(
            QueryStatesCohortsFlow(queryStatesObservable.asFlow())
                .distinctUntilChanged()
                .debounce(value)
                .combine(
                    userIdProvider
                        .asFlow()
                        .distinctUntilChanged(),
                    ClmProviderClmResponsePairClosure()
                )
                .map { (models, id) ->
                    // Model ids that are not numeric are skipped
                    val modelsInts = models.mapNotNull { it.toIntOrNull() }
                    val request = ClmSegmentationRequest(id, modelsInts)
                    provider.clmSegmentationApi.getClassificationModelSegments(request)
                }
        )
}
