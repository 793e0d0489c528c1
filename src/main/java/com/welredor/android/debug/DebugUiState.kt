/*
 * Debug screen state: each filter paired with a Boolean flag, plus the logged debug actions.
 */
package com.welredor.android.debug

data class DebugUiState(
    val filters: List<Pair<Filter, Boolean>>,
    val debugActions: List<DebugAction>
)
