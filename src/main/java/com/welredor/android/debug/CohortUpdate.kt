/*
 * Debug log entry holding the cohort list after an update, with its time.
 */
package com.welredor.android.debug

import java.util.Date

data class CohortUpdate(
    val currentCohorts: List<String>,
    override val time: Date
) : DebugAction
