/*
 * Declares four string constants used as video ad event names.
 */
package com.welredor.android.internal

const val VIDEO_AD_CLICKED = "VideoAdClicked"

const val VIDEO_AD_COMPLETION = "VideoAdCompletion"

const val VIDEO_AD_ENGAGEMENT = "VideoAdEngagement"

const val VIDEO_AD_VIEW = "VideoAdView"
