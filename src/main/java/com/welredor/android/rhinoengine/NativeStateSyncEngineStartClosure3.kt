/*
 * On invoke, builds an updateScript end message with the session id.
 */
package com.welredor.android.rhinoengine

internal class NativeStateSyncEngineStartClosure3(private val sessionId: String) : Function0<String> {
    override fun invoke(): String = "JAVASCRIPT: updateScript($sessionId) end"
}
