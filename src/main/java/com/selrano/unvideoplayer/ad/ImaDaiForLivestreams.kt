/*
 * Runs IMA dynamic ad insertion for a livestream on top of the app's ExoPlayer wrapper. A stream
 * display container is built from the ad player view and a VideoStreamPlayer adapter, then an HLS
 * live stream is requested; once the stream manager loads and initialises, IMA hands the stitched
 * URL to the adapter, which plays it. ExoPlayer events come back through the DAIPlayerCallback
 * overrides and are fanned out to every callback IMA registered on the adapter. Seeks are checked
 * against ad cue points, error 900 switches to a fallback URL, other errors go to the listener,
 * and release tears down the stream manager, player and loader.
 */
package com.selrano.unvideoplayer.ad

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer
import com.google.ads.interactivemedia.v3.api.StreamManager
import com.google.ads.interactivemedia.v3.api.StreamRequest
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.selrano.unvideoplayer.activities.VideoPlayerView
import com.selrano.unvideoplayer.player.ExoPlayer
import com.selrano.unvideoplayer.utils.VideoUtilities

/**
 * If mPlayer is given, mAdsPlayer must be non-null, because init forces it with !! when attaching
 * the view; mListener must be a VideoPlayerView for loadUrl to work.
 */
class ImaDaiForLivestreams(
    private val mActivity: Activity?,
    private val mSurface: ViewGroup?,
    private var mPlayer: ExoPlayer? = null,
    private val mAdsPlayer: PlayerView? = null,
    private val fallbackUrl: String? = null,
    private val mListener: AdListener?
) : AdEvent.AdEventListener, AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, ExoPlayer.DAIPlayerCallback {

    private val mAdsloader: AdsLoader
    /**
     * Position the user asked for when a seek was redirected into an unplayed ad break; it is only
     * written, never read, in this class.
     */
    private var snapBackTime: Long = 0
    private val mStreamPlayer: VideoStreamPlayer
    var adStreamDisplayContainer: StreamDisplayContainer?
    private var streamManager: StreamManager? = null
    /**
     * Callbacks IMA attaches through the adapter's addCallback; each player event below is
     * forwarded to all of them.
     */
    private val playerCallbacks = mutableListOf<VideoStreamPlayer.VideoStreamPlayerCallback>()

    init {
        mPlayer?.setView(mAdsPlayer!!)
        mPlayer?.setPlayerCallback(this)
        // Order matters: the adapter must exist before the display container, and the container
        // before the loader that is bound to it.
        this.mStreamPlayer = this.createVideoStreamPlayer()
        this.adStreamDisplayContainer = ImaSdkFactory.createStreamDisplayContainer(this.mAdsPlayer, this.mStreamPlayer)
        this.mAdsloader = GoogleAdXSingleton.mSdkFactory.createAdsLoader(this.mActivity, GoogleAdXSingleton.mSdkSettings, this.adStreamDisplayContainer)
    }

    /**
     * Listeners are attached just before requestStream so the asynchronous result reaches
     * onAdsManagerLoaded or onAdError.
     */
    fun requestDAIForLivestream(id: String, daiApiKey: String, adTag: String, iuValue: String, permaLink: String, playType: String) {
        val request = GoogleAdXSingleton.mSdkFactory.createLiveStreamRequest(id, daiApiKey)
        request.adTagParameters = VideoUtilities.getParamsFromURL(adTag, iuValue, permaLink, playType, true)
        request.format = StreamRequest.StreamFormat.HLS
        mAdsloader.addAdErrorListener(this)
        mAdsloader.addAdsLoadedListener(this)
        mAdsloader.requestStream(request)
    }

    override fun onAdsManagerLoaded(event: AdsManagerLoadedEvent) {
        streamManager = event.streamManager
        streamManager?.addAdErrorListener(this)
        streamManager?.addAdEventListener(this)
        // After init, IMA calls the adapter's loadUrl with the stitched stream URL.
        streamManager?.init()
    }

    override fun onAdEvent(event: AdEvent?) {
        Log.i(TAG_NAME, "ImaDaiForLivestreams onAdEvent: ${event?.type}")
    }

    override fun onAdError(event: AdErrorEvent?) {
        Log.e(TAG_NAME, "Ad $TAG_NAME Error: [" + event?.error?.errorCodeNumber + "] " + event?.error?.message)
        Log.v(TAG_NAME, "$TAG_NAME goggleadx")

        // Error 900 is handled by playing fallbackUrl without telling the listener; with an empty
        // or null fallback the error is dropped entirely.
        if (event?.error?.errorCodeNumber == 900) {
            if (!fallbackUrl.isNullOrEmpty()) {
                mPlayer?.prepare(fallbackUrl, false, null)
                mPlayer?.play()
                mAdsPlayer?.visibility = View.VISIBLE
            }
            return
        }
        // Errors without a message are only logged, not reported to the listener.
        if (event?.error?.message != null) {
            mListener?.onAdError(event.error.message!!, event.error.errorCodeNumber)
            mListener?.adSlotEnded()
        }
    }

    fun reportAdsCompleted() {
        // The listener always receives an empty metadata map here, followed by content-start and
        // start events in that order.
        var metadata: HashMap<String, String>? = HashMap()
        mListener?.onAllAdSlotsEnded(metadata)
        mListener?.daiContentStart()
        mListener?.sendStartEvent()
    }

    /**
     * Destroy & release resources
     */
    fun release() {
        // After release mPlayer is null, so adapter calls like seek become no-ops and
        // getContentProgress reports VIDEO_TIME_NOT_READY.
        streamManager?.destroy()
        streamManager = null
        mPlayer?.release()
        mPlayer = null
        mAdsloader.release()
    }

    fun checkSeekProcess(currentPosition: Long?) {
        try {
            // A null position is treated as 0. Example: an unplayed cue at 60000 ms and a seek to
            // 90000 ms give cue start 60000, so snapBackTime becomes 90000 and playback jumps to
            // 60000; a played cue leaves the seek untouched. Any exception is printed and
            // swallowed.
            val cuePoint = streamManager?.getPreviousCuePointForStreamTimeMs(currentPosition ?: 0)
            if (cuePoint != null && !cuePoint.isPlayed) {
                snapBackTime = currentPosition ?: 0
                mPlayer?.seekTo(cuePoint.getStartTimeMs())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createVideoStreamPlayer(): VideoStreamPlayer {
        return object : VideoStreamPlayer {
            override fun loadUrl(url: String?, subtitles: List<HashMap<String, String>>?) {
                if (url != null) {
                    // The cast runs before prepare, so a listener of another type stops the URL
                    // from loading with a cast failure.
                    val view = mListener as VideoPlayerView
                    mPlayer?.prepare(url, false, null)
                    mPlayer?.play()
                    view.hideLoader()
                }
            }

            override fun seek(timeMs: Long) {
                mPlayer?.seekTo(timeMs)
            }

            override fun addCallback(videoStreamPlayerCallback: VideoStreamPlayer.VideoStreamPlayerCallback) {
                playerCallbacks.add(videoStreamPlayerCallback)
            }

            override fun removeCallback(videoStreamPlayerCallback: VideoStreamPlayer.VideoStreamPlayerCallback) {
                playerCallbacks.remove(videoStreamPlayerCallback)
            }

            override fun onAdBreakStarted() {
                Log.i(TAG_NAME, "onAdBreakStarted:")
            }

            override fun onAdPeriodEnded() {
                Log.i(TAG_NAME, "onAdPeriodEnded:")
            }

            override fun onAdPeriodStarted() {
                Log.i(TAG_NAME, "onAdPeriodStarted:")
            }

            /**
             * Only IMA's callbacks are notified; the underlying player is not paused or resumed
             * here.
             */
            override fun pause() {
                playerCallbacks.forEach { it.onPause() }
            }

            override fun resume() {
                playerCallbacks.forEach { it.onResume() }
                mAdsPlayer?.showController()
            }

            override fun onAdBreakEnded() {
                Log.i(TAG_NAME, "onAdBreakEnded:")
            }

            override fun getContentProgress(): VideoProgressUpdate {
                return if (mPlayer == null) {
                    VideoProgressUpdate.VIDEO_TIME_NOT_READY
                } else {
                    VideoProgressUpdate(mPlayer!!.getCurrentPosition(), mPlayer!!.getDuration())
                }
            }

            override fun getVolume(): Int {
                // Volume is always reported as full, regardless of the player's actual level.
                return 100
            }
        }
    }

    override fun onSeek(windowIndex: Int, positionMs: Int) {
        // ExoPlayer seeks feed the same cue-point check as direct calls to checkSeekProcess.
        checkSeekProcess(positionMs.toLong())
    }

    override fun onContentComplete() {
        for (playerCallback in playerCallbacks) {
            playerCallback.onContentComplete()
        }
    }

    override fun onPause() {
        for (playerCallback in playerCallbacks) {
            playerCallback.onPause()
        }
    }

    override fun onResume() {
        for (playerCallback in playerCallbacks) {
            playerCallback.onResume()
        }
    }

    override fun onUserTextReceived(userText: String?) {
        for (playerCallback in playerCallbacks) {
            playerCallback.onUserTextReceived(userText)
        }
    }

    override fun onVolumeChanged(percentage: Int) {
        for (playerCallback in playerCallbacks) {
            playerCallback.onVolumeChanged(percentage)
        }
    }

    companion object {
        private val TAG_NAME = ImaDaiForLivestreams::class.java.simpleName
    }
}
