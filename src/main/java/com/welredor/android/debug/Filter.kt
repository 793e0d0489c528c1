/*
 * Defines the debug-list filters, each with a display label. Each filter maps to a predicate over
 * DebugAction that keeps only the action types in its category, and ALL accepts every action.
 */
package com.welredor.android.debug

enum class Filter(val text: String) {
    ALL("All"),
    EVENTS("Events"),
    IDENTITY("Identities"),
    TARGETING("Impressions"),
    COHORTS("Cohorts");

    @Suppress("ComplexMethod")
    fun getInstanceFilter(): (DebugAction) -> Boolean = when (this) {
        ALL -> { _ -> true }
        EVENTS -> { da ->
            when (da) {
                is EventPublished -> true
                is EventTracked -> true
                else -> false
            }
        }

        IDENTITY -> { da ->
            when (da) {
                is Identification -> true
                is IdentityPublished -> true
                else -> false
            }
        }

        TARGETING -> { da ->
            when (da) {
                is AdRequest -> true
                else -> false
            }
        }

        COHORTS -> { da ->
            when (da) {
                is CohortUpdate -> true
                else -> false
            }
        }
    }
}
