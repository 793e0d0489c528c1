package com.welredor.android

import com.welredor.android.common.WelredorParams

interface AdTracker : EventTracker {
    /**
     * Registers a "Play" event
     *
     * @param positionMs Optionally the current position of the ad in milliseconds
     */
    fun play(positionMs: Long? = null)

    /**
     * Registers a "Clicked" event
     */
    fun clicked()

    /**
     * Registers a "Pause" event
     */
    fun pause()

    /**
     * Registers a "Completion" event and closes the ad session
     */
    fun completion()

    /**
     * Tracks an event with an [AdProperties]
     *
     * @param eventName The name of the event
     */
    fun trackWithAdProperties(eventName: String)

    /**
     * Tracks an event with a combination of custom [EventProperties] and [AdProperties]
     *
     * @param eventName The name of the event
     * @param customProperties Custom properties to add to the event
     */
    fun trackWithAdProperties(eventName: String, customProperties: EventProperties)

    class AdProperties
    @JvmOverloads
    constructor(
        val title: String? = null,
        durationInSeconds: Int? = null,
        val isMuted: Boolean? = null,
        val campaignId: String? = null,
        val creativeId: String? = null
    ) : WelredorParams {

        val durationInSeconds: Int?

        init {
            if ((durationInSeconds ?: 0) < 0) {
                throw IllegalArgumentException("Duration should not be negative")
            }

            this.durationInSeconds = durationInSeconds
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as AdProperties

            if (title != other.title) return false
            if (durationInSeconds != other.durationInSeconds) return false
            if (isMuted != other.isMuted) return false
            if (campaignId != other.campaignId) return false
            if (creativeId != other.creativeId) return false

            return true
        }

        override fun hashCode(): Int {
            var result = title?.hashCode() ?: 0
            result = 31 * result + (durationInSeconds ?: 0)
            result = 31 * result + (isMuted?.hashCode() ?: 0)
            result = 31 * result + (campaignId?.hashCode() ?: 0)
            result = 31 * result + (creativeId?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "AdProperties(title=$title, durationInSeconds=$durationInSeconds, isMuted=$isMuted, " +
                "campaignId=$campaignId, creativeId=$creativeId)"

        class Builder {

            private var title: String? = null
            private var durationInSeconds: Int? = null
            private var isMuted: Boolean? = null
            private var campaignId: String? = null
            private var creativeId: String? = null

            private fun assignDurationInSeconds(value: Int?) {
                if ((value ?: 0) < 0) {
                    throw IllegalArgumentException("Duration should not be negative")
                }
                durationInSeconds = value
            }

            fun build(): AdProperties = AdProperties(title, durationInSeconds, isMuted, campaignId, creativeId)

            fun setTitle(title: String?): Builder = apply { this.title = title }

            fun setDurationInSeconds(durationInSeconds: Int?): Builder = apply {
                assignDurationInSeconds(durationInSeconds)
            }

            fun setIsMuted(isMuted: Boolean?): Builder = apply { this.isMuted = isMuted }

            fun setCampaignId(campaignId: String?): Builder = apply { this.campaignId = campaignId }

            fun setCreativeId(creativeId: String?): Builder = apply { this.creativeId = creativeId }
        }
    }

    companion object {
        /** Constant value to use for [durationMs] parameters where the duration is not known. */
        const val UNKNOWN_DURATION: Long = 0L
    }
}
