/*
 * Builds the live activation map by combining four streams: cohorts derived from query states,
 * classification-model cohorts, the configured reactions per activation tag, and
 * classification-model activations. Once every stream has emitted, any new emission recomputes the
 * map. Each tag's configured segments are extended with model activations for "dfp" and
 * "appnexus_adserver". The result is then cut down to the segments found in the user's query or
 * model cohorts.
 */
package com.welredor.android.activations

import com.welredor.android.classificationmodels.ClmActivationsProvider
import com.welredor.android.classificationmodels.ClmCohortsProvider
import com.welredor.android.config.ConfigProvider
import com.welredor.android.engine.model.cohorts
import com.welredor.queryengine.queries.QueryStates
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asFlow

internal class ActivationsProviderImpl constructor(
    private val configProvider: ConfigProvider,
    private val clmCohortsProvider: ClmCohortsProvider,
    private val clmActivationsProvider: ClmActivationsProvider,
    private val queryStatesObservable: Observable<QueryStates>,
) : ActivationsProvider {

    override fun activations(): Flow<Map<String, List<String>>> = combine(
        queryStatesObservable.asFlow()
            .map { queryStateMap -> queryStateMap.cohorts() },
        clmCohortsProvider.classificationModelCohorts(),
        configProvider.configuration.asFlow().map { it.reactions },
        clmActivationsProvider.classificationModelActivations(),
    ) { queryCohorts, clmCohorts, projectReactions, clmActivations ->
        // Keep only the segments of each reaction that the user is currently in
        projectReactions.mapValues { (activationTag, reactionSegments) ->

            val providedSegments = reactionSegments.segments.map { it.toString() }

            // For "dfp" with configured segments [1, 2], gamActivations [x] and cohorts [2, x, y],
            // the result is [2, x] in candidate order, with duplicates dropped by intersect. For
            // any other tag, model activations are ignored, so the same input gives [2].
            when (activationTag) {
                "dfp" -> (providedSegments + clmActivations.gamActivations)
                    .intersect((queryCohorts + clmCohorts).toSet())
                    .toList()
                "appnexus_adserver" -> (providedSegments + clmActivations.xandrActivations)
                    .intersect((queryCohorts + clmCohorts).toSet())
                    .toList()
                else -> providedSegments
                    .intersect((queryCohorts + clmCohorts).toSet())
                    .toList()
            }
        }
    }
}
