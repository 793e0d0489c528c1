package com.welredor.android.internal.errorreporting

import arrow.core.Either
import com.welredor.android.config.ConfigProvider
import com.welredor.android.internal.errorreporting.db.ErrorDao
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity

interface ErrorRecorder {

    /**
     * Store the incoming error, returning a failure if it could not be recorded
     * (for example when the error quota is reached).
     */
    suspend fun recordError(error: ErrorEntity): Either<RecordErrorFailure, Unit>

    /**
     * Quota exhaustion is a singleton object so callers can compare it with ==; any other cause
     * travels inside Other.
     */
    sealed class RecordErrorFailure {
        object ErrorQuotaReached : RecordErrorFailure()
        data class Other(val e: Throwable) : RecordErrorFailure()
    }

    companion object {
        /**
         * Lets callers write ErrorRecorder(errorDao, configProvider, currentTimeFunc) while the
         * implementing class stays out of the public type.
         */
        internal operator fun invoke(
            errorDao: ErrorDao,
            configProvider: ConfigProvider,
            currentTimeFunc: () -> Long
        ): ErrorRecorder {
            return ErrorRecorderImpl(
                errorDao,
                configProvider,
                currentTimeFunc
            )
        }
    }
}
