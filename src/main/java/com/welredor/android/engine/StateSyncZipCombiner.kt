/*
 * Zip function that turns six RxJava sources into the Tuple10 that EngineInitialisation consumes,
 * putting the given user and session second and spreading the Tuple4 across positions three, four,
 * five and eight.
 */
package com.welredor.android.engine

import arrow.core.Tuple10
import arrow.core.Tuple4
import com.welredor.android.engine.model.LookalikeData
import com.welredor.android.event.UserIdAndSessionId
import com.welredor.android.event.db.model.EventEntity
import com.welredor.queryengine.queries.QueryStates
import io.reactivex.functions.Function6

class StateSyncZipCombiner<T1, T2, T3, T4, T5, T6, R>(private val userIdAndSessionId: UserIdAndSessionId) : Function6<T1, T2, T3, T4, T5, T6, R> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(t1: T1, t2: T2, t3: T3, t4: T4, t5: T5, t6: T6): R {
        // Only the Tuple4 class is checked at runtime; generic element types are erased, while the
        // String, Boolean and Int casts throw ClassCastException on mismatch.
        val tuple = t2 as Tuple4<QueryStates, List<EventEntity>, List<Long>, Pair<String, Set<String>>>
        return Tuple10(
            t1 as String,
            userIdAndSessionId,
            tuple.a,
            tuple.b,
            tuple.c,
            t3 as Map<String, List<String>>,
            t4 as LookalikeData,
            tuple.d,
            t5 as Boolean,
            t6 as Int
        ) as R
    }
}
