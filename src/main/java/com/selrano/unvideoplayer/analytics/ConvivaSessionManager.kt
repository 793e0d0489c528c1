/*
 * Keeps one Conviva analytics session for the video player, plus an optional ad session inside it,
 * as shared state in a singleton. Content playback uses a lazily built PlayerStateManager under
 * mSessionKey. An ad break runs in this order: adBreakStart calls reportAdStart to detach the
 * content player and send Conviva.PodStart; adStart then creates an ad session with its own state
 * manager; adEnd tears that session down; adBreakEnd sends Conviva.PodEnd and reattaches the
 * content player. adError can run this whole sequence by itself when no ad session exists.
 */
package com.selrano.unvideoplayer.analytics

import android.content.Context
import android.util.Log

import com.conviva.api.Client
import com.conviva.api.ClientSettings
import com.conviva.api.ContentMetadata
import com.conviva.api.SystemFactory
import com.conviva.api.SystemSettings
import com.conviva.api.player.PlayerStateManager
import com.conviva.api.system.SystemInterface
import com.google.ads.interactivemedia.v3.api.Ad
import com.selrano.unvideoplayer.interfaces.PlaybackItem

/**
 * This class is used to interact with Conviva analytics sdk.
 */
object ConvivaSessionManager {
    private val TEST_GATEWAY_URL = "https://conviva-test.example/"
    private var initialized = false
    private var mSystemSettings: SystemSettings? = null
    private var mClientSettings: ClientSettings? = null
    private var PLAYER = "ExoPlayer"
    private var mClient: Client? = null
    private var mPlayerStateManager: PlayerStateManager? = null
    private var mAndroidSystemFactory: SystemFactory? = null
    private var mAndroidSystemInterface: SystemInterface? = null
    private var mAdStateManager: PlayerStateManager? = null
    /**
     * A value of -1 means no ad session. createAdSession sets the key in createEmptyAd and
     * adStart, and adEnd resets it to -1 after cleanup.
     */
    private var mAdSessionKey = -1
    private var mConvivaMetaData: ContentMetadata? = null
    private var mCurrentAd: Ad? = null
    private var PLAYER_NAME = "ExoPlayer"
    private var EXOPLAYER_VERSION = "2.8.4"
    /**
     * This is 120000 ms. A playhead past it is labelled mid-roll, otherwise pre-roll: 90000 gives
     * Pre-roll and 150000 gives Mid-roll.
     */
    private var PLAYHEAD_THRESHOLD: Long = 2 * 60 * 1000
    /**
     * While true, adBreakStart and adBreakEnd report nothing. Callers set it.
     */
    var wasPaused = false
    /**
     * This is compared with PLAYHEAD_THRESHOLD to label ad and pod positions, so it must use the
     * same units.
     */
    var mCurrentPlayheadPosition: Long = 0

    /**
     * A value of -1 means no content session. Every ad-reporting method checks it before calling
     * the client.
     */
    var mSessionKey: Int = -1

    /**
     * Gets the Player StateManager to be used with Conviva
     */
    fun getPlayerStateManager(): PlayerStateManager {
        // The manager is created on first use and then reused, so seek and reportAdEnd act on the
        // same instance.
        if (mPlayerStateManager == null)
            mPlayerStateManager = PlayerStateManager(mAndroidSystemFactory)

        return mPlayerStateManager as PlayerStateManager
    }

    fun initClient(context: Context, mConvivaCustomerKey: String, prod: Boolean): Client? {
        try {
            Log.v("Conviva", "initalized")
        } catch (e: Exception) {
            Log.e(PLAYER, "Failed to initialize client")
            e.printStackTrace()
        }

        return mClient
    }


    fun createConvivaSession(
        mediaUrl: String,
        mPlayItem: PlaybackItem?,
        mAppVersionNumber: String,
        mAppName: String,
        mMVPDProviderName: String,
        mSyndicator: String
    ) {
    }

    fun setVideoProgress(time: Long) {
    }

    fun reportAdStart() {
        if (mSessionKey != -1) {
            mClient?.adStart(
                mSessionKey,
                Client.AdStream.SEPARATE,
                Client.AdPlayer.SEPARATE,
                if (mCurrentPlayheadPosition > PLAYHEAD_THRESHOLD) Client.AdPosition.MIDROLL else Client.AdPosition.PREROLL
            )
            // The content player stays detached during the ad until reportAdEnd attaches it again.
            mClient?.detachPlayer(mSessionKey)


        }
    }

    fun reportAdEnd() {
        if (mSessionKey != -1) {
            // The content player is reattached before adEnd closes the ad on the content session.
            mClient?.attachPlayer(mSessionKey, getPlayerStateManager())
            mClient?.adEnd(mSessionKey)
        }
    }

    /**
     * Creates an ad session that has no ad-specific tags, built from the content metadata. adError
     * uses it so that an error has an ad session to be reported against.
     */
    fun createEmptyAd() {
        if (!initialized || mClient == null) {
            Log.e(PLAYER, "Unable to start Ad since client not initialized")
            return
        }
        if (mSessionKey == -1) {
            Log.e(PLAYER, "adStart() requires a session")
            return
        }
        // The ad gets its own state manager from the client, separate from the content one. adEnd
        // releases it.
        mAdStateManager = mClient?.playerStateManager

        mAdStateManager?.setPlayerType(PLAYER_NAME)
        mAdStateManager?.setPlayerVersion(EXOPLAYER_VERSION)

        val metadata = ContentMetadata(mConvivaMetaData)

        mAdSessionKey = mClient!!.createAdSession(mSessionKey, metadata)
        mClient?.attachPlayer(mAdSessionKey, mAdStateManager)

    }

    /**
     * Builds metadata from the IMA Ad, creates an ad session and attaches a state manager already
     * set to PLAYING. A null currentAd throws at the !! below; the catch logs it and no ad session
     * is created.
     */
    fun adStart(currentAd: Ad?) {
        if (!initialized || mClient == null) {
            Log.e(PLAYER, "Unable to start Ad since client not initialized")
            return
        }
        if (mSessionKey == -1) {
            Log.e(PLAYER, "adStart() requires a session")
            return
        }
        try {
            mCurrentAd = currentAd

            val metadata = ContentMetadata(mConvivaMetaData)
            metadata.assetName = currentAd?.title

            // Converting to Int truncates toward zero, so 15.9 becomes 15.
            metadata.duration = currentAd!!.duration.toInt()

            val custom = metadata.custom
            custom.put("c3.ad.technology", "Client Side")
            custom.put("c3.ad.id", currentAd!!.adId)
            custom.put("c3.ad.system", currentAd.adSystem)
            custom.put("c3.ad.advertiser", currentAd!!.advertiserName)
            custom.put("c3.ad.creativeId", currentAd!!.creativeAdId)
            custom.put("c3.ad.description", currentAd!!.description)
            // The ad's position within its pod, stored as text.
            custom.put("c3.ad.sequence", currentAd!!.adPodInfo.adPosition.toString())
            custom.put("c3.ad.position", "NA")
            custom.put("c3.ad.adManagerName", "Google IMA SDK")
            custom.put("c3.ad.adManagerVersion", "3.8.7")
            custom.put("c3.ad.isSlate", "false")
            // Map put replaces the "NA" stored earlier under the same key, so the final value is
            // Mid-roll or Pre-roll.
            custom.put("c3.ad.position", if (mCurrentPlayheadPosition > PLAYHEAD_THRESHOLD) "Mid-roll" else "Pre-roll")
            custom.put("c3.ad.mediaFileApiFramework", "NA")
            custom.put("c3.ad.adStitcher", "NA")

            mAdStateManager = mClient?.playerStateManager as PlayerStateManager?
            mAdStateManager?.setPlayerType(PLAYER_NAME)
            mAdStateManager?.setPlayerVersion(EXOPLAYER_VERSION)
            // The state is set before attaching, so the ad session starts out as playing.
            mAdStateManager?.setPlayerState(PlayerStateManager.PlayerState.PLAYING)
            mAdSessionKey = mClient!!.createAdSession(mSessionKey, metadata)

            mClient?.attachPlayer(mAdSessionKey, mAdStateManager)

        } catch (e: Exception) {
            Log.e(PLAYER, "Failed to start Ad")
            e.printStackTrace()
        }
    }

    /**
     * Stops and releases the ad state manager, then cleans up the ad session and resets its key to
     * -1. Resetting the key lets a later adError create a fresh session.
     */
    fun adEnd() {
        if (!initialized || mClient == null) {
            Log.e(PLAYER, "Unable to stop Ad since client not initialized")
            return
        }
        if (mSessionKey == -1 || mAdSessionKey == -1) {
            Log.e(PLAYER, "adEnd() requires a session")
            return
        }
        try {
            if (mAdStateManager != null)
            {
                mAdStateManager?.setPlayerState(PlayerStateManager.PlayerState.STOPPED)

                mClient?.releasePlayerStateManager(mAdStateManager)
            }
            // A key of -2 is neither cleaned up nor reset.
            if (mAdSessionKey != -2) {
                mClient?.cleanupSession(mAdSessionKey)
                mAdSessionKey = -1
            }

        } catch (e: Exception) {
            Log.e(PLAYER, "Failed to end Ad")
            e.printStackTrace()
        }
    }

    /**
     * Only the ad state manager changes; when there is none, this does nothing.
     */
    fun adPaused() {
        if (mAdStateManager != null) {
            mAdStateManager?.setPlayerState(PlayerStateManager.PlayerState.PAUSED)
        }
    }

    fun adResumed() {
        if (mAdStateManager != null) {
            mAdStateManager?.setPlayerState(PlayerStateManager.PlayerState.PLAYING)
        }
    }

    /**
     * When no ad session exists, this opens one by detaching content and creating an empty ad. It
     * then reports a fatal error on that ad session, reattaches content and ends the ad, so
     * content reporting continues afterwards.
     */
    fun adError(errorMsg: String) {
        Log.v("Ad Error","conviva session manager")

        val metadata = ContentMetadata()
        metadata.assetName = "Ad Request Failed"

        if (mAdSessionKey == -1) {
            reportAdStart()
            createEmptyAd()
        }
        mClient?.reportError(mAdSessionKey, errorMsg, Client.ErrorSeverity.FATAL)
        reportAdEnd()
        adEnd()
    }


    /**
     * Passes the new position to the content state manager as a seek start. Exceptions are printed
     * and do not propagate.
     */
    fun seek(newpos: Int) {
        try {
            getPlayerStateManager()?.setPlayerSeekStart(newpos)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun deinitClient() {
    }


    fun releasePlayerStateManager() {
    }

    /**
     * The ad is stored even when nothing is reported, so adBreakEnd can use it. The pod index is
     * sent one-based, so podIndex 0 is sent as 1.
     */
    fun adBreakStart(currentAd: Ad?) {
        mCurrentAd = currentAd
        if (mSessionKey != -1 && currentAd != null && !wasPaused) {
            reportAdStart()
            val adPodInfo = currentAd.adPodInfo
            val events = HashMap<String, Any>()
            events["podDuration"] = adPodInfo!!.maxDuration
            events["podPosition"] =
                if (mCurrentPlayheadPosition > PLAYHEAD_THRESHOLD) "Mid-roll" else "Pre-roll"
            events["podIndex"] = adPodInfo.podIndex + 1

            mClient?.sendCustomEvent(mSessionKey, "Conviva.PodStart", events)
        }
    }

    fun adBreakEnd() {
        if (mSessionKey != -1 && mCurrentAd != null && !wasPaused) {
            // The pod info comes from the ad stored by adBreakStart, not from a parameter.
            val adPodInfo = if (mCurrentAd != null) mCurrentAd!!.adPodInfo else null
            val events = HashMap<String, Any>()
            events["podPosition"] =
                if (mCurrentPlayheadPosition > PLAYHEAD_THRESHOLD) "Mid-roll" else "Pre-roll"
            events["podIndex"] = adPodInfo!!.podIndex + 1

            // PodEnd is sent while the content player is still detached; reportAdEnd then
            // reattaches it and ends the ad.
            mClient?.sendCustomEvent(mSessionKey, "Conviva.PodEnd", events)

            reportAdEnd()
        }
    }

}
