/*
 * Uploads stored error reports. It collects batches of unpublished errors from the DAO and sends
 * each non-empty batch through the API once connected. A batch is marked published on success or
 * on a client-error response. Any other failure leaves it unpublished and is swallowed, so
 * collection continues.
 */
package com.welredor.android.internal.errorreporting

import com.welredor.android.common.isClientError
import com.welredor.android.common.log
import com.welredor.android.internal.errorreporting.api.ErrorsApi
import com.welredor.android.internal.errorreporting.db.ErrorDao
import com.welredor.android.logging.Logger
import com.welredor.android.network.NetworkErrorHandler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.filter
import retrofit2.HttpException

internal class ErrorPublisher(
    private val dao: ErrorDao,
    private val api: ErrorsApi,
    private val networkErrorHandler: NetworkErrorHandler,
    private val logger: Logger
) {
    suspend fun publish() {
        try {
            dao.unpublishedErrors()
                .filter { it.isNotEmpty() }
                .log(logger, message = "Attempting to publish errors")
                .collect { entityList ->
                    try {
                        val response = networkErrorHandler.retryWhenConnected {
                            api.reportError(entityList.map { it.toErrorReportBody() })
                        }

                        // A response outside the 2xx range becomes an HttpException so the catch
                        // below can inspect its status code.
                        if (!response.isSuccessful) throw HttpException(response)

                        dao.setPublished(*entityList.map { it.id }.toLongArray())
                    } catch (t: Throwable) {
                        // Client errors will not succeed on retry, so they are marked as published
                        if (t is HttpException && isClientError(t.code())) {
                            dao.setPublished(*entityList.map { it.id }.toLongArray())
                        }
                    }
                }
        } catch (e: Exception) {
            // Cancellation is not logged because it is the normal way this suspend call stops when
            // its coroutine is cancelled.
            if (e !is CancellationException) {
                logger.e(e) { "Error publishing errors" }
            }
        }
    }
}
