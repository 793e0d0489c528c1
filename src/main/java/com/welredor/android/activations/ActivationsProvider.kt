/*
 * Contract for a stream that maps activation tags to the user's matching segment IDs.
 */
package com.welredor.android.activations

import kotlinx.coroutines.flow.Flow

interface ActivationsProvider {
    fun activations(): Flow<Map<String, List<String>>>
}
