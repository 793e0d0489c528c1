/*
 * Lets the query engine read plain Kotlin values, answering null when a value has the wrong type.
 * Numbers and booleans convert both ways: nonzero is true, and true is 1.0. Times come from
 * numbers truncated to Long or from strings parsed by DateAdapter. Maps are wrapped in
 * ObjectPropertyObject.
 */
package com.welredor.android.rhinoengine

import com.welredor.android.common.moshi.DateAdapter
import com.welredor.queryengine.PropertyObject
import com.welredor.queryengine.PropertyType

internal class NativeStatePropertyType : PropertyType<Any> {
    override fun arrayIndex(p: Any, index: Int): Any? = (p as? List<*>)?.getOrNull(index)

    override fun arrayLength(p: Any): Int? = (p as? List<*>)?.size

    override fun asBoolean(p: Any): Boolean? = when (p) {
        is Boolean -> p
        is Number -> p.toDouble() != 0.0
        else -> null
    }

    override fun asNumber(p: Any): Double? = when (p) {
        is Number -> p.toDouble()
        is Boolean -> if (p) 1.0 else 0.0
        else -> null
    }

    override fun asPropertyObject(p: Any): PropertyObject<Any>? =
        (p as? Map<*, *>)?.let { ObjectPropertyObject(it) }

    override fun asString(p: Any): String? = p as? String

    override fun asTime(p: Any): Long? =
        when (p) {
            is Number -> p.toLong()
            is String -> DateAdapter.fromDateString(p)?.time
            else -> null
        }

    /**
     * Walks the path through nested maps. A missing key or a step that is not a map gives null,
     * and an empty path returns the map itself.
     */
    override fun getProperty(
        p: Any,
        path: List<String>
    ): Any? = if (p is Map<*, *>) path.fold<String, Any?>(p) { acc, s -> if (acc is Map<*, *>) acc[s] else null }
    else null
}
