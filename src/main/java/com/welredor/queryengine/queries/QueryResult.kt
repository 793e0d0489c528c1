/*
 * Serializable wrapper holding one query's boolean outcome, read as its segment result.
 */
package com.welredor.queryengine.queries

import kotlinx.serialization.Serializable

@Serializable
public data class QueryResult(
    val result: Boolean
)
