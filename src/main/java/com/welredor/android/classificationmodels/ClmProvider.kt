/*
 * Turns configuration changes into one shared stream of segmentation responses and exposes two
 * views of it: cohort lists and activations. Each distinct value from the mapped configuration
 * flow restarts, through transformLatest, a closure given the query states, the user id stream and
 * this provider, which cancels any older pass still running. Both public flows emit an empty value
 * first, so collectors get something before any response exists.
 */
package com.welredor.android.classificationmodels

import com.welredor.android.classificationmodels.api.ClmSegmentationApi
import com.welredor.android.classificationmodels.api.model.ClmSegmentationResponse
import com.welredor.android.config.ConfigProvider
import com.welredor.queryengine.queries.QueryStates
import io.reactivex.Observable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.transformLatest

internal class ClmProvider(
    userIdProvider: Observable<String>,
    configProvider: ConfigProvider,
    val clmSegmentationApi: ClmSegmentationApi,
    queryStatesObservable: Observable<QueryStates>,
    coroutineScope: CoroutineScope
) : ClmCohortsProvider, ClmActivationsProvider {

    // Shared so that all subscribers use a single upstream, with the latest response replayed
    private val clmResponse: Flow<ClmSegmentationResponse> =
        ClmProviderSpecialInlinedMapClosure(configProvider.configurationFlow)
            .distinctUntilChanged()
            .transformLatest(
                ClmProviderSpecialInlinedFlatMapLatestClosure(
                    queryStatesObservable,
                    userIdProvider,
                    this
                )
            )
            .shareIn(coroutineScope, SharingStarted.WhileSubscribed(), replay = 1)

    /**
     * An empty list comes first, so collectors see no cohorts until the shared response arrives. A
     * late subscriber gets that empty list and then, straight after it, the replayed latest
     * response.
     */
    override fun classificationModelCohorts(): Flow<List<String>> =
        clmResponse
            .map { it.cohorts }
            .onStart { emit(listOf()) }

    override fun classificationModelActivations(): Flow<ClassificationModelActivations> =
        clmResponse
            .map { it.toClmActivations() }
            .onStart { emit(ClassificationModelActivations(listOf(), listOf())) }
}
