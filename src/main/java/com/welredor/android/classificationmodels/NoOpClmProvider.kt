/*
 * Serves both provider interfaces with flows that emit exactly one empty result and then complete,
 * so collectors see no cohorts and no activations.
 */
package com.welredor.android.classificationmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class NoOpClmProvider : ClmCohortsProvider, ClmActivationsProvider {
    override fun classificationModelCohorts(): Flow<List<String>> = flow { emit(emptyList()) }

    override fun classificationModelActivations(): Flow<ClassificationModelActivations> =
        flow { emit(ClassificationModelActivations(emptyList(), emptyList())) }
}
