/*
 * Returns the current wall-clock time in milliseconds on each call.
 */
package com.welredor.android.rhinoengine

internal object NativeStateSyncEngineStartClockClosure : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
