/*
 * Returns the configuration's eventsCacheSizeLimit as is, including null.
 */
package com.welredor.android.engine

import com.welredor.android.config.api.model.SdkConfiguration

private object EventsCacheSizeLimitSelector : (SdkConfiguration) -> Int? {
    override fun invoke(value: SdkConfiguration): Int? = value.eventsCacheSizeLimit
}
