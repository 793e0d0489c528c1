/*
 * Holds the classification-model activation lists for GAM and Xandr targeting.
 */
package com.welredor.android.classificationmodels

internal data class ClassificationModelActivations(
    val gamActivations: List<String>,
    val xandrActivations: List<String>,
)
