/*
 * Synchronises query states with the server, one user at a time. Each query-state emission is
 * paired with the latest configuration and the last state sent for that user, then debounced. The
 * synchronise closure decides what to send. sendStateDelta posts the delta, and handleResponse or
 * handleEmptyResponse records the result, so the next delta is built against the newly stored
 * PersistedState. Network errors are logged and then swallowed, so the returned Completable never
 * signals an error.
 */
package com.welredor.android.state

import arrow.core.Option
import arrow.core.Tuple4
import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.common.NamedRepositoryAdapter
import com.welredor.android.config.ConfigProvider
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.engine.DeviceIdProvider
import com.welredor.android.engine.EngineScheduler
import com.welredor.android.engine.StateSyncEngineStateTracker
import com.welredor.android.engine.StateSyncQueryStateProvider
import com.welredor.android.metrics.Metric
import com.welredor.android.metrics.MetricTracker
import com.welredor.android.network.NetworkErrorHandler
import com.welredor.android.state.api.QueryStateApi
import com.welredor.android.state.api.model.StateBody
import com.welredor.android.state.api.model.StateResponse
import com.welredor.queryengine.queries.QueryStates
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

internal class StateSynchroniserImpl(
    private val lastSentStateRepository: NamedRepositoryAdapter<PersistedState>,
    private val externalStateRepository: NamedRepositoryAdapter<Pair<String, String>>,
    private val deviceIdProvider: DeviceIdProvider,
    private val configProvider: ConfigProvider,
    private val api: QueryStateApi,
    private val networkErrorHandler: NetworkErrorHandler,
    internal val metricTracker: MetricTracker,
    internal val currentTimeFunction: () -> Long
) : StateSynchroniser {

    override fun synchronise(
        stateSyncEngine: StateSyncEngineStateTracker,
        queryStateProvider: StateSyncQueryStateProvider,
        engineScheduler: EngineScheduler
    ): Completable {
        // Shared with the closure for the whole subscription, so its value lasts across emissions;
        // it starts at 0.
        val lastFetchedUnseenEventsTime = AtomicReference<Long?>(0L)
        // onErrorComplete turns any failure, once logged, into normal completion, which ends this
        // stream.
        return queryStateWithLastSentAndConfig(queryStateProvider)
            .flatMapCompletable(
                StateSynchroniserImplSynchroniseClosure(
                    engineScheduler,
                    this,
                    stateSyncEngine,
                    lastFetchedUnseenEventsTime
                )
            )
            .compose(networkErrorHandler.logErrorCompletable(true, StateSynchroniserImplSynchroniseClosure2))
            .onErrorComplete()
    }

    /**
     * lastUserId lives only as long as this call's stream, so the first emission always counts as
     * a user change.
     */
    private fun queryStateWithLastSentAndConfig(
        queryStateProvider: StateSyncQueryStateProvider
    ): Observable<Tuple4<QueryStates, PersistedState, SdkConfiguration, Boolean>> {
        // can be null if this is the first
        var lastUserId: String? = null

        // withLatestFrom drops query states emitted before the configuration has emitted anything.
        return queryStateProvider.queryStatesObservable
            .withLatestFrom(
                configProvider.configuration,
                BiFunction { a: Pair<String, QueryStates>, b: SdkConfiguration -> Pair(a, b) }
            )
            .map { (pair, config) ->
                val (clientUserId, queryState) = pair

                // A stored state that belongs to another user is discarded, so switching users
                // never sends a delta based on that user's offset.
                val lastSentState = lastSentStateRepository.get().toOption()
                    .filter { it.userId == clientUserId }

                // clientUserId is never null, so while lastUserId is still null this is always
                // true.
                val userIdHasChanged = clientUserId != lastUserId
                lastUserId = clientUserId

                Tuple4(
                    queryState, lastSentState.getOrElse {
                        // With no matching stored state, offset 0 and empty query states are used
                        // as the baseline.
                        PersistedState(clientUserId, 0L, QueryStates.create(emptyMap()))
                    }, config, userIdHasChanged
                )
            }.debounce { (_, _, config, userIdHasChanged) ->
                // Synchronise immediately when the user has changed
                Observable.timer(
                    if (userIdHasChanged) 0 else config.stateSyncDebounceInSeconds,
                    TimeUnit.SECONDS
                )
            }
    }

    /**
     * Returns an empty Option when no request is made, and the response wrapped in an Option
     * otherwise.
     */
    internal fun sendStateDelta(
        delta: String,
        lastSentState: PersistedState,
        fetchUnseenEvents: Boolean
    ): Single<Option<StateResponse>> {
        // Skips the network only when both conditions hold: the delta is the empty JSON object and
        // unseen events are not wanted.
        return (if (!fetchUnseenEvents && delta == "{}") {
            // If no changes, and don't want unseen events then no state needs to be synchronized
            Single.just(Option.empty<StateResponse>())
        } else {
            // The stored offset is sent with the delta; the server's new offset comes back in
            // StateResponse.stateOffset.
            api
                .synchroniseState(
                    StateBody(
                        lastSentState.userId,
                        deviceIdProvider.deviceId.value,
                        delta,
                        lastSentState.offset
                    ),
                    fetchUnseenEvents
                )
                .compose(networkErrorHandler.retryWhenConnected())
        })
            .subscribeOn(Schedulers.io())
    }

    /**
     * The new offset is persisted before the engine is updated, so it is kept even if
     * updateExternalState throws.
     */
    internal fun handleResponse(
        stateSyncEngine: StateSyncEngineStateTracker,
        engineScheduler: EngineScheduler,
        userId: String,
        queryState: QueryStates,
        response: StateResponse
    ): Completable = Single
        .fromCallable {
            // Runs on the engine scheduler along with the engine update, and the external state is
            // then stored on the io scheduler.
            lastSentStateRepository.store(
                PersistedState(
                    userId,
                    response.stateOffset,
                    queryState
                )
            )
            // The state returned by the timed engine update becomes the success value that is
            // stored against userId.
            metricTracker.trackTime({ stateSyncEngine.updateExternalState(response.state) },
                Metric.Companion::updateExternal)
        }
        .subscribeOn(engineScheduler.engineScheduler())
        .observeOn(Schedulers.io())
        .doOnSuccess { state -> externalStateRepository.store(userId to state) }
        .ignoreElement()

    /**
     * Keeps the previous user and offset but records queryState as sent, so the next delta starts
     * from it.
     */
    internal fun handleEmptyResponse(
        lastSentState: PersistedState,
        queryState: QueryStates
    ): Completable = Completable
        .fromAction {
            lastSentStateRepository.store(
                PersistedState(
                    lastSentState.userId,
                    lastSentState.offset,
                    queryState
                )
            )
        }
        .subscribeOn(Schedulers.io())
}
