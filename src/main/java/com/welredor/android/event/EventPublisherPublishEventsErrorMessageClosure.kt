/*
 * Supplies the fixed log text for a failed batch publish.
 */
package com.welredor.android.event

internal object EventPublisherPublishEventsErrorMessageClosure : () -> String {
    override fun invoke(): String = "Error tracking events"
}
