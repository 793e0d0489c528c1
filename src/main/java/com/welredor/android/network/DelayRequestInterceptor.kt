package com.welredor.android.network

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Fails requests with an [IOException] while the jitter period given by [jitterTimeEnd]
 * has not yet ended; otherwise passes them on down the chain.
 */
internal class DelayRequestInterceptor(
    private val jitterTimeEnd: Lazy<Long>,
    private val currentTimeFunc: () -> Long
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val jitterEnd = jitterTimeEnd.value

        if (jitterEnd > currentTimeFunc.invoke()) {
            // We are still throttling, and currently in a jitter period
            throw IOException()
        }

        // We are not currently throttling, continue with chain
        return chain.proceed(chain.request())
    }
}
