/*
 * Suspending function that pairs the cohort list and user id, unchanged, into one value.
 */
package com.welredor.android.classificationmodels

internal class ClmProviderClmResponsePairClosure :
    suspend (List<String>, String) -> Pair<List<String>, String> {
    override suspend fun invoke(
        cohorts: List<String>,
        userId: String
    ): Pair<List<String>, String> = cohorts to userId
}
