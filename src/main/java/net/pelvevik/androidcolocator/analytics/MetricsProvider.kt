/*
 * Serves as the common base for analytics providers: each subclass reports its Provider type and
 * implements event tracking, user properties and release, while the lifecycle, session and
 * logEvent hooks default to no-ops. The base also owns an optional Google API client with the
 * location API, built in connect(). It adds helpers that turn values into strings and that spread
 * a long list across numbered user properties through the subclass's setUserProperties.
 */
package net.pelvevik.androidcolocator.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices
import androidx.core.os.bundleOf
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import java.util.Locale
import kotlin.math.min

abstract class MetricsProvider(context: Context) : GoogleApiClient.ConnectionCallbacks {
    enum class Provider(val providerName: String) {
        FIREBASE("Firebase Metrics"),
        QUANTCAST("Quantcast Metrics"),
        WELREDOR("Welredor Metrics"),
        SEGMENT("Segment Metrics")
    }

    open val context: Context = context
    protected var apiClient: GoogleApiClient? = null
        private set
    private lateinit var prefs: PreferenceStore

    abstract fun release()

    abstract fun getType(): Provider

    open fun setUserId(identity: String) {}

    open fun onSessionEnd() {}

    open fun onActivityStarted(acti: Activity?) {
    }

    open fun onActivityStopped(acti: Activity?) {
    }

    abstract fun trackEvent(metrics: ViewMetric)

    abstract fun trackEventInActivity(metrics: ViewMetric, customActivity: Activity)

    abstract fun setUserProperties(properties: Bundle)

    open fun logEvent(eventName: String, properties: Bundle) {}

    override fun onConnected(hint: Bundle?) {}

    override fun onConnectionSuspended(cause: Int) {}

    /**
     * prefs is lateinit and assigned only here, so connect() must run before anything reads it.
     */
    open fun connect() {
        prefs = PreferenceStore("goevent", context)
        prefs.getString(PreferenceKeys.gcUserIdKey(), "")

        // The client registers this object for connection callbacks, whose overrides here do
        // nothing.
        apiClient = GoogleApiClient.Builder(context)
            .addConnectionCallbacks(this)
            .addApi(LocationServices.API)
            .build()
        apiClient?.connect()
    }

    /**
     * Non-empty strings pass through and Ints become their decimal text; null, empty strings and
     * every other type map to "NULL", so 42 gives "42" but 4.2 gives "NULL".
     */
    protected fun toSafeString(obj: Any?): String {
        var value = "NULL"
        if (obj is String) {
            if (obj.isNotEmpty()) {
                value = obj
            }
        } else if (obj is Int) {
            value = obj.toString()
        }

        return value
    }

    /**
     * Rewrites every entry of the receiver in place with its toSafeString text and returns the
     * same bundle.
     */
    protected fun Bundle.sanitizeBundle(): Bundle {
        for (key in keySet()) {
            putString(key, toSafeString(this[key]))
        }
        return this
    }

    // Joins the data into comma-separated chunks and sends each chunk as a numbered user property.
    fun sendChunkedProperties(
        data: ArrayList<*>,
        maxProperties: Int,
        propertyNameFormat: String,
        propertyNumberName: String
    ) {
        // The budget per chunk is 32000 less the length of the name formatted with maxProperties,
        // less 2; with format "dev_%d" and maxProperties 5, the name "dev_5" gives 31993.
        val maxTotalChars = 32000 - String.format(Locale.US, propertyNameFormat, maxProperties).length - 2
        val deviceDataStrings = ArrayList<String>()
        val deviceDataStringBuilder = StringBuilder()
        for (device in data) {
            // Once maxProperties chunks exist, later items are skipped; a partly built chunk can
            // still be added after the loop, which the min below caps.
            if (deviceDataStrings.size < maxProperties) {
                val deviceString = toSafeString(device)
                // A chunk is closed before it would exceed the budget, and each item is followed
                // by a comma, so ["ab", "cd"] becomes "ab,cd,".
                if (deviceDataStringBuilder.length + deviceString.length > maxTotalChars) {
                    deviceDataStrings.add(deviceDataStringBuilder.toString())
                    deviceDataStringBuilder.setLength(0)
                }
                deviceDataStringBuilder.append(deviceString).append(",")
            }
        }
        if (deviceDataStringBuilder.isNotEmpty()) {
            deviceDataStrings.add(deviceDataStringBuilder.toString())
        }

        val deviceStringsSize = min(deviceDataStrings.size, maxProperties)
        for (i in 1..deviceStringsSize) {
            val name = String.format(Locale.US, propertyNameFormat, i)
            setUserProperties(bundleOf(name to deviceDataStrings[i - 1]))
        }

        // The final bundle carries the item count and null values for unused property names; with
        // 1 chunk and maxProperties 5, dev_2 through dev_4 are set to null.
        val bundle = bundleOf(propertyNumberName to data.size)
        bundle.putInt(propertyNumberName, data.size)
        if (deviceDataStrings.size < maxProperties) {
            for (i in deviceStringsSize + 1 until maxProperties) {
                val name = String.format(Locale.US, propertyNameFormat, i)
                bundle.putString(name, null)
            }
        }
        setUserProperties(bundle)
    }
}
