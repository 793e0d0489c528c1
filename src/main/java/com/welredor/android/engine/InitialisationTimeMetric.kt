/*
 * Wraps a Long in Metric.initialisationTime, for use as a mapping function.
 */
package com.welredor.android.engine

import com.welredor.android.metrics.Metric

private object InitialisationTimeMetric : (Long) -> Metric {
    override fun invoke(value: Long) = Metric.initialisationTime(value)
}
