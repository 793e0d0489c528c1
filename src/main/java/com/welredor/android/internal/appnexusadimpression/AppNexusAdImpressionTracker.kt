/*
 * Builds and sends an ad impression event. The creative and tag IDs arrive as strings and are
 * parsed to integers. The fields are grouped into nested "ad" and "slot" properties and tracked as
 * a server-side event with the current client info and view ID.
 */
package com.welredor.android.internal.appnexusadimpression

import com.welredor.android.ContextualEventTracker
import com.welredor.android.EventProperties
import com.welredor.android.EventType
import com.welredor.android.context.ClientContextProvider
import com.welredor.android.errorreporting.ErrorReporter

internal class AppNexusAdImpressionTracker(
    private val contextualEventTracker: ContextualEventTracker,
    private val clientContextProvider: ClientContextProvider,
    private val errorReporter: ErrorReporter
) {

    internal fun trackAppNexusAdImpression(
        auctionId: String?,
        buyerMemberId: Int?,
        creativeId: String?,
        source: String?,
        type: String?,
        height: Int?,
        tagId: String?,
        targeting: List<Pair<String, String>>
    ) {
        // A null ID stays null without parsing. A non-numeric value such as "12a" is reported and
        // sent as null, so a bad ID never stops the event from being tracked.
        val convertedCreativeId = try {
            creativeId?.toInt()
        } catch (e: NumberFormatException) {
            errorReporter.report("AppNexusAdImpression creative ID string to Int conversion failed", e)
            null
        }
        // Handled the same way as the creative ID, with its own error message.
        val convertedTagId = try {
            tagId?.toInt()
        } catch (e: NumberFormatException) {
            errorReporter.report("AppNexusAdImpression tag ID string to Int conversion failed", e)
            null
        }
        // Targeting pairs become a list of key/value objects in their given order, and an empty
        // list yields an empty targeting list.
        val properties = EventProperties.from(
            "ad" to EventProperties.from(
                "auction_id" to auctionId,
                "buyer_member_id" to buyerMemberId,
                "creative_id" to convertedCreativeId,
                "source" to source,
                "type" to type
            ),
            "slot" to EventProperties.from(
                "height" to height,
                "tag_id" to convertedTagId,
                "targeting" to targeting.map { (key, value) ->
                    EventProperties.from(
                        "key" to key,
                        "value" to value
                    )
                }
            )
        )
        contextualEventTracker.track(
            "AppNexusAdImpression",
            properties,
            clientContextProvider.clientInfo(),
            clientContextProvider.viewId(),
            type = EventType.SERVER_SIDE
        )
    }
}
