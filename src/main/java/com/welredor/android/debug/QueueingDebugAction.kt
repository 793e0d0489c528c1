/*
 * Keeps a newest-first in-memory log of debug actions and streams a snapshot of the whole log
 * after each addition. Every recorder method prepends its action under a lock on the deque and
 * copies the deque to a list inside that same lock. It then sends that copy on a channel, which
 * the debugActions flow reads. Copying inside the lock means each sent list is a consistent view
 * even while other callers add entries. Actions built here are timestamped from the injected clock
 * function.
 */
package com.welredor.android.debug

import java.util.Date
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

internal class QueueingDebugAction(
    isOverlay: Boolean,
    private val currentTimeFunc: () -> Long
) : DebugActionRecorder, DebugActionProvider {

    /**
     * The 500 only sets the starting capacity. This class only ever adds entries and never removes
     * them.
     */
    private val actions = ArrayDeque<DebugAction>(500)

    /**
     * In overlay mode the channel buffers up to 500 snapshots. Otherwise the default rendezvous
     * capacity with DROP_OLDEST keeps just the latest one. In both cases send never suspends,
     * because a full buffer drops the oldest snapshot.
     */
    private val debugActionsChannel =
        if (isOverlay) Channel<List<DebugAction>>(500, BufferOverflow.DROP_OLDEST)
        else Channel<List<DebugAction>>(onBufferOverflow = BufferOverflow.DROP_OLDEST)

    /**
     * receiveAsFlow hands each snapshot to only one collector, so several collectors would split
     * the stream between them.
     */
    override val debugActions: Flow<List<DebugAction>> = debugActionsChannel.receiveAsFlow()

    override suspend fun onEventsTracked(events: List<EventTracked>) {
        // Events are added and sent one at a time, so a batch of three events produces three
        // snapshots, each one entry longer.
        events.forEach { event ->
            val actions = synchronized(actions) {
                actions.addFirst(event)
                actions.toList()
            }
            debugActionsChannel.send(actions)
        }
    }

    override suspend fun onEventsPublished(events: List<EventPublished>) {
        events.forEach { event ->
            val actions = synchronized(actions) {
                actions.addFirst(event)
                actions.toList()
            }
            debugActionsChannel.send(actions)
        }
    }

    override suspend fun onIdentification(
        alias: String,
        tag: String,
        priority: Int?,
        expiry: Date?,
        insertionResult: Identification.InsertionResult
    ) {
        // The timestamp is taken when this method runs, not when the identification happened.
        val actions = synchronized(actions) {
            actions.addFirst(
                Identification(
                    tag = tag,
                    alias = alias,
                    expiry = expiry,
                    priority = priority,
                    time = Date(currentTimeFunc()),
                    insertionResult = insertionResult
                )
            )
            actions.toList()
        }

        debugActionsChannel.send(actions)
    }

    override suspend fun onIdentityPublished(
        alias: String,
        tag: String,
        priority: Int?,
        serverResponse: ServerResponse
    ) {
        val actions = synchronized(actions) {
            actions.addFirst(
                IdentityPublished(
                    tag = tag,
                    alias = alias,
                    priority = priority,
                    serverResponse = serverResponse,
                    time = Date(currentTimeFunc())
                )
            )
            actions.toList()
        }

        debugActionsChannel.send(actions)
    }

    override suspend fun onAdRequestTargeted(
        provider: String,
        cohortsAttached: List<String>
    ) {
        val actions = synchronized(actions) {
            actions.addFirst(
                AdRequest(
                    provider = provider,
                    cohortsAttached = cohortsAttached,
                    time = Date(currentTimeFunc())
                )
            )
            actions.toList()
        }

        debugActionsChannel.send(actions)
    }

    override suspend fun onCohortsUpdated(currentCohorts: List<String>) {
        val actions = synchronized(actions) {
            actions.addFirst(
                CohortUpdate(
                    currentCohorts = currentCohorts,
                    time = Date(currentTimeFunc())
                )
            )
            actions.toList()
        }

        debugActionsChannel.send(actions)
    }

    companion object {
        private val TAG = Companion::class.java.declaringClass.simpleName
    }
}
