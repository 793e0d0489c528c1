/*
 * Contract for supplying classification-model activations as an asynchronous Flow.
 */
package com.welredor.android.classificationmodels

import kotlinx.coroutines.flow.Flow

internal interface ClmActivationsProvider {
    fun classificationModelActivations(): Flow<ClassificationModelActivations>
}
