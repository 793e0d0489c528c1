/*
 * Debug log entry recording an ad request's provider, its attached cohorts and the time.
 */
package com.welredor.android.debug

import java.util.Date

data class AdRequest(
    val provider: String,
    val cohortsAttached: List<String>,
    override val time: Date
) : DebugAction
