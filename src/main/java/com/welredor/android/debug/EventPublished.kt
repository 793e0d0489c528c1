/*
 * An event together with the ServerResponse reported for it, exposed through the Event properties.
 */
package com.welredor.android.debug

import com.welredor.android.event.db.model.EventEntity
import java.util.Date

data class EventPublished(
    override val name: String,
    override val time: Date,
    override val viewId: String?,
    override val properties: Map<String, Any?>,
    val serverResponse: ServerResponse
) : Event {

    companion object {
        /**
         * Copies the entity's fields; viewId is filled from visitId.
         */
        internal fun from(
            event: EventEntity,
            serverResponse: ServerResponse
        ) = EventPublished(event.name, event.time, event.visitId, event.properties, serverResponse)
    }
}
