/*
 * Sends the state delta and pairs the response with the new unseen-events fetch time. Unseen
 * events are requested when the user has changed or the wait window has elapsed. Only an elapsed
 * window moves that time to now, and an unset time counts as 0.
 */
package com.welredor.android.state

import arrow.core.Option
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.state.api.model.StateResponse
import io.reactivex.SingleSource
import java.util.concurrent.atomic.AtomicReference

internal class StateSynchroniserImplSynchroniseSendDeltaClosure(
    private val synchroniser: StateSynchroniserImpl,
    private val lastFetchedUnseenEventsTime: AtomicReference<Long?>,
    private val config: SdkConfiguration,
    private val lastSentState: PersistedState,
    private val userHasChanged: Boolean
) : (String) -> SingleSource<out Pair<Option<StateResponse>, Long>> {

    override fun invoke(delta: String): SingleSource<out Pair<Option<StateResponse>, Long>> {
        val currentTime = synchroniser.currentTimeFunction()
        val lastFetched = lastFetchedUnseenEventsTime.get() ?: 0L
        // If unseen events have not been fetched in the window, fetch them and reset the next window
        val isWindowElapsed = lastFetched + config.stateSyncFetchUnseenWaitInSeconds * 1000L <= currentTime
        val newLastFetchedUnseenEventsTime =
            if (!isWindowElapsed) {
                lastFetched
            } else {
                currentTime
            }

        return synchroniser.sendStateDelta(delta, lastSentState, userHasChanged || isWindowElapsed)
            .map { Pair(it, newLastFetchedUnseenEventsTime) }
    }
}
