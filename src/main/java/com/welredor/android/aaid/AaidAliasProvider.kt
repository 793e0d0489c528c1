/*
 * Fetches the Google advertising ID once per instance and passes it to the inherited AliasProvider
 * under the tag "aaid". If the user has limited ad tracking, it clears the alias instead of
 * setting the ID. IO errors and Play Services availability errors are dropped silently. Any other
 * failure goes to reportError.
 */
package com.welredor.android.aaid

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.welredor.android.identity.AliasProvider
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException

internal class AaidAliasProvider(
    private val context: Context
) : AliasProvider(TAG) {

    /**
     * The lookup blocks, so it runs on Schedulers.io(). Its callbacks arrive after the constructor
     * has returned.
     */
    init {
        Single
            .fromCallable { AdvertisingIdClient.getAdvertisingIdInfo(context) }
            .subscribeOn(Schedulers.io())
            .subscribeBy(
                onError = {
                    // let's swallow all IO errors and whatnot errors from Google Play
                    when (it) {
                        is IOException,
                        is GooglePlayServicesNotAvailableException,
                        is GooglePlayServicesRepairableException -> Unit
                        else -> reportError(it)
                    }
                },
                onSuccess = {
                    if (it.isLimitAdTrackingEnabled) {
                        clearAlias()
                    } else {
                        setAlias(it.id)
                    }
                }
            )
    }

    private companion object {
        private const val TAG = "aaid"
    }
}
