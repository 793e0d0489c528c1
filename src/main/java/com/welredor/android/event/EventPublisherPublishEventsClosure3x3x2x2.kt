package com.welredor.android.event

internal object EventPublisherPublishEventsClosure3x3x2x2 : () -> String {
    override fun invoke(): String = "Error tracking events"
}
