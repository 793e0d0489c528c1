/*
 * Builds, when invoked, a message holding the given operation text.
 */
package com.welredor.android.rhinoengine

internal class NativeStateSyncEngineDoOperationClosure(private val operation: String) : Function0<String> {
    override fun invoke(): String = "Operation: $operation"
}
