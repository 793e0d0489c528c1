package com.welredor.android.rhinoengine

internal object NativeStateSyncEngineStartClosure2 : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
