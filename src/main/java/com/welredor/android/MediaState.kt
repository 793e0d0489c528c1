/*
 * Models ad playback as a state machine: Running.Resumed keeps the time and position at which play
 * last began, Running.Paused keeps the position where play stopped, and both carry the furthest
 * position seen. While resumed, the position is derived as elapsed time plus the resumed position,
 * so currentTime and positions must share one unit. Stopped is final: every transition from it
 * returns it unchanged and skips the callback.
 */
package com.welredor.android

sealed class MediaState {
    fun resume(position: Long?, currentTime: Long, updatePercentageViewed: (Long) -> Unit): MediaState {
        // Negative positions become 0; null means no seek, so the tracked position is kept.
        val coercedPosition = position?.coerceAtLeast(0L)

        return when (val s = this) {
            is Running ->
                when (s) {
                    is Running.Resumed -> {
                        // Resumed at time 1000 from position 2000 and called again at 4000 gives
                        // 5000; a passed position of 1000 would seek there but leave the maximum
                        // at 5000.
                        val newPosition = (currentTime - s.resumedTimestamp) + s.resumedPosition

                        Running.Resumed(
                            resumedTimestamp = currentTime,
                            resumedPosition = coercedPosition ?: newPosition,
                            maxPositionMs = maxOf(
                                coercedPosition ?: 0L,
                                maxOf(newPosition, s.maxPositionMs)
                            )
                        ).also { updatePercentageViewed(it.maxPositionMs) }
                    }
                    is Running.Paused -> {
                        // With no position given, play continues from where it was paused.
                        val pausedPosition = coercedPosition ?: s.pausedPosition

                        Running.Resumed(
                            resumedTimestamp = currentTime,
                            resumedPosition = pausedPosition,
                            maxPositionMs = maxOf(coercedPosition ?: 0L, s.maxPositionMs)
                        ).also { updatePercentageViewed(it.maxPositionMs) }
                    }
                }
            Stopped -> s
        }
    }

    fun pause(currentTime: Long, updatePercentageViewed: (Long) -> Unit) = when (val s = this) {
        is Running ->
            when (s) {
                is Running.Resumed -> {
                    // Same derivation as in resume: the time elapsed since resuming is added to
                    // the resumed position.
                    val pausedPosition = (currentTime - s.resumedTimestamp) + s.resumedPosition

                    Running.Paused(
                        maxPositionMs = maxOf(pausedPosition, s.maxPositionMs),
                        pausedPosition = pausedPosition
                    ).also { updatePercentageViewed(it.maxPositionMs) }
                }
                is Running.Paused -> s
            }
        Stopped -> s
    }

    fun stop(currentTime: Long, updatePercentageViewed: (Long) -> Unit) = when (val s = this) {
        is Running ->
            when (s) {
                is Running.Resumed -> {
                    // Reports the furthest position once more before stopping; stopping from
                    // Paused calls no callback.
                    updatePercentageViewed(
                        maxOf(
                            (currentTime - s.resumedTimestamp) + s.resumedPosition,
                            s.maxPositionMs
                        )
                    )

                    Stopped
                }
                is Running.Paused -> Stopped
            }
        Stopped -> s
    }

    sealed class Running(open val maxPositionMs: Long) : MediaState() {
        data class Resumed(
            val resumedTimestamp: Long,
            val resumedPosition: Long,
            override val maxPositionMs: Long
        ) : Running(maxPositionMs)

        data class Paused(
            override val maxPositionMs: Long,
            val pausedPosition: Long
        ) : Running(maxPositionMs)
    }

    object Stopped : MediaState()
}
