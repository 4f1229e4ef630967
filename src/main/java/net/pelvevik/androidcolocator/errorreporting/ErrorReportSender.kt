package net.pelvevik.androidcolocator.errorreporting

import android.annotation.SuppressLint
import com.welredor.android.config.api.model.SdkConfiguration
import com.welredor.android.common.Logger
import com.welredor.android.common.UserAgentProvider
import com.welredor.android.engine.ScriptProvider
import io.reactivex.Completable
import io.reactivex.rxkotlin.Singles
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.functions.Function
import io.reactivex.functions.Consumer
import net.pelvevik.androidcolocator.alias.UserIdSource
import net.pelvevik.androidcolocator.config.ConfigProvider
import net.pelvevik.androidcolocator.database.ErrorDao
import net.pelvevik.androidcolocator.model.ErrorReport
import retrofit2.HttpException
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.Date

/**
 * Generates the error reports and stores them in the database if under the configured threshold.
 */
class ErrorReportSender(
    private val configProvider: ConfigProvider,
    private val scriptProvider: ScriptProvider,
    private val dao: ErrorDao,
    private val userIdProvider: UserIdSource,
    private val deviceInfoProvider: UserAgentProvider,
    private val appName: String,
    private val appVersion: String,
    private val sdkName: String,
    private val sdkVersion: String,
    private val logger: Logger,
    private val clock: () -> Long
) : ErrorLogger {

    /**
     * Stores a report of an error so that it can be published later.
     * For this to happen, the error must comply with the following conditions:
     *  - It is NOT an [HttpException].
     *  - The SDK hasn't reached the quota of error reports for a certain period of time.
     *
     *  @param message Details about what was happening when the exception was thrown.
     **/
    @SuppressLint("CheckResult")
    override fun reportError(message: String, throwable: Throwable?) {
        // HTTP exceptions are never stored, so failures of the reporting network path cannot feed
        // back into more reports.
        if (throwable is HttpException) return

        // Any failure while building the pipeline is logged and never thrown back to the caller.
        try {
            val userId = userIdProvider.observeUserId().firstOrError()

            val script = scriptProvider.script()
                .firstOrError()
                .map(StackTraceTruncator)
                .onErrorReturn(EmptyStringOnError)

            Singles.zip(userId, configProvider.configuration().firstOrError(), script)
                .flatMapCompletable(ReportCreator(message, throwable))
                .subscribeBy(
                    onError = { logger.error("Could not report error", it) },
                    onComplete = NoOpAction
                )
        } catch (e: Throwable) {
            logger.error("Unhandled exception starting reporting error", e)
        }
    }

    private fun formatStackTrace(e: Throwable) =
        ByteArrayOutputStream()
            .also { e.printStackTrace(PrintStream(it)) }
            .toString("UTF-8")

    private inner class ReportCreator(private val message: String, private val throwable: Throwable?) : Function<Triple<String, SdkConfiguration, String>, Completable> {
        override fun apply(values: Triple<String, SdkConfiguration, String>): Completable {
            val (userId, config, jsCode) = values

            // Start of the quota window. For example, with config.errorWindowSeconds = 3600 the window covers the
            // last 3,600,000 ms, which is one hour.
            val dateThreshold = Date(clock() - (config.errorWindowSeconds * 1000L))

            return dao
                .countErrorsSince(dateThreshold)
                .firstOrError()
                .doOnSuccess(ReportStorer(config, userId, jsCode, dateThreshold))
                .ignoreElement()
        }

        private inner class ReportStorer(private val configuration: SdkConfiguration, private val userId: String, private val jsCode: String, private val dateThreshold: Date) : Consumer<Int> {
            override fun accept(errorsCount: Int) {
                // Quota check: a report is stored only while fewer than config.maxErrors errors fall
                // inside the window.
                if (errorsCount < configuration.maxErrors) {
                    val error = ErrorReport(
                        time = Date(clock()),
                        published = false,
                        userId = userId,
                        sdkInfo = "$sdkName ($sdkVersion)",
                        appInfo = "$appName ($appVersion)",
                        script = jsCode,
                        message = message.take(10 * 1024),
                        stackTrace = formatStackTraceOrNull(),
                        platform = "Android SDK v1.4.2 (22)",
                        userAgent = deviceInfoProvider.getUserAgent()
                    )

                    dao.insert(error)
                }

                // Runs even when the quota is full, so reports older than the window are always
                // pruned.
                dao.deleteOlderThan(dateThreshold)
            }

            private fun formatStackTraceOrNull(): String? = throwable?.let { formatStackTrace(it) }
        }
    }

    private companion object {

        private object EmptyStringOnError : Function<Throwable, String> {
            override fun apply(e: Throwable): String = ""
        }

        private object StackTraceTruncator : Function<String, String> {
            private val stackTraceRegex = Regex("""/\*\! (.*) \*/.*""")

            /**
             * Keeps at most 100 characters, or returns an empty string when there is no match.
             */
            override fun apply(t: String): String = stackTraceRegex.find(t)
                ?.let { trace -> trace.groupValues[1].take(100) }
                ?: ""
        }

        private object NoOpAction : () -> Unit {
            override fun invoke() = Unit
        }
    }
}
