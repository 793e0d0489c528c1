package com.welredor.android.rhinoengine

import com.welredor.queryengine.PropertyObject

internal class ObjectPropertyObject(
    private val obj: Map<*, *>
) : PropertyObject<Any> {
    // Walks nested maps along the path; any non-map step yields null
    override fun getProperty(path: List<String>): Any? =
        path.fold<String, Any?>(obj) { acc, s -> if (acc is Map<*, *>) acc[s] else null }

    override fun getProperty_(path: List<String>): Any? = TODO("Should not be implemented")
}
