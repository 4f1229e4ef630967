/*
 * Turns a push payload into a GCNotification and passes it to a NotificationCallback. Payload type
 * 0 is built directly from id, message and url. Type 1 needs rich content, fetched with OkHttp
 * from a URL made by buildRichContentUrl and parsed by Gson as a list whose first element is used.
 * buildAsync runs that fetch on the IO dispatcher in a coroutine under the scope job and hands
 * every other type to buildSync, which does the same fetch on the calling thread and reports an
 * error for unknown types.
 */
package com.allevan.android.goevent.goframework.notification

import android.content.Context
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.allevan.android.goevent.gcframework.util.GCSyncService
import com.allevan.android.goevent.gcframework.util.NetworkHelper
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.notification.model.notification.GCAdvancedNotification
import com.allevan.android.goevent.goframework.notification.model.notification.GCNotification
import java.io.InputStreamReader
import java.lang.reflect.Type
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.pelvevik.androidcolocator.common.ApiUrls
import okhttp3.Call
import okhttp3.Request

internal class RichContentNotificationBuilder(payload: PushPayload) :
    BaseNotificationBuilder<PushPayload>(payload) {
    /**
     * Parent job of the coroutine launched in buildAsync; as a SupervisorJob, a failing child does
     * not cancel it or its other children.
     */
    private val scope = SupervisorJob()
    private var listener: NotificationCallback? = null
    /**
     * A TypeToken subclass keeps the generic List<GCAdvancedNotification> type at runtime, so Gson
     * can build typed elements despite erasure.
     */
    private val listType: Type = object : TypeToken<List<GCAdvancedNotification>>() {}.type

    /**
     * Executes the call synchronously, so it blocks its thread. A non-2xx response, a missing
     * body, a null or empty list, or any thrown error all yield null.
     */
    private fun parseRichNotification(call: Call): GCAdvancedNotification? {
        try {
            val response = call.execute()
            if (!response.isSuccessful) return null
            // Inside apply, byteStream and close refer to the response body.
            response.body?.apply {
                val reader = InputStreamReader(byteStream(), "UTF-8")
                val notifications =
                    createGsonBuilder().create().fromJson<List<GCAdvancedNotification>>(reader, listType)
                close()
                // Only the first element is used; a three-item list returns item 0.
                return if (notifications == null || notifications.isEmpty()) null else notifications[0]
            }
            return null
        } catch (ioException: Throwable) {
            return null
        }
    }

    override fun buildAsync(context: Context, listener: NotificationCallback) {
        this.listener = listener

        // Only type 1 needs the network; other types go straight to buildSync.
        if (shouldFetchNotificationContent()) {
            val request = Request.Builder()
                .url(buildRichContentUrl(GOLocaleManager.obtain(context).languageIndex, payload.id))
                .build()

            // With no network the listener is never called, neither onBuilt nor onError.
            if (NetworkHelper.isNetworkAvailable(context)) {
                GlobalScope.launch(scope) {
                    withContext(Dispatchers.IO) {
                        // This call is created but never executed
                        GCSyncService.getHttpClient(context).newCall(request)
                        // The callback below is invoked on an IO dispatcher thread, not on the
                        // thread that called buildAsync.
                        val notification =
                            parseRichNotification(GCSyncService.getHttpClient(context).newCall(request))
                        if (notification != null)
                            listener.onBuilt(
                                GCNotification(
                                    payload.id,
                                    payload.message,
                                    payload.url,
                                    notification,
                                    true
                                )
                            )
                        else
                            listener.onError(NotificationCallback.Error("Error fetching the notification rich content in an async manner"))
                    }
                }.start()
            }
        } else
            buildSync(context, listener)
    }

    /**
     * For type 1 the HTTP request runs inline, so this blocks the caller until the response is
     * read or fails.
     */
    override fun buildSync(context: Context, listener: NotificationCallback) {
        this.listener = listener

        when (payload.type) {
            // Notification without rich content
            0 -> listener.onBuilt(
                GCNotification(
                    payload.id,
                    payload.message,
                    payload.url,
                    true
                )
            )
            // Notification whose rich content is fetched from the server
            1 -> {
                val request = Request.Builder()
                    .url(buildRichContentUrl(GOLocaleManager.obtain(context).languageIndex, payload.id))
                    .build()
                // Uses the same URL as buildAsync, built from the device language index and the
                // payload id.
                val notification = parseRichNotification(GCSyncService.getHttpClient(context).newCall(request))
                if (notification != null)
                    listener.onBuilt(
                        GCNotification(
                            payload.id,
                            payload.message,
                            payload.url,
                            notification,
                            true
                        )
                    )
                else
                    listener.onError(NotificationCallback.Error("Error fetching the notification rich content"))
            }
            else -> listener.onError(NotificationCallback.Error("Cannot recognize notification type"))
        }
    }

    private fun shouldFetchNotificationContent(): Boolean =
        payload.type == 1

    companion object {
        /**
         * A null or empty alertId selects the list URL, filled with languageIndex and then the key
         * argument. Otherwise the single-alert URL gets alertId first, then languageIndex, then
         * the key; for example alertId "42" and languageIndex 1 fill alertUrl with ("42", 1, key).
         * Locale.ROOT keeps number formatting independent of the device locale, so the index is
         * written with ASCII digits.
         */
        fun buildRichContentUrl(languageIndex: Int, alertId: String?): String {
            val isAllAlertsByLn = TextUtils.isEmpty(alertId)
            return if (isAllAlertsByLn) {
                String.format(
                    Locale.ROOT,
                    ApiUrls.alertListUrl,
                    languageIndex,
                    "YOUR_API_KEY"
                )
            } else
                String.format(
                    Locale.ROOT,
                    ApiUrls.alertUrl,
                    alertId,
                    languageIndex,
                    "YOUR_API_KEY"
                )
        }
    }
}
