/*
 * Keeps the debug panel's visibility and filter selection, and publishes a uiState that combines
 * the selected filters with the provider's debug actions, recomputing the visible actions whenever
 * either input emits. Filter clicks write a new list to _filterStates, which flows through combine
 * into uiState. Gestures, flings and the close button set isVisible and then call onShowGesture or
 * onHideGesture, callbacks the caller assigns and which default to no-ops.
 */
package com.welredor.android.debug

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Velocity magnitude a fling must exceed to change visibility; the sign of velocityX picks the
 * direction.
 */
private const val FLING_VELOCITY_THRESHOLD = 5000

class DebugViewModel(
    debugActionProvider: DebugActionProvider
) {
    var isVisible: Boolean = false
        private set

    /**
     * SupervisorJob keeps one failed child from cancelling the scope; Main.immediate runs
     * collection on the main thread.
     */
    private val debugViewModelScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val _filterStates =
        MutableStateFlow(getInitialState().filters)

    /**
     * Eagerly starts collecting at construction; until the provider emits, uiState holds the
     * initial state with no actions.
     */
    val uiState: StateFlow<DebugUiState> =
        combine(
            _filterStates,
            debugActionProvider.debugActions
        ) { filterState, debugAction ->
            DebugUiState(
                filters = filterState,
                debugActions = filter(debugAction, filterState)
            )
        }.stateIn(debugViewModelScope, SharingStarted.Eagerly, getInitialState())

    var onShowGesture: () -> Unit = {}
    var onHideGesture: () -> Unit = {}

    fun onFilterClicked(clickedFilter: Filter) {
        // Clicking ALL resets the selection to ALL alone; any other click flips that filter, then
        // ALL is recomputed.
        val filterState = if (clickedFilter == Filter.ALL) {
            listOf(
                Filter.ALL to true,
                Filter.EVENTS to false,
                Filter.IDENTITY to false,
                Filter.TARGETING to false,
                Filter.COHORTS to false
            )
        } else {
            uiState.value.filters.map { current ->
                if (current.first == clickedFilter) current.toggleSelected() else current
            }
        }.updateAllFilterState()

        _filterStates.value = filterState
    }

    /**
     * A positive velocity above 5000 hides the panel, a negative one below -5000 shows it, and a
     * value such as 3000 does nothing.
     */
    fun onFlingDetected(velocityX: Float) {
        when {
            velocityX > FLING_VELOCITY_THRESHOLD -> {
                isVisible = false
                onHideGesture()
            }
            velocityX < -FLING_VELOCITY_THRESHOLD -> {
                isVisible = true
                onShowGesture()
            }
        }
    }

    fun onOpenGesture() {
        isVisible = true
        onShowGesture()
    }

    fun onCloseGesture() {
        isVisible = false
        onHideGesture()
    }

    fun onCloseClicked() {
        isVisible = false
        onHideGesture()
    }

    private fun getInitialState(): DebugUiState {
        return DebugUiState(
            filters = listOf(
                Filter.ALL to true,
                Filter.EVENTS to false,
                Filter.IDENTITY to false,
                Filter.TARGETING to false,
                Filter.COHORTS to false
            ),
            debugActions = emptyList()
        )
    }

    private fun filter(
        debugActions: List<DebugAction>,
        currentFilters: List<Pair<Filter, Boolean>>
    ): List<DebugAction> {
        return debugActions.filter(getInstanceFilter(currentFilters))
    }

    // An action is shown if any selected filter accepts it
    private fun getInstanceFilter(currentFilters: List<Pair<Filter, Boolean>>): (DebugAction) -> Boolean =
        { action ->
            currentFilters.fold(false) { acc, (filter, selected) ->
                acc || selected && filter.getInstanceFilter()(action)
            }
        }

    private fun Pair<Filter, Boolean>.toggleSelected() = first to !second

    // ALL is selected exactly when no other filter is selected
    private fun List<Pair<Filter, Boolean>>.updateAllFilterState(): List<Pair<Filter, Boolean>> {
        // Example: from ALL alone, clicking EVENTS selects it and clears ALL; clicking EVENTS
        // again leaves none selected, so ALL returns.
        return this.map { (filter, selected) ->
            if (filter == Filter.ALL) filter to this.none { it.second && it.first != Filter.ALL }
            else filter to selected
        }
    }
}
