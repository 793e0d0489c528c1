/*
 * Passes a time to the Metric companion's calculateDelta and returns the metric it builds.
 */
package com.welredor.android.state

import com.welredor.android.metrics.Metric

internal class StateSynchroniserImplSynchroniseDeltaMetricClosure(
    private val receiver: Metric.Companion
) : (Long) -> Metric {

    override fun invoke(time: Long): Metric = receiver.calculateDelta(time)
}
