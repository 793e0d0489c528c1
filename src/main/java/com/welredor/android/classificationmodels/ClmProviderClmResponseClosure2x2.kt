package com.welredor.android.classificationmodels

internal class ClmProviderClmResponseClosure2x2 :
    suspend (List<String>, String) -> Pair<List<String>, String> {
    override suspend fun invoke(
        cohorts: List<String>,
        userId: String
    ): Pair<List<String>, String> = cohorts to userId
}
