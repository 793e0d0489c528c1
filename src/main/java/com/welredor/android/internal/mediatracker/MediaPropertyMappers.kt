/*
 * Builds nested event properties from video and ad property objects, using the private constants
 * below as field names. Each mapper puts the object's fields into an inner set and wraps it under
 * one outer key, "video" or "ad". Video subtitles nest one level deeper, as their own set.
 */
package com.welredor.android.internal.mediatracker

import com.welredor.android.AdTracker
import com.welredor.android.EventProperties
import com.welredor.android.MediaTracker

/**
 * Used by both mappers; the outer video or ad key is what keeps the two titles apart.
 */
private const val TITLE = "title"
private const val GENRE = "genre"
private const val CONTENT_TYPE = "content_type"
private const val AGE_RATING = "age_rating"
private const val RUNTIME = "runtime"
private const val COUNTRY = "country"
private const val ORIGINAL_LANGUAGE = "original_language"
private const val AUDIO_LANGUAGE = "audio_language"
private const val SUBTITLES = "subtitles"
/**
 * Both subtitle keys apply only inside the nested subtitles set.
 */
private const val SUBTITLES_ENABLED = "enabled"
private const val SUBTITLES_LANGUAGE = "language"
private const val SEASON_NUMBER = "season_number"
private const val EPISODE_NUMBER = "episode_number"
private const val CONSECUTIVE_EPISODES = "consecutive_episodes"
private const val IAB_CATEGORIES = "iab_categories"
private const val VIDEO = "video"

/**
 * Ad-only keys, placed inside the set wrapped under the ad key.
 */
private const val DURATION = "duration"
private const val MUTED = "muted"
private const val CAMPAIGN_ID = "campaign_id"
private const val CREATIVE_ID = "creative_id"

private const val AD = "ad"

internal fun MediaTracker.VideoProperties.toEventProperties() =
    EventProperties.from(
        VIDEO to EventProperties.from(
            TITLE to title,
            GENRE to genre,
            CONTENT_TYPE to contentType,
            AGE_RATING to ageRating,
            RUNTIME to runtimeSec,
            COUNTRY to country,
            ORIGINAL_LANGUAGE to originalLanguage,
            AUDIO_LANGUAGE to audioLanguage,
            SUBTITLES to EventProperties.from(
                SUBTITLES_ENABLED to areSubtitlesEnabled,
                SUBTITLES_LANGUAGE to subtitlesLanguage
            ),
            SEASON_NUMBER to seasonNumber,
            EPISODE_NUMBER to episodeNumber,
            CONSECUTIVE_EPISODES to consecutiveEpisodes,
            IAB_CATEGORIES to iabCategories
        )
    )


/**
 * Result has a single top-level entry, the ad key, holding the five ad fields.
 */
internal fun AdTracker.AdProperties.toEventProperties() =
    EventProperties.from(
        AD to EventProperties.from(
            TITLE to title,
            DURATION to durationInSeconds,
            MUTED to isMuted,
            CAMPAIGN_ID to campaignId,
            CREATIVE_ID to creativeId
        )
    )
