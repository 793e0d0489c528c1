/*
 * Plays Google IMA ads around video playback in one of two modes chosen by isDaiVod. In
 * client-side mode the constructor builds an ExoPlayer wrapper, a custom VideoAdPlayer and an
 * AdsLoader, and adRequest sends a VAST tag request whose ads play in a separate PlayerView while
 * the content view is hidden. In DAI VOD mode a player is handed in through setPlayerInstance, and
 * adRequestForDAI then builds a VideoStreamPlayer, a stream display container and a stream loader
 * and sends a VOD StreamRequest. IMA events reach onAdEvent and onAdError, which record ad
 * metadata, count prerolls and midrolls, swap the ad and content views and report to the
 * AdListener. Player events come back through PlayEventListener and are passed to IMA through
 * mAdCallbacks only while mIsAdDisplayed is true, and tearDown releases the loader and player.
 */
package com.selrano.unvideoplayer.ad

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdErrorEvent.AdErrorListener
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventListener
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsLoader.AdsLoadedListener
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer
import com.google.ads.interactivemedia.v3.api.StreamManager
import com.google.ads.interactivemedia.v3.api.StreamRequest
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.selrano.unvideoplayer.R
import com.selrano.unvideoplayer.activities.VideoPlayerView
import com.selrano.unvideoplayer.analytics.VideoAnalyticsManager
import com.selrano.unvideoplayer.player.ExoPlayer
import com.selrano.unvideoplayer.player.ExoPlayer.PlayEventListener
import com.selrano.unvideoplayer.player.ExoPlayer.VideoState
import com.selrano.unvideoplayer.utils.VideoUtilities
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * The location read in initAdsManager is only reached after a runtime check for coarse location
 * permission. mAdsPlayer is the view ads render into, mSurface holds the content view looked up by
 * R.id.exo_player_view, and isSoundOn false mutes the player as soon as it is bound.
 */
@SuppressLint("MissingPermission")
class GoogleAdXManager(
    private var mActivity: Activity?,
    private var mSurface: ViewGroup?,
    private val mVideoAnalyticsManager: VideoAnalyticsManager? = null,
    private var mListener: AdListener?,
    private var isSoundOn: Boolean = true,
    private var mAdsPlayer: PlayerView? = null,
    private var isDaiVod: Boolean = false
) : AdErrorListener, AdEventListener, PlayEventListener, AdsLoadedListener {

    companion object {
        private const val AD_MANAGER_TAG_NAME = "AdXManagerEvent"
        /**
         * Compared with the errorCode carried in LOG events; a match ends the current ad slot and
         * hides the ad view.
         */
        private const val VAST_EMPTY_RESPONSE: Int = 1009
        val TAG_NAME: String = GoogleAdXManager::class.java.simpleName
    }

    /**
     * Ad view, copied from mAdsPlayer by initPlayer or setupPlayer.
     */
    private var playerUI: PlayerView? = null
    /**
     * Content view, assigned only in initPlayer, so it stays null on the DAI path and the null
     * checks on it skip content-view changes there.
     */
    private var videoPlayerUI: PlayerView? = null
    var videoPlayerView: VideoPlayerView? = null
    private var mContentProgressProvider: ContentProgressProvider? = null
    /**
     * Replaced with a fresh list by each initAdsManager call, filled by the stream player's
     * addCallback and walked by its pause and resume.
     */
    private var playerCallbacks: ArrayList<VideoStreamPlayer.VideoStreamPlayerCallback>? = null
    /**
     * In client mode this player plays only ad media; after setPlayerInstance it is the one player
     * for the stitched DAI stream.
     */
    internal var mPlayer: ExoPlayer? = null
    var adStreamDisplayContainer: StreamDisplayContainer? = null
    var mAdsManager: AdsManager? = null
    var mAdsLoader: AdsLoader? = null
    var mStreamAdsLoader: AdsLoader? = null
    var mVideoAdPlayer: VideoAdPlayer? = null
    var isMidrollAd = false
    /**
     * Set when the stream player loads a URL and cleared when the player reports completion while
     * an ad is displayed.
     */
    var isAdComming = false
    private var mStreamPlayer: VideoStreamPlayer? = null
    private var streamManager: StreamManager? = null
    /**
     * Number of ads in the first ad's pod; compared with mPreRollCount to decide when prerolls are
     * done and the ad view can go away.
     */
    internal var totalPreroll = 0
    private var totalPrerollDuration = 0
    /**
     * Incremented once for each ad that getAdInfo classifies as a preroll, so the first preroll
     * makes it 1.
     */
    internal var mPreRollCount = 0
    /**
     * True from the STARTED event until all ads complete, an ad error arrives, or the player
     * reports completion. While false, player events are not forwarded to IMA and both progress
     * providers report not ready.
     */
    var mIsAdDisplayed = false
    internal var isPlayerPaused = false
    private var mIsAdRequested = false

    private var adPodInfo: AdPodInfo? = null
    internal var adMediaInfo: AdMediaInfo? = null
    /**
     * Content position in ms pushed in by setVideoProgress; used for content progress and to tell
     * prerolls from midrolls.
     */
    private var mCurrentPlayheadPosition : Long = 0
    /**
     * Added to on every break-end event and used only in the midroll label in adString.
     */
    private var mMidRollCount = 0

    /**
     * Metadata of the latest ad, refreshed by getAdInfo; createHashMapAddInformation copies only
     * the non-blank ones.
     */
    private var adTitle: String? = ""
    private var adID: String? = ""
    private var adType: String? = "PRE"
    private var adDuration: String? = ""
    private var adString: String? = ""
    /**
     * Position a forward seek aimed at when checkSeekProcess jumped back to an unplayed cue point;
     * onAdBreakEnded seeks there and resets it to 0.
     */
    private var snapBackTime: Long = 0

    /**
     * Assigned only in initAdsManager when the activity is not destroyed.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Filled asynchronously by the success listener and may remain null.
     */
    private var lastLocation: Location? = null

    /**
     * setActivityState acts only on PAUSE and RESUME.
     */
    enum class ActivityState {
        PAUSE,
        RESUME,
        START,
        STOP,
        RESTART
    }
    /**
     * Shared with the VideoAdPlayer so PlayEventListener callbacks can forward player events to
     * whatever callbacks IMA registered.
     */
    internal val mAdCallbacks = ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(1)

    /**
     * State of the VideoAdPlayer built in createVideoAdPlayer; it keeps its own copy in a local
     * variable.
     */
    enum class PlayerState {
        IDLE, LOADED, PLAYING, PAUSED
    }

    /**
     * Client mode wires everything now; DAI mode waits for setPlayerInstance and adRequestForDAI.
     */
    init {
        if(!isDaiVod){
            initializeLoader()
        }
    }

    fun isAdRequested(): Boolean {
        return mIsAdRequested
    }

    /**
     * Returns the listener itself when it is a VideoPlayerView, otherwise null.
     */
    private fun getPlayerView(): VideoPlayerView? {
        return if (mListener is VideoPlayerView) mListener as VideoPlayerView else null
    }

    /**
     * Registers this object for loader errors and an anonymous listener that keeps the AdsManager,
     * then starts a last-location lookup. On the DAI path requestAndPlayAds also registers this
     * class as a loaded listener on the same loader, so one load event reaches both.
     */
    private fun initAdsManager(loader: AdsLoader, enablePreloading: Boolean) {
        playerCallbacks = ArrayList<VideoStreamPlayer.VideoStreamPlayerCallback>()
        loader.addAdErrorListener(this)
        loader.addAdsLoadedListener(object : AdsLoadedListener {
            override fun onAdsManagerLoaded(event: AdsManagerLoadedEvent) {
                mAdsManager = event.adsManager
                // The rendering settings live on the shared singleton, so the preloading flag must
                // be set to this loader's mode (true for client ads, false for DAI) before init
                // reads it.
                GoogleAdXSingleton.adsRenderingSettings.enablePreloading = enablePreloading
                mAdsManager?.let {
                    it.addAdErrorListener(this@GoogleAdXManager)
                    it.addAdEventListener(this@GoogleAdXManager)
                    it.init(GoogleAdXSingleton.adsRenderingSettings)
                }
            }
        })

        // The location lookup runs only for a live activity with coarse location permission
        // granted.
        mActivity?.let {
           if(!it.isDestroyed){
               fusedLocationClient = LocationServices.getFusedLocationProviderClient(it)
               if (ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                   fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                       // Get last lastLocation. In some rare situations, this can be null.
                       lastLocation = location
                   }
               }
           }
        }
    }

    /**
     * Creates the player with this object as its event listener. If mAdsPlayer is null, playerUI!!
     * throws and the catch logs it, leaving mPlayer created but the content view not looked up and
     * no mute applied.
     */
    private fun initPlayer() {
        try{
            mPlayer = ExoPlayer(mActivity, this)
            playerUI = mAdsPlayer

            mPlayer?.setView(playerUI!!)
            videoPlayerUI = mSurface?.findViewById(R.id.exo_player_view)
            if (!isSoundOn) {
                mPlayer?.volume = 0F
            }
        }catch (e: Exception){
            Log.e(TAG_NAME, "initPlayer ${e.message}", e)
        }

    }

    /**
     * Makes the content view visible and hides the ad view. When playerUI is null the first branch
     * shows the content view and playerUI!! then throws into the catch, so only that first change
     * happens.
     */
    fun hideAdsPlayer() {
        try{
            if (playerUI == null) {
                (mSurface?.findViewById<View?>(R.id.exo_player_view))?.visibility = View.VISIBLE
            }
            playerUI!!.visibility = View.GONE
            videoPlayerUI!!.visibility = View.VISIBLE
        }catch (e: Exception){
            Log.e(TAG_NAME, "hideAdsPlayer ${e.message}", e)
        }

    }

    /**
     * On the DAI path the content view is left alone because ads and content share one player.
     */
    fun showAdsPlayer() {
        try{
            if (playerUI != null) {
                playerUI!!.visibility = View.VISIBLE
            }
            if (!isDaiVod) {
                if (videoPlayerUI != null) {
                    videoPlayerUI!!.visibility = View.GONE
                }
            }
        }catch (e: Exception){
            Log.e(TAG_NAME, "showAdsPlayer ${e.message}", e)
        }

    }

    /**
     * isPlayerPaused follows only calls made through these two methods, not pauses driven by IMA
     * through the VideoAdPlayer.
     */
    fun pauseAdsPlayer() {
        mPlayer?.pause()
        isPlayerPaused = true
    }

    fun resumeAdsPlayer() {
        mPlayer?.play()
        isPlayerPaused = false
    }

    fun muteAdsPlayer() {
        mPlayer?.volume = 0F
    }

    fun unmuteAdsPlayer() {
        mPlayer?.volume = 1F
    }

    /**
     * Switches to DAI mode; a null player is ignored and leaves the mode unchanged. Call it before
     * adRequestForDAI so setupPlayer has a player to bind.
     */
    fun setPlayerInstance(player: ExoPlayer?) {
        if (player !=null) {
            mPlayer = player
            isDaiVod = true
        }
    }


    /**
     * Binds the existing player to the ad view; unlike initPlayer it creates no player and does
     * not look up the content view.
     */
    private fun setupPlayer(){
        try{
            playerUI = mAdsPlayer
            mPlayer?.setView(playerUI!!)
            if (!isSoundOn) {
                mPlayer?.volume = 0F
            }
        }catch (e: Exception){
            Log.e(TAG_NAME, "setupPlayer ${e.message}", e)
        }

    }
    /**
     * Steps run in dependency order: bind player, create the stream player, tie it and the ad view
     * into a stream container, create a loader from the DAI settings, register listeners with
     * preloading off, then request. Any mcpOrigin other than "US" adds "_MX", so mcpId "123" with
     * origin "CA" is sent as "123_MX".
     */
    private fun requestAdDAI(adTag: String, dfpId: String, mcpId: String, iuValue: String, permaLink: String, playType: String, daiKey: String, mcpOrigin: String) {
        try {
            getPlayerView()
            setupPlayer()
            mStreamPlayer = createVideoStreamPlayer()
            adStreamDisplayContainer = ImaSdkFactory.createStreamDisplayContainer(mAdsPlayer, mStreamPlayer)
            mStreamAdsLoader = GoogleAdXSingleton.mSdkFactory?.createAdsLoader(mActivity, GoogleAdXSingleton.daiSdkSettings, adStreamDisplayContainer)
            initAdsManager(mStreamAdsLoader!!, false)
            requestAndPlayAds(adTag, dfpId, if(mcpOrigin != "US") "${mcpId}_MX" else mcpId, iuValue, permaLink, playType, daiKey)
        } catch (e: Exception) {
            Log.e(TAG_NAME, "Failed to load Ad ${e.message}", e)
        }
    }

    /**
     * Builds an AdsRequest for the VAST tag with continuous playback and no autoplay. The attached
     * progress provider reports mCurrentPlayheadPosition against the videoDuration captured at
     * call time, so adRequest(tag) with the default 0 duration always reports not ready.
     */
    private fun requestGoogleAd(adTag: String?, videoDuration: Long, currentPosition: Long) {
        try{
            // Create an AdsRequest object to request ads from Google
            val request: AdsRequest = GoogleAdXSingleton.mSdkFactory.createAdsRequest()
            request.adTagUrl = adTag
            request.isContinuousPlayback = true
            request.setAdWillAutoPlay(false)
            request.contentProgressProvider = ContentProgressProvider {
                return@ContentProgressProvider if (mIsAdDisplayed || videoDuration <= 0) {
                    VideoProgressUpdate.VIDEO_TIME_NOT_READY
                } else {
                    VideoProgressUpdate(mCurrentPlayheadPosition, videoDuration)
                }
            }

            // Content progress of the ads player
            mContentProgressProvider = ContentProgressProvider {
                return@ContentProgressProvider if (mIsAdDisplayed || mPlayer!!.duration <= 0) {
                    VideoProgressUpdate.VIDEO_TIME_NOT_READY
                } else {
                    VideoProgressUpdate(
                        mPlayer!!.currentPosition,
                        mPlayer!!.duration
                    )
                }
            }

            // Nothing is sent when mAdsLoader is null, as on the DAI path; the result arrives
            // later through the anonymous loaded listener from initAdsManager.
            mAdsLoader?.requestAds(request)
        }catch (e: Exception){
            Log.e(TAG_NAME, "Failed to load Ad ${e.message}", e)
        }
    }

    /**
     * Removing before adding keeps a repeated call from registering this object twice on the
     * loader. Nothing happens when the stream loader has not been created.
     */
    fun requestAndPlayAds(adTag: String, dfpId: String, mcpId: String, iuValue: String, permaLink: String, playType: String, daiKey: String) {
        mStreamAdsLoader?.apply {
            removeAdErrorListener(this@GoogleAdXManager)
            removeAdsLoadedListener(this@GoogleAdXManager)
            addAdErrorListener(this@GoogleAdXManager)
            addAdsLoadedListener(this@GoogleAdXManager)
            requestStream(buildStreamRequest(adTag, dfpId, mcpId, iuValue, permaLink, playType, daiKey))
        }
    }

    /**
     * dfpId, mcpId and daiKey fill the VOD request's three identifiers in that order.
     */
    private fun buildStreamRequest(adTag: String?, dfpId: String?, mcpId: String?, iuValue: String?, permaLink: String?, playType: String?, daiKey: String): StreamRequest {
        val request: StreamRequest = GoogleAdXSingleton.mSdkFactory.createVodStreamRequest(dfpId, mcpId, daiKey)
        request.adTagParameters =  VideoUtilities.getParamsFromURL(adTag, iuValue, permaLink, playType)
        return request
    }

    /**
     * Reports a click to the ads manager; nothing happens when none is loaded.
     */
    fun adClick() {
        mAdsManager?.run { clicked() }
    }

    fun adRequested(adResquested : Boolean){
        mIsAdRequested = adResquested
    }

    /**
     * requestAdDAI catches its own exceptions, so this outer catch only prints what escapes it.
     */
    fun adRequestForDAI(
        tag: String, dfpId: String, mcpId: String, iuValue: String,
        permaLink: String, playType: String, daiKey: String, mcpOrigin: String) {
        try{
            requestAdDAI(tag, dfpId, mcpId, iuValue,permaLink, playType, daiKey, mcpOrigin)
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null durations become 0. The request flag is set even if the request failed, because
     * requestGoogleAd catches its own errors.
     */
    fun adRequest(tag: String, videoDuration: Long? = 0L, currentPosition: Long? = 0L) {
        requestGoogleAd(tag, videoDuration?:0L, currentPosition?:0L)
        mIsAdRequested = true
    }


    /**
     * Only COMPLETE acts, telling the loader content has ended so any remaining ads can be
     * scheduled.
     */
    fun setVideoState(videoState: VideoState) {
        when (videoState) {
            VideoState.COMPLETE -> mAdsLoader?.contentComplete()
            else -> {}
        }
    }

    /**
     * Routes each IMA event to manager control, metadata tracking, view switching and listener
     * calls.
     */
    override fun onAdEvent(adEvent: AdEvent) {
        when (adEvent.type) {
            AdEvent.AdEventType.AD_BREAK_READY -> { // Event fired when the SDK determines that an ad pod is queued
                mAdsManager?.start()
            }
            // trackAdStartedEvent runs getAdInfo, which increments mPreRollCount for a preroll, so
            // the first DAI preroll reaches this check with a count of 1 and signals playerReady.
            AdEvent.AdEventType.LOADED -> {
                mAdsManager?.start()
                trackAdStartedEvent(adEvent.ad)
                Log.i(TAG_NAME, "Ad Events: ${adEvent.ad}")
                if (mPreRollCount <= 1 && !isMidrollAd && isDaiVod) {
                    mListener?.playerReady()
                }
            }
            AdEvent.AdEventType.STARTED -> {
                // From here player events are forwarded to IMA and the progress providers stop
                // reporting not ready.
                mIsAdDisplayed = true
                mListener?.hideLoader()
                mListener?.onAdStarted(createHashMapAddInformation())
            }

            AdEvent.AdEventType.PAUSED -> {
                mListener?.onAdPaused()
            }

            // Player ms are converted to whole seconds and forwarded only between 1 s and the
            // truncated ad duration. With adDuration "15.0", 3200 ms gives 3 and is forwarded as
            // 3200, while 800 ms gives 0 and is dropped.
            AdEvent.AdEventType.AD_PROGRESS -> {
                if (mIsAdDisplayed) {
                    val currentPosition = mPlayer?.currentPosition ?: return
                    val progress = TimeUnit.MILLISECONDS.toSeconds(currentPosition)
                    val duration = adDuration?.toDouble()
                    if (duration != null && progress >= 1 && progress <= duration.toLong()) {
                        mListener?.onAdPlayheadChange(
                            currentPosition.toDouble().roundToInt(),
                            isMidrollAd,
                            createHashMapAddInformation()
                        )
                    }
                }
            }

            AdEvent.AdEventType.RESUMED -> {
                mListener?.onAdResumed()
            }

            // Guarded by mAdsManager, so a repeat of this event, or the DAI path where no
            // AdsManager was kept, does nothing. The manager is destroyed and the loader told
            // content is complete and released, after which a new request needs a new loader.
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                if (mAdsManager != null) {
                    mIsAdDisplayed = false
                    mAdsManager?.destroy()
                    mAdsManager = null
                    mAdsLoader?.contentComplete()
                    mAdsLoader?.release()
                    mListener?.onAllAdSlotsEnded(createHashMapAddInformation())
                    hideAdsPlayer()
                }
            }

            // adPodInfo is set only on the DAI branch of trackAdStartedEvent; when it is null both
            // sides are null and the ad view is not shown again. For ad 1 of 3 the values differ
            // and the ad view is shown for the next ad.
            AdEvent.AdEventType.COMPLETED ->{
                mListener?.adComplete(createHashMapAddInformation())
                if((adPodInfo?.adPosition != adPodInfo?.totalAds)){
                    showAdsPlayer()
                }
            }


            // In DAI mode the ads view is shown by the stream player's loadUrl instead.
            AdEvent.AdEventType.AD_BREAK_STARTED, AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                mListener?.onAdBreakStart()
                mListener?.hideLoader()
                if (!isDaiVod) {
                    showAdsPlayer()
                }
            }
            // Each delivery of either event type adds one to mMidRollCount.
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED, AdEvent.AdEventType.AD_BREAK_ENDED -> {
                mListener?.onAdBreakEnd()
                mListener?.adSlotEnded()
                mMidRollCount++

                if (mPreRollCount == totalPreroll) {
                    if (!isDaiVod) {
                        hideAdsPlayer()
                    }
                }
            }

            AdEvent.AdEventType.LOG -> {
                // errorCode arrives as a string in adData; a missing value becomes 0.
                val errorCode = (adEvent.adData["errorCode"] as String?)?.toInt() ?: 0
                val errorMessage = adEvent.adData["errorMessage"] as String?

                if (errorMessage != null) {
                    Log.i(AD_MANAGER_TAG_NAME, errorMessage)
                }
                if (errorCode == VAST_EMPTY_RESPONSE) {
                    mListener?.onAdError(adEvent.adData["errorMessage"] as String? ?: "", errorCode)
                    mListener?.adSlotEnded()
                    hideAdsPlayer()
                }
            }

            AdEvent.AdEventType.CLICKED -> {
                Log.d("Apm", "click_event")
                mListener?.trackWelredorAdClick()
            }
            AdEvent.AdEventType.ICON_TAPPED -> {
                Log.d("Apm", "icon_tapped")
            }
            AdEvent.AdEventType.TAPPED -> {
                Log.d("Apm", "tapped")
            }
            // Converts the ad duration from seconds to ms (15.4 s gives 15400) and seeks the
            // stream there as an absolute position; only the DAI path has a stream player.
            AdEvent.AdEventType.SKIPPED -> {
                Log.d("Apm", "skipped")
                val adDuration = (adEvent.ad.duration * 1000).roundToLong()
                mStreamPlayer?.seek(adDuration)
            }
            else -> {}
        }
    }

    /**
     * Clears the displayed flag and, in client mode, brings the content view back before
     * reporting.
     */
    override fun onAdError(adErrorEvent: AdErrorEvent) {
        Log.e(TAG_NAME, "Ad $AD_MANAGER_TAG_NAME Error: [${adErrorEvent.error.errorCodeNumber}] ${adErrorEvent.error.message}")
        Log.v(TAG_NAME, "$AD_MANAGER_TAG_NAME goggleadx")
        mIsAdDisplayed = false
        if (videoPlayerUI != null) {
            hideAdsPlayer()
        }

        // Error 900 reports a DAI error and switches off DAI mode, and skips the generic error
        // reporting below.
        if (adErrorEvent.error?.errorCodeNumber == 900) {
            mListener?.daiError()
            isDaiVod = false
            return
        }

        // The generic reports are sent only when the error carries a message.
        adErrorEvent.error?.message?.let {
            mListener?.onAdError(it, adErrorEvent.error.errorCodeNumber)
            mListener?.adSlotEnded()
            mListener?.onAllAdSlotsEnded(createHashMapAddInformation())
        }
    }

    /**
     * Feeds the content progress provider and the preroll or midroll decision in getAdInfo.
     */
    fun setVideoProgress(time: Long) {
      mCurrentPlayheadPosition = time
    }

    fun getPrerollCount() = totalPreroll.toString()

    /**
     * Current ad duration in whole seconds, truncated so 15.9 gives 15; null when no ads manager
     * is loaded.
     */
    fun getAdDuration(): Int? {
        return try {
            val currentAdOrNull = mAdsManager?.currentAd
            currentAdOrNull?.duration?.toInt()
        } catch (e: Exception) {
            Log.e(TAG_NAME, "getPrerollDuration ${e.message}", e)
            null
        }
    }

    fun getTotalPrerollDuration(): String? {
        return try {
            totalPrerollDuration.toString()
        } catch (e: Exception) {
            Log.e(TAG_NAME, "getPrerollDuration ${e.message}", e)
            null
        }
    }

    /**
     * With no AdsManager (the DAI path) the event's own ad supplies metadata and pod totals; with
     * one, its current ad supplies the metadata. So each LOADED event runs getAdInfo once.
     */
    private fun trackAdStartedEvent(ad: Ad? = null) {
        try{
            if (ad != null) {
                if (mAdsManager == null) {
                    getAdInfo(ad)
                    adPodInfo = ad.adPodInfo
                    // totalPreroll and totalPrerollDuration come from the pod of the ad seen on
                    // this branch, so later pods overwrite them.
                    adPodInfo?.let { totalPreroll = adPodInfo!!.totalAds }
                    adPodInfo?.maxDuration?.toInt()?.let { totalPrerollDuration = it }
                }
            }
            mAdsManager?.let {
                val currentAd: Ad = it.currentAd
                getAdInfo(currentAd)
            }
        }catch (e: Exception){
            Log.e(TAG_NAME, "trackAdStartedEvent ${e.message}", e)
        }
    }

    /**
     * Stores metadata, reports the DAI delay, classifies the ad and always ends with onAdLoaded,
     * even when neither branch matched and the old type is kept.
     */
    private fun getAdInfo(currentAd: Ad?) {
        try{
            adTitle = currentAd?.title
            adID = currentAd?.adId
            adDuration = currentAd?.duration?.toString()
            mListener?.onDAIDelay(currentAd?.duration, currentAd?.adPodInfo?.totalAds)
            // Preroll when the playhead is 0 or less, when the analytics manager reports a
            // livestream, or when the pod offset is 0.0; with no analytics manager only the
            // playhead and offset count. A playhead of 0 gives PRE and "p1" for the first ad,
            // while 120000 ms on non-live content with offset 30.0 gives MID.
            if (currentAd != null && (!(mCurrentPlayheadPosition > 0 && !(mVideoAnalyticsManager != null && mVideoAnalyticsManager?.isLivestream()!!))
                        || currentAd.adPodInfo?.timeOffset == 0.0) ) {
                // Preroll ad
                adType = "PRE"
                mPreRollCount++
                adString = "p$mPreRollCount"
                if (adType !== null) {
                    // mAdsManager is null on the DAI path, so the ad passed there is null.
                    mListener?.trackWelredorAdStart(mAdsManager?.currentAd, adType!!)
                }
                isMidrollAd = false
            } else if (currentAd != null && mCurrentPlayheadPosition > 0 ) {
                adType = "MID"
                // Produces labels such as "m1_pos2" from the break count and the ad's position in
                // its pod.
                adString = "m$mMidRollCount" + "_pos" + currentAd.adPodInfo.adPosition
                isMidrollAd = true
            }
            mListener?.onAdLoaded(createHashMapAddInformation())

        }catch (e: Exception){
            Log.e(TAG_NAME, "getAdInfoDAI ${e.message}", e)
        }
    }

    /**
     * While an ad is displayed under an AdsManager, pause and resume go to the manager. Otherwise
     * they go to the stream player, whose pause and resume only notify its registered callbacks.
     */
    fun setActivityState(state: ActivityState ){
        when(state){
            ActivityState.PAUSE ->{
              if((mAdsManager != null) && mIsAdDisplayed) {
                  mAdsManager?.run {
                      try {
                          pause()
                      }catch (e: Exception){
                          Log.e(TAG_NAME, "pause ${e.message}", e)
                      }
                  }
              }else if(mStreamPlayer != null && mStreamPlayer != null){
                  mStreamPlayer?.run {
                      pause()
                  }
              }
            }
            ActivityState.RESUME ->{
              if((mAdsManager != null) && mIsAdDisplayed) {
                  mAdsManager?.run {
                      try {
                          resume()
                      }catch (e: Exception){
                          Log.e(TAG_NAME, "resume ${e.message}", e)
                      }
                  }
              }else if(mStreamPlayer != null && mStreamPlayer != null){
                    mStreamPlayer?.run {
                        resume()
                    }
                }
            }
            else -> {
                // don't have any case
            }
        }
    }

    /**
     * Runs when an AdsManager exists or in client mode; in DAI mode without an AdsManager the
     * player handed in through setPlayerInstance is left untouched. The loader is released before
     * the player, then the pending break is discarded; mPreRollCount is not reset here.
     */
    fun tearDown() {
        try{
            if(mAdsManager != null || !isDaiVod) {
                mAdsLoader?.release()
                mPlayer?.pause()
                mIsAdRequested = false
                mPlayer?.release()
                mAdsManager?.discardAdBreak()
                totalPrerollDuration = 0
                totalPreroll = 0
            }
        }catch (e: Exception){
            Log.e(TAG_NAME, "tearDown ${e.message}", e)
        }
    }

    /**
     * Removes the last child of the stream container's ad view group, so with 3 children the one
     * at index 2 goes; nothing happens when no stream container exists.
     */
    fun removePreviousUI(){
        val previousChildCount = adStreamDisplayContainer?.getAdContainer()?.getChildCount()

        adStreamDisplayContainer?.apply{
            adStreamDisplayContainer?.getAdContainer()?.removeViewAt(previousChildCount?.minus(1) ?: 0)
        }
    }

    fun getCurrentAd(): Ad? = mAdsManager?.currentAd

    fun resumeAd() {
        try {
            if (mAdsManager != null) {
                mAdsManager!!.resume()
            }
        } catch (e: Exception) {
            Log.e(TAG_NAME, "resumeAd ${e.message}", e)
        }
    }

    // Creates a hashmap containing information about the current ad
    fun createHashMapAddInformation(): HashMap<String, String> {
        val addMap = HashMap<String, String>()

        if (!adTitle.isNullOrBlank() && adTitle?.isNotEmpty() == true) {
            adTitle?.let { addMap["adTitle"] = it }
        }

        if (!adType.isNullOrBlank() && adType?.isNotEmpty() == true) {
            adType?.let { addMap["adType"] = it }
        }

        if (!adID.isNullOrBlank() && adID?.isNotEmpty() == true) {
            adID?.let { addMap["adID"] = it }
        }

        if (!adDuration.isNullOrBlank() && adDuration?.isNotEmpty() == true) {
            adDuration?.let { addMap["adDuration"] = it }
        }

        if (!adString.isNullOrBlank() && adString?.isNotEmpty() == true) {
            adString?.let { addMap["adString"] = it }
        }
        return addMap
    }

    // -----------------------------------------------------------------------------------------------
    //                               VideoStreamPlayer Callbacks
    // ------------------------------------------------------------------------------------------------
    private fun createVideoStreamPlayer(): VideoStreamPlayer {
        // The stream manager calls into this object to play the stitched DAI stream on the shared
        // player.
        return object : VideoStreamPlayer {
            override fun loadUrl(url: String?, subtitles: List<HashMap<String, String?>>?) {
                if (url != null) {
                    isAdComming = true

                    // A stream with an empty cue point list has no ads, so completion is reported
                    // at once; a null list or manager skips this.
                    if (streamManager?.cuePoints?.size == 0) {
                        reportAdsCompleted()
                    }

                    mPlayer?.prepare(url, false, null)
                    mPlayer?.play()

                    showAdsPlayer()
                }
            }

            override fun addCallback(videoStreamPlayerCallback: VideoStreamPlayer.VideoStreamPlayerCallback) {
                playerCallbacks?.add(videoStreamPlayerCallback)
            }

            override fun removeCallback(videoStreamPlayerCallback: VideoStreamPlayer.VideoStreamPlayerCallback) {
                playerCallbacks?.remove(videoStreamPlayerCallback)
            }

            override fun onAdBreakStarted() {
            }

            override fun onAdBreakEnded() {
                // After the last preroll break, content start is reported. A pending snap-back
                // then sends the player to the seek target the user asked for.
                if(!isMidrollAd && (mPreRollCount == totalPreroll)){
                    reportAdsCompleted()
                }
                if (snapBackTime > 0 && isDaiVod) {
                    mPlayer?.seekTo(snapBackTime)
                    snapBackTime = 0
                }
            }

            override fun seek(timeMs: Long) {
               mPlayer?.seekTo(timeMs)
            }

            override fun onAdPeriodStarted() {
            }

            override fun onAdPeriodEnded() {
            }

            override fun pause() {
                if (playerCallbacks != null) {
                    for (callback in playerCallbacks!!) {
                        callback.onPause()
                    }
                }
            }

            override fun resume() {
                if (playerCallbacks != null) {
                    for (callback in playerCallbacks!!) {
                        callback.onResume()
                    }
                }
            }

            /**
             * Reports the shared player's position, which in DAI mode includes ad time.
             */
            override fun getContentProgress(): VideoProgressUpdate {
                return if (mPlayer == null) {
                    VideoProgressUpdate.VIDEO_TIME_NOT_READY
                } else {
                    VideoProgressUpdate(
                        mPlayer!!.currentPosition,
                        mPlayer!!.duration
                    )
                }
            }

            /**
             * Always reports full volume, whatever isSoundOn is.
             */
            override fun getVolume(): Int {
                return 100
            }
        }
    }

    // -----------------------------------------------------------------------------------------------
    //                                    VideoAdPlayer
    // ------------------------------------------------------------------------------------------------
    private fun createVideoAdPlayer(): VideoAdPlayer {
        val adCallbacks = ArrayList<VideoAdPlayer.VideoAdPlayerCallback>()
        var playerState = PlayerState.IDLE
        var isAdLoaded = false
        return object : VideoAdPlayer {
            override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
                adCallbacks.add(callback)
                mAdCallbacks.add(callback)
            }

            override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
                adCallbacks.remove(callback)
                mAdCallbacks.remove(callback)
            }

            override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {
                this@GoogleAdXManager.adMediaInfo = adMediaInfo
                // Only prepares the media; playback starts when IMA calls playAd.
                mPlayer?.prepare(adMediaInfo.url, false, null)
                playerState = PlayerState.LOADED
                isAdLoaded = true
            }

            override fun playAd(adMediaInfo: AdMediaInfo) {
                // A play request before loadAd, or after stopAd, is ignored.
                if (!isAdLoaded) {
                    return
                }
                if (videoPlayerUI != null) {
                    videoPlayerUI!!.visibility = View.GONE
                }
                mPlayer?.play()
                playerState = PlayerState.PLAYING
            }

            override fun pauseAd(adMediaInfo: AdMediaInfo) {
                // Only a playing ad can pause, so a pause in LOADED or IDLE leaves the state
                // unchanged.
                if (playerState == PlayerState.PLAYING) {
                    mPlayer?.pause()
                    playerState = PlayerState.PAUSED
                }
            }

            override fun stopAd(adMediaInfo: AdMediaInfo) {
                // Stopping only pauses the player and marks it unloaded; the next ad needs a new
                // loadAd.
                mPlayer?.pause()
                playerState = PlayerState.IDLE
                isAdLoaded = false
            }

            override fun release() {
            }

            override fun getAdProgress(): VideoProgressUpdate {
                return if (!mIsAdDisplayed || mPlayer == null) {
                    VideoProgressUpdate.VIDEO_TIME_NOT_READY
                } else {
                    VideoProgressUpdate(
                        mPlayer!!.currentPosition, mPlayer!!.duration
                    )
                }
            }

            override fun getVolume(): Int {
                return if (isSoundOn) 100 else 0
            }
        }
    }

    /**
     * The player is created first so playerUI is set before the ad display container is built from
     * it. The container is stored on the singleton, and the loader is created from the client
     * settings with preloading on.
     */
    private fun initializeLoader() {
        initPlayer()
        videoPlayerView = getPlayerView()
        mVideoAdPlayer = createVideoAdPlayer()
        val container: AdDisplayContainer = ImaSdkFactory.createAdDisplayContainer(playerUI, mVideoAdPlayer)
        GoogleAdXSingleton.mAdDisplayContainer = container
        mAdsLoader = GoogleAdXSingleton.mSdkFactory.createAdsLoader(mActivity, GoogleAdXSingleton.mSdkSettings, GoogleAdXSingleton.mAdDisplayContainer)
        initAdsManager(mAdsLoader!!, true)
    }

    /**
     * Sends the ads-ended summary, the DAI content start and the start event, in that order.
     */
    fun reportAdsCompleted() {
        mListener?.onAllAdSlotsEnded(createHashMapAddInformation())
        mListener?.daiContentStart()
        mListener?.sendStartEvent()
    }

    // -----------------------------------------------------------------------------------------------
    //                                    PlayEventListener Callbacks
    // ------------------------------------------------------------------------------------------------

    override fun onVideoReady() {
        if (mIsAdDisplayed) {
            videoPlayerUI?.visibility = View.GONE
            for (callback in mAdCallbacks) {
                callback.onLoaded(adMediaInfo)
            }

            mListener?.hideLoader()
            if (mPreRollCount <= 1 && !isMidrollAd) {
                if (isDaiVod) {
                    mListener?.playerReady()
                }

            }
        }
    }

    override fun onVideoStart() {
        if (mIsAdDisplayed) {
            for (callback in mAdCallbacks) {
                callback.onPlay(adMediaInfo)
            }
            mListener?.hideLoader()
        }
    }

    override fun onVideoBuffering() {

    }

    override fun onVideoPaused() {
        if (mIsAdDisplayed) {
            for (callback in mAdCallbacks) {
                callback.onPause(adMediaInfo)
            }
        }
    }

    override fun onVideoResumed() {
        if (mIsAdDisplayed) {
            for (callback in mAdCallbacks) {
                callback.onResume(adMediaInfo)
            }
        }
    }

    override fun onVideoSeek() {

    }

    /**
     * Clearing the flags here stops later player events from being forwarded as ad events.
     */
    override fun onVideoCompleted() {
        if (mIsAdDisplayed) {
            for (callback in mAdCallbacks) {
                callback.onEnded(adMediaInfo)
            }
            mIsAdDisplayed = false
            isAdComming = false
        }
    }

    override fun onVideoReleased() {

    }

    /**
     * Progress is sent with the player's duration; mPlayer?.duration!! throws if the player is
     * null.
     */
    override fun onVideoPlaying(ms: Long) {
        if (mIsAdDisplayed) {
            videoPlayerUI?.visibility = View.GONE
            for (callback in mAdCallbacks) {
                callback.onAdProgress(adMediaInfo, VideoProgressUpdate(ms, mPlayer?.duration!!))
            }
        }
    }

    override fun onVideoError(error: String) {
        if (mIsAdDisplayed) {
            for (callback in mAdCallbacks) {
                callback.onError(adMediaInfo)
            }
        }
    }

    /**
     * This and the PlayEventListener members below have no action here, and makeTheAdRequest
     * always returns false.
     */
    override fun adComplete(addData: HashMap<String, String>) {

    }

    override fun checkAudio() {

    }

    override fun createAdLink(link: String) {

    }

    override fun makeTheAdRequest(): Boolean {
        return false
    }

    override fun onAdIsHiden() {

    }

    override fun onAdIsShowing() {

    }

    override fun onDAIStart(adTitle: String, adString: String, adID: String, adDuration: String) {

    }

    override fun onVideoSeekBackward() {

    }

    override fun onVideoSeekForward() {

    }

    /**
     * DAI path: keeps the stream manager, registers this object for its errors and events and
     * initializes it with default settings.
     */
    override fun onAdsManagerLoaded(adsManagerLoadedEvent: AdsManagerLoadedEvent?) {
        streamManager = adsManagerLoadedEvent?.streamManager
        streamManager?.apply {
            addAdErrorListener(this@GoogleAdXManager)
            addAdEventListener(this@GoogleAdXManager)
            init()
        }
    }

    /**
     * Position is in ms and is cut to whole seconds before the cue point lookup, so 95500 becomes
     * 95.0. If the previous cue point is unplayed, 95500 is stored for snap-back and the player
     * jumps to the cue start, so startTime 60.0 gives 60000 ms. A null position looks up 0.0 and
     * stores 0, which onAdBreakEnded ignores.
     */
    fun checkSeekProcess(position: Long?) {
        try{
            val positionMS = position ?: 0

            streamManager?.run {
                val cuePoint = streamManager!!.getPreviousCuePointForStreamTime(position?.div(1000)?.toDouble() ?: 0.0)
                // Moving back in time
                if (cuePoint != null && !cuePoint.isPlayed) {
                    snapBackTime = positionMS
                    val time = cuePoint.startTime
                    val convertedtime = (time * 1000).toLong()
                    mPlayer?.seekTo(convertedtime)
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }

    }
}
