/*
 * Contract for supplying classification-model cohorts as a Flow of string lists.
 */
package com.welredor.android.classificationmodels

import kotlinx.coroutines.flow.Flow

internal interface ClmCohortsProvider {
    fun classificationModelCohorts(): Flow<List<String>>
}
