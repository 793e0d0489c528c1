/*
 * Gives apps a replacement for the Ad Manager request builder whose build() also attaches Welredor
 * targeting, so callers need not call the extension functions themselves. Options set through it
 * build up in one private builder until build() is called.
 */
package com.welredor.android.ads

import android.location.Location
import android.os.Bundle
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.mediation.MediationExtrasReceiver
import com.google.android.gms.ads.mediation.NetworkExtras
import com.google.android.gms.ads.mediation.customevent.CustomEvent
import com.welredor.android.WelredorSdk

/**
 * Wraps one AdManagerAdRequest.Builder. Each setter forwards to it and returns this for chaining.
 * Welredor targeting is added only at build().
 */
class WelredorAdManagerAdRequestBuilder(private val welredor: WelredorSdk) {

    /**
     * Created once per wrapper; every setter changes this same instance, so one wrapper holds the
     * state of one request.
     */
    private val builder = AdManagerAdRequest.Builder()

    fun addKeyword(keyword: String) = apply { builder.addKeyword(keyword) }

    /**
     * Marked deprecated so callers get a warning for the wrapped method it forwards to.
     */
    @Deprecated("Deprecated by AdRequest.Builder")
    fun addNetworkExtras(networkExtras: NetworkExtras) = apply { builder.addNetworkExtras(networkExtras) }

    fun addNetworkExtrasBundle(adapterClass: Class<out MediationExtrasReceiver>, networkExtras: Bundle) =
        apply { builder.addNetworkExtrasBundle(adapterClass, networkExtras) }

    fun addCustomEventExtrasBundle(adapterClass: Class<out CustomEvent>, customEventExtras: Bundle) =
        apply { builder.addCustomEventExtrasBundle(adapterClass, customEventExtras) }

    fun setContentUrl(contentUrl: String) = apply { builder.setContentUrl(contentUrl) }

    fun setNeighboringContentUrls(neighboringContentUrls: List<String>) =
        apply { builder.setNeighboringContentUrls(neighboringContentUrls) }

    fun setLocation(location: Location) = apply { builder.setLocation(location) }

    fun setRequestAgent(requestAgent: String) = apply { builder.setRequestAgent(requestAgent) }

    /**
     * Passed through as given; any range check is left to the wrapped builder.
     */
    fun setHttpTimeoutMillis(httpTimeoutMillis: Int) = apply { builder.setHttpTimeoutMillis(httpTimeoutMillis) }

    fun setPublisherProvidedId(publisherProvidedId: String) =
        apply { builder.setPublisherProvidedId(publisherProvidedId) }

    /**
     * Caller targeting is written before the Welredor keys ("welredor", "ptime", "puid",
     * "prmtvwid", "prmtvvid", "prmtvsid") are added at build().
     */
    fun addCustomTargeting(key: String, value: String) = this.apply {
        builder.addCustomTargeting(key, value)
    }

    fun addCustomTargeting(key: String, values: List<String>) = this.apply {
        builder.addCustomTargeting(key, values)
    }

    fun addCategoryExclusion(categoryExclusion: String) = this.apply {
        builder.addCategoryExclusion(categoryExclusion)
    }

    /**
     * Each call adds Welredor targeting to the same builder again and reads fresh segments and
     * time. A later build therefore reflects the SDK state at that moment.
     */
    fun build() = builder.buildWithWelredorTargeting(welredor)
}
