package com.welredor.android

import android.net.Uri
import com.welredor.android.common.WelredorParams

/**
 * An event tracker for media (video/audio) events.
 */
interface MediaTracker : EventTracker {
    /**
     * Tracks an ad view.
     *
     * should be called when the current session is actively playing media events
     *
     * @param  durationMs the maximum length of this ad in ms
     * @param  adProperties the properties of this ad
     *
     * @return an [AdTracker] from which to track underlying ad events
     */
    fun trackAdView(durationMs: Long, adProperties: AdTracker.AdProperties): AdTracker

    /**
     * Tracks all media events. Call when media is played or continued
     *
     * @param   eventName The event name to be recorded
     */
    fun trackWithMediaProperties(eventName: String)

    /**
     * Tracks media specific events. Call when media is played or continued
     *
     * @param   eventName The event name to be recorded
     * @param   eventProperties The event properties to be associated with the event
     */
    fun trackWithMediaProperties(eventName: String, eventProperties: EventProperties)

    /**
     * Play. Call when media is being played.
     *
     * @param position (Optional) Media position, if not provided internal timer is used.
     */
    fun play(position: Long? = null)

    /**
     * Pause. Call when media is being paused.
     */
    fun pause()

    /**
     * Stop. Call when media is being stopped/complete.
     */
    fun stop()

    /**
     * Set media duration
     *
     * @param duration Length of the media
     */
    fun setDuration(duration: Long)

    /**
     * Properties specific to the current media that will attach to all [trackWithMediaProperties] calls.
     *
     * @property title is the title of the asset
     * @property genre is the main genre of asset
     * @property contentType is the content type of asset
     * @property country is the country of origin of asset
     * @property runtimeSec is the total run time in seconds. Must be positive or 0.
     * @property ageRating is the age rating of asset (l, PG13, etc)
     * @property originalLanguage is the original from which asset was made from
     * @property audioLanguage is the audio language(s) playing in asset right now
     * @property areSubtitlesEnabled are subtitles enabled?
     * @property subtitlesLanguage is the languages being offered in the subtitles
     * @property seasonNumber if the asset is first part of a season, this is the season number of that season
     * @property episodeNumber if the asset is part of a season in a series, this is the episode number in that season
     * @property consecutiveEpisodes if the asset is part of a season in a series, number of consecutively watched episodes
     * @property iabCategories categories of this asset based on IAB taxonomy
     *
     */
    class VideoProperties @JvmOverloads constructor(
            val title: String? = null,
            val genre: List<String>? = null,
            val contentType: List<String>? = null,
            val country: String? = null,
            runtimeSec: Int? = null,
            val ageRating: String? = null,
            val originalLanguage: String? = null,
            val audioLanguage: String? = null,
            val areSubtitlesEnabled: Boolean? = null,
            val subtitlesLanguage: String? = null,
            val seasonNumber: Int? = null,
            val episodeNumber: Int? = null,
            val consecutiveEpisodes: Int? = null,
            val iabCategories: List<String>? = null
    ) : WelredorParams {

        init {
            // Null counts as 0 here, so both null and 0 are accepted. A negative value throws
            // IllegalArgumentException, and no instance is created.
            require((runtimeSec ?: 0) >= 0) {
                "runtimeSec should not be negative"
            }
        }

        // Declared after the init block, so it is assigned only once the check there has passed.
        // It takes its value from the constructor parameter of the same name.
        val runtimeSec: Int? = runtimeSec

        // Every field starts null, so build() with nothing set gives all-null properties. Each
        // build() call makes a new instance from the current values, so one builder can produce
        // several.
        class Builder {
            private var title: String? = null
            private var genre: List<String>? = null
            private var contentType: List<String>? = null
            private var country: String? = null
            private var runtimeSec: Int? = null
            private var ageRating: String? = null
            private var originalLanguage: String? = null
            private var audioLanguage: String? = null
            private var areSubtitlesEnabled: Boolean? = null
            private var subtitlesLanguage: String? = null
            private var seasonNumber: Int? = null
            private var episodeNumber: Int? = null
            private var consecutiveEpisodes: Int? = null
            private var iabCategories: List<String>? = null

            fun setTitle(title: String?): Builder = apply { this.title = title }
            fun setGenre(genre: List<String>?): Builder = apply { this.genre = genre }
            fun setContentType(contentType: List<String>?): Builder = apply { this.contentType = contentType }
            fun setCountry(country: String?): Builder = apply { this.country = country }
            /**
             * Whatever happens here, build() runs the constructor check, so a negative value still
             * fails when build() is called.
             */
            fun setRuntimeSec(runtimeSec: Int?): Builder = apply { this.storeRuntimeSec(runtimeSec) }
            fun setAgeRating(ageRating: String?): Builder = apply { this.ageRating = ageRating }
            fun setOriginalLanguage(originalLanguage: String?): Builder = apply { this.originalLanguage = originalLanguage }
            fun setAudioLanguage(audioLanguage: String?): Builder = apply { this.audioLanguage = audioLanguage }
            fun setAreSubtitlesEnabled(areSubtitlesEnabled: Boolean?): Builder = apply { this.areSubtitlesEnabled = areSubtitlesEnabled }
            fun setSubtitlesLanguage(subtitlesLanguage: String?): Builder = apply { this.subtitlesLanguage = subtitlesLanguage }
            fun setSeasonNumber(seasonNumber: Int?): Builder = apply { this.seasonNumber = seasonNumber }
            fun setEpisodeNumber(episodeNumber: Int?): Builder = apply { this.episodeNumber = episodeNumber }
            fun setConsecutiveEpisodes(consecutiveEpisodes: Int?): Builder = apply { this.consecutiveEpisodes = consecutiveEpisodes }

            fun setIabCategories(iabCategories: List<String>?): Builder = apply { this.iabCategories = iabCategories }

            /**
             * Arguments are positional and must keep the constructor's order. Swapping two fields
             * of the same type would still compile.
             */
            fun build() = VideoProperties(
                    title,
                    genre,
                    contentType,
                    country,
                    runtimeSec,
                    ageRating,
                    originalLanguage,
                    audioLanguage,
                    areSubtitlesEnabled,
                    subtitlesLanguage,
                    seasonNumber,
                    episodeNumber,
                    consecutiveEpisodes,
                    iabCategories
            )

            // Validates the new value before storing it
            private fun storeRuntimeSec(value: Int?) {
                require((value ?: 0) >= 0) {
                    "runtimeSec should not be negative"
                }

                this.runtimeSec = value
            }
        }

        // Compares every property, including runtimeSec. Lists are equal only when they hold the
        // same elements in the same order.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Needs an exact class match. A null argument makes the left side differ from any
            // class, so the result is false.
            if (javaClass != other?.javaClass) return false

            other as VideoProperties

            if (title != other.title) return false
            if (genre != other.genre) return false
            if (contentType != other.contentType) return false
            if (country != other.country) return false
            if (runtimeSec != other.runtimeSec) return false
            if (ageRating != other.ageRating) return false
            if (originalLanguage != other.originalLanguage) return false
            if (audioLanguage != other.audioLanguage) return false
            if (areSubtitlesEnabled != other.areSubtitlesEnabled) return false
            if (subtitlesLanguage != other.subtitlesLanguage) return false
            if (seasonNumber != other.seasonNumber) return false
            if (episodeNumber != other.episodeNumber) return false
            if (consecutiveEpisodes != other.consecutiveEpisodes) return false
            if (iabCategories != other.iabCategories) return false

            return true
        }

        // Must stay in step with equals: the same fourteen fields, in the same order. Int fields
        // add their raw value and null adds 0, so a null runtimeSec and 0 hash alike, though
        // equals tells them apart. If every field before it is null and runtimeSec is 5, the
        // result after that step is 5.
        override fun hashCode(): Int {
            var result = title?.hashCode() ?: 0
            result = 31 * result + (genre?.hashCode() ?: 0)
            result = 31 * result + (contentType?.hashCode() ?: 0)
            result = 31 * result + (country?.hashCode() ?: 0)
            result = 31 * result + (runtimeSec ?: 0)
            result = 31 * result + (ageRating?.hashCode() ?: 0)
            result = 31 * result + (originalLanguage?.hashCode() ?: 0)
            result = 31 * result + (audioLanguage?.hashCode() ?: 0)
            result = 31 * result + (areSubtitlesEnabled?.hashCode() ?: 0)
            result = 31 * result + (subtitlesLanguage?.hashCode() ?: 0)
            result = 31 * result + (seasonNumber ?: 0)
            result = 31 * result + (episodeNumber ?: 0)
            result = 31 * result + (consecutiveEpisodes ?: 0)
            result = 31 * result + (iabCategories?.hashCode() ?: 0)
            return result
        }

        // The text spans several lines. trimMargin cuts each line up to its leading '|' and drops
        // the blank last line. The runtime value is printed under the label "runtime".
        override fun toString(): String {
            return """VideoProperties(
                |title=$title,
                |genre=$genre,
                |contentType=$contentType,
                |country=$country,
                |runtime=$runtimeSec,
                |ageRating=$ageRating,
                |originalLanguage=$originalLanguage,
                |audioLanguage=$audioLanguage,
                |areSubtitlesEnabled=$areSubtitlesEnabled,
                |subtitlesLanguage=$subtitlesLanguage,
                |seasonNumber=$seasonNumber,
                |episodeNumber=$episodeNumber,
                |consecutiveEpisodes=$consecutiveEpisodes,
                |iabCategories=$iabCategories)
            """.trimMargin()
        }
    }

    /**
     * Properties specific to the current media page.
     *
     * @property title is the title of the page
     * @property url is the url
     * @property referrer is the referrer
     */
    class PageProperties @JvmOverloads constructor(
        val title: String? = null,
        val url: Uri? = null,
        val referrer: Uri? = null
    ) : WelredorParams {
        /**
         * Every field starts null, and build() needs none of them set.
         */
        class Builder {
            private var title: String? = null
            private var url: Uri? = null
            private var referrer: Uri? = null

            fun setTitle(title: String?): Builder = apply { this.title = title }
            fun setUrl(url: Uri?): Builder = apply { this.url = url }
            fun setReferrer(referrer: Uri?): Builder = apply { this.referrer = referrer }

            fun build() = PageProperties(
                title,
                url,
                referrer
            )
        }

        /**
         * Same exact-class rule as VideoProperties.equals. Two instances with every field null are
         * equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as PageProperties

            if (title != other.title) return false
            if (url != other.url) return false
            if (referrer != other.referrer) return false

            return true
        }

        /**
         * Uses the same three fields, in the same order, as equals. Any null field adds 0.
         */
        override fun hashCode(): Int {
            var result = title?.hashCode() ?: 0
            result = 31 * result + (url?.hashCode() ?: 0)
            result = 31 * result + (referrer?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "PageProperties(title=$title, url=$url, referrer=$referrer)"
        }
    }

    /**
     * Passed to setDuration when the media length is not yet known.
     */
    companion object {
        /**
         * Use when duration is unknown or not yet reported.
         */
        const val UNKNOWN_DURATION = 0L
    }
}
