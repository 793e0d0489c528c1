package com.welredor.android

import java.io.Closeable

/**
 * A event tracker for a single media/web session
 */
interface ScopedTracker : Closeable {
    /**
     * Pauses the session
     */
    fun pause()

    /**
     * Resumes the session
     */
    fun resume()

    /**
     * Update percentage of content viewed during this session
     *
     * @param percentage Percentage of content viewed
     */
    fun updateContentPercentageViewed(percentage: Float)

    /**
     * Resets percentage of content viewed during this session
     */
    fun resetContentPercentageViewed()

    /**
     * Tracks content specific events.
     *
     * @param   eventName The event name to be recorded
     */
    fun track(eventName: String)

    /**
     * Tracks content specific events.
     *
     * @param   eventName The event name to be recorded
     * @param   properties The event properties to be associated with the event
     */
    fun track(eventName: String, properties: EventProperties)
}
