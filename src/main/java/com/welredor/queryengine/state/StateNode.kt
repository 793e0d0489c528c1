/*
 * Pairs an optional PrimitiveCommands with a payload; apply wraps a non-null operation list, and
 * clean rebuilds the node from the payload's cleaned form.
 */
package com.welredor.queryengine.state

import kotlin.jvm.JvmStatic

internal data class StateNode(
    val commands: PrimitiveCommands?,
    val payload: StatePayload
) {
    companion object {
        @JvmStatic
        public fun apply(cmds: List<PrimitiveOperation>?, payload: StatePayload) =
            StateNode(cmds?.let { PrimitiveCommands(it) }, payload)
    }

    fun clean(): StateNode = StateNode(commands, payload.clean())
}
