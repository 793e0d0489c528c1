/*
 * Stateless singleton that always returns the same fixed updateSession message.
 */
package com.welredor.android.rhinoengine

internal object NativeStateSyncEngineUpdateSessionClosure : Function0<String> {
    override fun invoke(): String = "JAVASCRIPT: updateSession"
}
