/*
 * Builds the log text "result: " followed by the result's toString, only when invoked.
 */
package com.welredor.android.rhinoengine

import com.welredor.queryengine.queries.QueryManager

internal class NativeStateSyncEngineDoOperationResultClosure(private val result: QueryManager.Result) : Function0<String> {
    override fun invoke(): String = "result: $result"
}
