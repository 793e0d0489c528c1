/*
 * Reports an error by building an ErrorEntity in a background coroutine and handing it to
 * ErrorRecorder. report captures the time on the caller's thread. Then, on the dispatcher, it
 * resolves a script version string under a timeout, builds the entity with truncated fields and
 * device info, and logs the recording outcome. An AtomicBoolean shared across calls lets only one
 * report run at a time, and calls that arrive meanwhile are dropped, not queued.
 */
package com.welredor.android.internal.errorreporting

import arrow.core.getOrElse
import arrow.core.toOption
import com.welredor.android.context.PlatformProvider
import com.welredor.android.engine.ScriptProvider
import com.welredor.android.errorreporting.ErrorReporter
import com.welredor.android.identify.UserIdProvider
import com.welredor.android.internal.errorreporting.db.model.ErrorEntity
import com.welredor.android.internal.errorreporting.db.model.HostApp
import com.welredor.android.logging.Logger
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.rx2.awaitFirstOrElse

@SuppressWarnings("LongParameterList")
class ErrorReporterImpl(
    private val errorRecorder: ErrorRecorder,
    private val userIdProvider: UserIdProvider,
    private val scriptProvider: ScriptProvider,
    private val platformProvider: PlatformProvider,
    private val appId: String?,
    private val appVersion: String?,
    private val manufacturer: String?,
    private val osVersion: String?,
    private val logger: Logger,
    private val coroutineScope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val currentTimeFunc: () -> Long
) : ErrorReporter {

    /**
     * Set by the compareAndSet in report before launching and cleared in the finally block, so it
     * returns to false after every outcome, including failures.
     */
    private val isReporting = AtomicBoolean(false)

    override fun report(message: String, throwable: Throwable?) {
        // prevents us from starting a new coroutine if we are already in the process of
        // reporting an error
        if (isReporting.compareAndSet(false, true).not()) return

        // Captured before launching so lastSeen reflects when report was called, not when the
        // coroutine gets to run.
        val currentTime = Date(currentTimeFunc.invoke())

        coroutineScope.launch(dispatcher) {
            try {
                // retrieve the js version by doing the following:
                // - get the script
                // - if the script matches the header regex, extract the version from it
                // - otherwise use the script itself
                // - in both cases keep at most the first 100 characters
                val jsVersion = try {
                    // If the script takes longer than 5000 ms, withTimeout throws and the
                    // surrounding catch yields "Error: " followed by the exception's qualified
                    // class name.
                    withTimeout(JS_VERSION_DEFAULT_TIMEOUT) {
                        val scriptString = scriptProvider.script
                            .onErrorReturn { "Error: ${it::class.qualifiedName}" }
                            .awaitFirstOrElse { "Not available" }
                        // Example: if the whole script matches and capture group 1 is "a b c", the
                        // result is "c". Without a full match the whole script string is kept.
                        // Either result is then cut to 100 characters.
                        SCRIPT_HEADER_REGEX.matchEntire(scriptString)
                            .toOption()
                            .map { it.scriptHeaderName() }
                            .getOrElse { scriptString }
                            .take(MAX_SCRIPT_LENGTH)
                    }
                } catch (e: Throwable) {
                    "Error: ${e::class.qualifiedName}"
                }

                val error = ErrorEntity(
                    platform = platformProvider.platform,
                    sdkVersion = "v1.9.0 (50)",
                    qmVersion = null,
                    packageVersion = jsVersion,
                    lastSeen = currentTime,
                    userId = userIdProvider.userId(),
                    message = message.take(MAX_MESSAGE_LENGTH),
                    stacktrace = throwable?.stackTraceToString(),
                    additionalDetails = null,
                    hostApp = HostApp(appId, appVersion),
                    userDeviceSpecifics = "${manufacturer
                        ?: "Manufacturer unavailable"} (${osVersion
                        ?: "OS version unavailable"})"
                )

                // On the failure branch, Other failures and quota failures are logged separately
                // at error level. On success, only a debug line is logged.
                errorRecorder.recordError(error).fold({
                    (it as? ErrorRecorder.RecordErrorFailure.Other)?.e?.run {
                        logger.e(throwable) { "Could not add error: $it" }
                    }
                    if (it == ErrorRecorder.RecordErrorFailure.ErrorQuotaReached) {
                        logger.e(throwable) { "Could not add error, error quota reached" }
                    }
                }, {
                    logger.d { "Error successfully added to database" }
                })
            } catch (e: Throwable) {
                // Catches anything thrown while building or recording the entity, so failures
                // inside the coroutine end here and are only logged.
                logger.e(throwable) { "Could not report error: $e" }
            } finally {
                isReporting.set(false)
            }
        }
    }

    internal companion object {
        /**
         * Messages longer than 10240 characters are truncated before storage.
         */
        private const val MAX_MESSAGE_LENGTH = 10 * 1024
        private const val MAX_SCRIPT_LENGTH = 100
        private const val JS_VERSION_DEFAULT_TIMEOUT = 5000L

        /**
         * Keeps only the last space-separated token of the first capture group.
         */
        private fun MatchResult.scriptHeaderName(): String = groupValues[1].split(" ").last()
    }
}
