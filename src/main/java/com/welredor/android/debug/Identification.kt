/*
 * Records one identification debug action, with an optional expiry and whether insertion succeeded
 * or the identity had already expired.
 */
package com.welredor.android.debug

import java.util.Date

data class Identification(
    override val tag: String,
    override val alias: String,
    val expiry: Date?,
    override val priority: Int?,
    override val time: Date,
    val insertionResult: InsertionResult
) : Identify {
    enum class InsertionResult { Success, AlreadyExpired }
}
