/*
 * Deletes stored aliases once their expiry time arrives. It watches the alias list from the DAO
 * and waits on a timer until the earliest expiry. It then deletes the aliases that expire at that
 * time and logs the result.
 */
package com.welredor.android.identify

import com.welredor.android.identify.db.AliasDao
import com.welredor.android.identify.db.model.AliasEntity
import com.welredor.android.logging.Logger
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class AliasExpiryHandler(
    private val dao: AliasDao,
    private val logger: Logger,
    private val currentTimeFunc: () -> Long
) {

    fun run(): Completable {
        // switchMap cancels any pending timer when a changed list arrives, so only the latest
        // list's earliest expiry is awaited.
        return dao
            .aliases()
            .distinctUntilChanged()
            .switchMap { aliases ->
                val expiryTimeOrNull: (AliasEntity) -> Long? = { alias -> alias.expiry?.time }
                // Aliases without an expiry are ignored, and if none has one the empty Flowable
                // schedules nothing. For example, expiry 1000 read at time 1500 gives a delay of
                // -500 ms, which the timer treats as zero.
                aliases.asSequence()
                    .mapNotNull(expiryTimeOrNull)
                    .minOrNull()
                    ?.let { earliestExpiry ->
                        // Emit the expiry time once it has been reached
                        Flowable
                            .timer(earliestExpiry - currentTimeFunc(), TimeUnit.MILLISECONDS)
                            .map { earliestExpiry }
                    } ?: Flowable.empty()
            }
            .doOnNext { earliestExpiry ->
                val deletedAliases = dao.deleteAliasesExpiringAt(earliestExpiry)
                logger.i(message = { "Deleted expired aliases: $deletedAliases" })
            }.doOnError {
                // The error is logged and then still ends the returned Completable.
                logger.e(it) { "Error while handling alias expiry" }
            }
            .subscribeOn(Schedulers.io())
            .ignoreElements()
    }
}
