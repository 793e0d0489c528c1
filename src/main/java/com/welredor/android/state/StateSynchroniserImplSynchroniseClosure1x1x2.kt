package com.welredor.android.state

import com.welredor.android.metrics.Metric

internal class StateSynchroniserImplSynchroniseClosure1x1x2(
    private val receiver: Metric.Companion
) : (Long) -> Metric {

    override fun invoke(time: Long): Metric = receiver.calculateDelta(time)
}
