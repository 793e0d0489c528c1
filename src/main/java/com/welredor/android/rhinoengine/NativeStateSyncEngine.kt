/*
 * Wraps a QueryManager built from a JSON project definition and drives it through a per-user
 * UserState, exposing the resulting query states as Rx streams. create must run first, and start
 * also needs updateInternalState to have been called; updateUser rebuilds state from scratch
 * instead. Every state-changing call goes through doOperation or handleQueryResult, which replace
 * userState with the manager's result and push its internal state map to queryStateSubject. Public
 * methods are @Synchronized, so the mutable fields are only touched under the instance lock. Most
 * calls are also reported to the optional EngineTracker with their serialized inputs.
 */
package com.welredor.android.rhinoengine

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.welredor.android.engine.EngineTracker
import com.welredor.android.engine.WelredorOutOfMemoryException
import com.welredor.android.engine.StateSyncEngine
import com.welredor.android.engine.model.Environment
import com.welredor.android.engine.model.Event
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.logging.Logger
import com.welredor.queryengine.PJson
import com.welredor.queryengine.PropertyType
import com.welredor.queryengine.queries.PartialEnvironment
import com.welredor.queryengine.queries.ProjectDefinition
import com.welredor.queryengine.queries.QueryEffect
import com.welredor.queryengine.queries.QueryManager
import com.welredor.queryengine.queries.QueryState
import com.welredor.queryengine.queries.QueryStates
import com.welredor.queryengine.queries.UserState
import com.welredor.queryengine.state.CRDTState
import com.welredor.queryengine.state.ExtendedAlgebra
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.BehaviorSubject
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * Moshi adapters are built once at construction and reused to serialize events, environments and
 * merged query maps for tracking and return values.
 */
internal class NativeStateSyncEngine(
    moshi: Moshi,
    private val engineScheduler: Scheduler,
    private val errorReporter: ErrorReporter,
    private val logger: Logger,
    private val engineTracker: EngineTracker? = null,
) : StateSyncEngine {
    /**
     * Stays null until create and is set back to null by close, so any later operation throws
     * until create runs again.
     */
    private var queryManager: QueryManager<Any>? = null
    /**
     * Replaced by the result of every query operation; doOperation throws while it is null.
     */
    private var userState: UserState? = null
    /**
     * Only read by start, which throws when it was never set.
     */
    private var internalState: QueryStates? = null

    /**
     * These three remember the last inputs applied to the environment, so updateData can skip a
     * call whose inputs all compare equal.
     */
    private var lastTpd: Map<String, List<String>>? = null
    private var lastLookalike: LookalikeData? = null
    private var lastSegments: Set<String>? = null

    private val eventListAdapter = moshi.adapter<List<Event>>(
        Types.newParameterizedType(
            List::class.java,
            Event::class.java,
        ),
    )
    private val mappedQueriesAdapter = moshi.adapter<Map<String, Map<String, Any>>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            Any::class.java,
        ),
    )
    private val anyAdapter = moshi.adapter<Any>(Any::class.java)
    private val environmentAdapter = moshi.adapter<Environment>(Environment::class.java)
    /**
     * An empty value means no user is active, which includes the span while startEngine is
     * initialising.
     */
    private val userIdSubject = BehaviorSubject.createDefault(Option.empty<String>())
    private val queryStateSubject = BehaviorSubject.createDefault(QueryStates.create(emptyMap()))

    /**
     * switchMap drops the previous user's stream when the id changes. While the id is empty
     * nothing is emitted. Once an id is set, the BehaviorSubject replays its latest state at once,
     * and distinctUntilChanged suppresses repeats of an equal state.
     */
    override val queryStatesObservable: Observable<Pair<String, QueryStates>> = userIdSubject.switchMap { maybeUserId ->
        when (maybeUserId) {
            None -> Observable.empty<Pair<String, QueryStates>>()
            is Some ->
                queryStateSubject.map { queryStates ->
                    maybeUserId.t to queryStates
                }.distinctUntilChanged()
        }
    }
    private val propertyType = NativeStatePropertyType()

    /**
     * Event history handed to init and replayed by mergeMigratedStates; updateUser clears it.
     */
    private var eventsCache: List<Event> = emptyList()
    /**
     * Decoded from the delta JSON of the last successful updateExternalState and used as the
     * external state in mergeMigratedStates.
     */
    private var externalStateMap: Map<String, CRDTState> = mapOf()

    override fun querySegmentsObservable(): Observable<Pair<String, List<String>>> =
        queryStatesObservable.map { (userId, queryStates) -> userId to queryStates.cohorts() }
    override fun engineScheduler() = engineScheduler

    /**
     * Only the manager is dropped; userState, caches and subjects keep their values.
     */
    @Synchronized
    override fun close() {
        queryManager = null
    }

    @Synchronized
    override fun create(script: String) {
        // A malformed script makes the decoder throw before queryManager is replaced, so the
        // previous manager stays in place.
        val projectDefinition = Json.decodeFromString<ProjectDefinition>(script)
        queryManager = QueryManager.create(
            projectDefinition = projectDefinition,
            propertyType = propertyType,
        )

        engineTracker?.trackCall(
            callName = "script",
            data = mapOf("js" to script),
        )
    }

    @Synchronized
    override fun setEventsCache(cachedEvents: List<Event>) {
        eventsCache = cachedEvents
    }

    @Synchronized
    override fun updateInternalState(internal: QueryStates) {
        internalState = internal
    }

    @Synchronized
    override fun start(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
        externalStateMap: String,
    ) {
        logger.d { "Starting engine. $userId, $sessionId" }

        // Decoded before the initialisation checks, so a malformed string fails first even when
        // the engine is not ready.
        val externalState = Json.decodeFromString<Map<String, CRDTState>>(externalStateMap)

        val queryManager = queryManager ?: throw IllegalStateException("Engine not initialized")

        // The stored internal state and the decoded external state seed the user state; effects
        // read the wall clock for time.
        userState = UserState.create(
            internalState ?: throw IllegalStateException("Internal state is null"),
            externalState,
            effect = QueryEffect.createDefault { System.currentTimeMillis() },
        )

        startEngine(
            queryManager = queryManager,
            userId = userId,
            sessionId = sessionId,
            thirdParty = thirdParty,
            segments = segments,
            lookalike = lookalike,
        )

        logger.d { "Engine started. $sessionId" }
    }

    @Synchronized
    override fun updateSession(userId: String, sessionId: String) {
        // Calls for any user other than the one currently published are ignored, including calls
        // made while startEngine is running.
        if (!isUserId(userId)) return

        logger.d { "Updating session state" }

        doOperation("updateSession") { queryManager, state ->
            engineTracker?.trackCall(
                callName = "updateEnvironment",
                data = mapOf("environment" to environmentAdapter.toJson(Environment(sessionId = sessionId))),
            )
            queryManager.updateEnvironment(state, PartialEnvironment(sessionId = sessionId))
        }
    }

    @Synchronized
    override fun updateData(
        userId: String,
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>,
    ) {
        // Skips the work when the user does not match, or when all three inputs equal the last
        // applied ones. Equality is by value, so a new but equal map still counts as unchanged.
        if (!isUserId(userId) || (
                thirdParty == lastTpd &&
                lookalike == lastLookalike &&
                segments == lastSegments
            )
        ) {
            return
        }
        lastTpd = thirdParty
        lastLookalike = lookalike
        lastSegments = segments

        logger.d { "Updating data state for: $userId, segments: $segments" }

        doOperation("updateData") { queryManager, state ->
            engineTracker?.trackCall(
                callName = "updateEnvironment",
                data = mapOf("environment" to environmentAdapter.toJson(mapDataToEnvironmentForLogging(thirdParty, lookalike, segments))),
            )
            queryManager.updateEnvironment(state, mapDataToEnvironment(thirdParty, lookalike, segments))
        }
    }

    @Synchronized
    override fun updateUser(
        userId: String,
        sessionId: String,
        externalQueryState: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
    ) {
        logger.d { "Updating user to $userId, sessionId: $sessionId, segments: $segments" }

        val queryManager: QueryManager<Any> = this.queryManager
            ?: throw IllegalStateException("Engine not initialized")

        // The order matters. The cache and internal state are cleared and the user state is rebuilt
        // on them, then the external state is applied without evaluation, and only then does
        // startEngine run init against that state.
        setEventsCache(emptyList())
        updateInternalState(QueryStates.create(emptyMap()))
        userState = UserState.create(
            QueryStates.create(emptyMap()),
            emptyMap(),
            effect = QueryEffect.createDefault { System.currentTimeMillis() },
        )
        // Passing false applies the external state and publishes the result without running the
        // extra environment update.
        updateExternalState(externalQueryState, false)

        startEngine(queryManager, userId, sessionId, thirdParty, segments, lookalike)

        logger.d { "Finished updating user, sessionId: $sessionId" }
    }

    @Synchronized
    override fun processEvents(events: List<Event>) {
        logger.d { "Processing batched events. Count:${events.count()}" }

        doOperation("processEvents") { queryManager, state ->
            engineTracker?.trackCall(
                callName = "process",
                data = mapOf("events" to eventListAdapter.toJson(events)),
            )
            queryManager.process(state, events)
        }
    }

    @Synchronized
    override fun calculateDelta(queryState: QueryStates, lastSentState: QueryStates): String {
        logger.d { "Calculating delta. queryState: $queryState, lastSentState: $lastSentState" }

        // An out-of-memory error is rethrown as WelredorOutOfMemoryException. When the engine is
        // not initialised, the call is still tracked before it throws.
        try {
            // With no manager this yields null; tracking still runs and the throw happens at the
            // return.
            val result = queryManager?.calculateDelta(queryState, lastSentState)

            engineTracker?.trackCall(
                callName = "calculateDelta",
                data = mapOf(
                    "stateMap" to queryState.serialize(),
                    "lastSent" to lastSentState.serialize(),
                ),
            )

            return result ?: throw IllegalStateException("Engine not initialised.")
        } catch (e: OutOfMemoryError) {
            throw WelredorOutOfMemoryException(e)
        }
    }

    @Synchronized
    override fun updateExternalState(
        externalState: String,
        evaluate: Boolean,
        userId: String,
        deviceId: String,
    ): String {
        logger.d { "updateExternalState.\nexternalState: $externalState" }

        val queryManager = queryManager ?: throw IllegalStateException("Engine not initialised.")
        val userState = userState

        // With no user state the method reports the problem and returns an empty JSON object,
        // leaving externalStateMap unchanged.
        if (userState == null) {
            errorReporter.report(
                tag = "QueryManager is null when attempting to updateExternalState",
                throwable = IllegalStateException("QueryManager is not initialised"),
            )
            return "{}"
        } else {
            // The manager returns both the new user state and a delta JSON string; the same string
            // is later stored and returned.
            val (result, deltaJson) = queryManager.updateExternalState(userState, externalState)

            engineTracker?.trackCall(
                callName = "updateExternalState",
                data = mapOf("externalState" to externalState),
            )

            handleQueryResult("updateExternalState", result)
            // When evaluate is true, an empty PartialEnvironment is applied so the queries are
            // re-evaluated against the new external state.
            if (evaluate) {
                doOperation("updateEnvironment (externalState)") { qm, state ->
                    engineTracker?.trackCall(
                        callName = "updateEnvironment",
                        data = mapOf("environment" to "{}"),
                    )

                    qm.updateEnvironment(state, PartialEnvironment())
                }
            }

            // Decoding runs after the result is already published, so a delta that fails to parse
            // throws here while userState has already changed.
            this.externalStateMap = Json.decodeFromString(deltaJson)
            return deltaJson
        }
    }

    /**
     * Single place where a manager result becomes current. It replaces userState, logs and reports
     * errors, then publishes the new internal state map.
     */
    private fun handleQueryResult(
        operation: String,
        result: QueryManager.Result,
    ) {
        userState = result.userState

        result.errors.forEach { errorMessage ->
            logger.e { "Error in query state, Operation: $operation, Error: $errorMessage" }
        }

        // Each error is logged separately but reported once, with all messages joined by newlines.
        if (result.errors.isNotEmpty()) {
            errorReporter.report(
                tag = result.errors.joinToString(separator = "\n"),
            )
        }

        queryStateSubject.onNext(result.userState.internalStateMap)
        engineTracker?.trackCall(
            callName = "state_change",
            data = mapOf("delta" to result.userState.internalStateMap.serialize()),
        )
    }

    /**
     * The block receives the current manager and user state, and its result is passed to
     * handleQueryResult. Both fields must be non-null or it throws before the block runs.
     */
    private fun doOperation(
        operation: String,
        block: (QueryManager<Any>, UserState) -> QueryManager.Result,
    ) {
        val queryManager = queryManager ?: throw IllegalStateException("Query manager is null")
        val userState = userState ?: throw IllegalStateException("User state is null")

        val result = block.invoke(queryManager, userState)

        logger.d {
            """
            Operation Processed.
            Delta: $operation
            """.trimIndent()
        }

        logger.d {
            """
            Operation Processed result.
            Delta: ${result.userState.internalStateMap}
            """.trimIndent()
        }

        handleQueryResult(operation, result)
    }

    /**
     * Accepts the legacy state and changes nothing.
     */
    @Synchronized
    override fun migrateDirect(legacyState: QueryStates) {
        // noop
    }

    @Synchronized
    override fun migrateViaCache(
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
    ) {
        // noop
    }

    /**
     * Replays the cached events over an empty internal state plus externalStateMap, then publishes
     * that result as the current user state. It returns two views of the same queries.
     */
    @Synchronized
    override fun mergeMigratedStates(): Pair<QueryStates, String> {
        val queryManager = queryManager ?: throw IllegalStateException("Engine not initialized")

        val result = queryManager.process(
            userState = UserState.create(
                QueryStates.create(emptyMap()),
                externalStateMap,
                effect = QueryEffect.createDefault { System.currentTimeMillis() },
            ),
            events = eventsCache,
        )

        // The first view keeps each query but sets its state to a Null CRDT state.
        val newDelta = result.userState.internalStateMap.queries.map { (id, query) ->
            id to query.copy(state = CRDTState(ExtendedAlgebra.Null))
        }.toMap()

        // The second view maps each query id to its checksum and state. For example, query q1 with
        // checksum c and state s gives {"q1": {"c": s}}, which is serialized with Moshi.
        val newState = result.userState.internalStateMap.queries.map { (id, query) ->
            id to mapOf(query.checksum to query.state)
        }.toMap()

        handleQueryResult("process", result)

        return Pair(
            QueryStates.create(newDelta),
            mappedQueriesAdapter.toJson(newState),
        )
    }

    /**
     * Runs init with the cached events, then applies the environment, and only afterwards
     * publishes the user id. Subscribers therefore see the state after the environment update
     * rather than the intermediate states.
     */
    private fun startEngine(
        queryManager: QueryManager<Any>,
        userId: String,
        sessionId: String,
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
        lookalike: LookalikeData,
    ) {
        // Clearing the id first stops emissions to the previous user's subscribers, and resetting
        // the states keeps old states from being replayed to the new user.
        userIdSubject.onNext(Option.empty())
        queryStateSubject.onNext(QueryStates.create(emptyMap()))

        doOperation(
            "init",
        ) { _, state ->

            engineTracker?.trackCall(
                callName = "init",
                data = mapOf(
                    "internal_state" to state.internalStateMap.serialize(),
                    "environment" to "{ \"sessionId\" : \"$sessionId\" }",
                    "event_history" to eventListAdapter.toJson(eventsCache),
                ),
            )

            queryManager.init(state, sessionId, eventsCache)
        }

        lastTpd = thirdParty
        lastLookalike = lookalike

        // lastSegments keeps only segments that are also query ids. For example, segments {a, b}
        // and query ids {b, c} store {b}. The environment update below still receives the full
        // set.
        val segmentsForQueries = this.queryManager?.queryIds ?: emptySet()
        val updatedSegments = segments.intersect(segmentsForQueries)
        lastSegments = updatedSegments

        doOperation(
            "updateEnvironment (init)",
        ) { qm, state ->
            engineTracker?.trackCall(
                callName = "updateEnvironment",
                data = mapOf(
                    "environment" to environmentAdapter.toJson(
                        mapDataToEnvironmentForLogging(
                            thirdParty,
                            lookalike,
                            updatedSegments,
                        ),
                    ),
                ),
            )

            qm.updateEnvironment(
                state,
                mapDataToEnvironment(
                    thirdParty,
                    lookalike,
                    segments,
                ),
            )
        }
        // Publishing the id switches queryStatesObservable to the new user and lets isUserId
        // accept calls for it.
        userIdSubject.onNext(Option.just(userId))
    }

    private fun mapDataToEnvironmentForLogging(
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>,
    ) = Environment(
        segments = mapToSegmentsMap(thirdParty, segments),
        lookalikes = asJsonMap(lookalike),
    )

    private fun mapDataToEnvironment(
        thirdParty: Map<String, List<String>>,
        lookalike: LookalikeData,
        segments: Set<String>,
    ) = PartialEnvironment(
        segments = mapToSegmentsMap(thirdParty, segments),
        lookalikes = asJsonMap(lookalike),
    )

    /**
     * Each third-party source becomes a map of segment to true, and first-party segments go under
     * "1p". For example, {"x": ["s1"]} with {"f"} gives {"x": {"s1": true}, "1p": {"f": true}}. A
     * third-party key "1p" is overwritten.
     */
    private fun mapToSegmentsMap(
        thirdParty: Map<String, List<String>>,
        segments: Set<String>,
    ) = thirdParty.mapValues { it.value.map { it to true }.toMap() }.toMutableMap()
        .also { it["1p"] = segments.map { it to true }.toMap() }

    /**
     * Each model id maps to {"1p": weights}; when ids repeat, the later model wins.
     */
    private fun asJsonMap(lookalike: LookalikeData) = lookalike.models.map { model ->
        model.id to mapOf("1p" to model.weights)
    }.toMap()

    /**
     * False whenever no id is published, since the empty option yields null.
     */
    private fun isUserId(userId: String): Boolean = userIdSubject.value?.orNull() == userId

    private fun Any.toCRDTState(): CRDTState =
        PJson.json.decodeFromString(anyAdapter.toJson(this))
}
