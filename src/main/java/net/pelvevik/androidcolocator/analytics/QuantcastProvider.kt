/*
 * Reports view metrics to Quantcast as one formatted log string per event. The client is started
 * once in init when the partner flag is enabled, using the stored user id. Each event is sent only
 * when the partner flag and Quantcast consent both hold. User properties and release are no-ops,
 * and trackEventInActivity ignores the activity and calls trackEvent.
 */
package net.pelvevik.androidcolocator.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.allevan.android.goevent.goframework.evidon.ConsentProvider
import com.allevan.android.goevent.goframework.evidon.Vendor
import com.allevan.android.goevent.goframework.manager.PartnerType
import com.quantcast.measurement.service.QuantcastClient
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import java.util.Locale

/**
 * A metrics provider to track Quantcast events in the application.
 */
class QuantcastProvider(applicationContext: Application) : MetricsProvider(applicationContext) {
    private val consentProvider: ConsentProvider = ConsentProvider.from(applicationContext)

    override fun release() {}

    override fun getType(): Provider = Provider.QUANTCAST

    override fun trackEvent(metrics: ViewMetric) {
        // The "value" param is parsed with toLong, so a non-numeric value throws
        // NumberFormatException here; the other params are joined with "/" in the map's iteration
        // order.
        if (PartnerType.isEnabled() && consentProvider.isVendorAllowed(Vendor.QUANTCAST)) {
            sendQuantcastEvent(
                metrics.type.name,
                metrics.name,
                metrics.params.values.joinToString("/"),
                metrics.params["value"]?.toLong()
            )
        }
    }

    override fun trackEventInActivity(metrics: ViewMetric, customActivity: Activity) {
        trackEvent(metrics)
    }

    override fun setUserProperties(properties: Bundle) {
        // Not needed for Quantcast
    }

    override fun onActivityStarted(acti: Activity?) {
        super.onActivityStarted(acti)
        if (PartnerType.isEnabled() &&
            "None" != "None" &&
            consentProvider.isVendorAllowed(Vendor.QUANTCAST)
        ) {
            val prefs = PreferenceStore("goevent", context)
            val gcUserId = prefs.getString(PreferenceKeys.gcUserIdKey(), "")

            QuantcastClient.activityStart(
                context,
                "None",
                gcUserId,
                null
            )
        }
    }

    override fun onActivityStopped(acti: Activity?) {
        super.onActivityStopped(acti)
        // The constant comparison is always false, so QuantcastClient.activityStop() is never called here.
        if (PartnerType.isEnabled() &&
            "None" != "None" &&
            consentProvider.isVendorAllowed(Vendor.QUANTCAST)
        ) {
            QuantcastClient.activityStop()
        }
    }

    init {
        // Starting is gated only on the partner flag; consent is checked later, for each event.
        if (PartnerType.isEnabled()) {
            val prefs = PreferenceStore("goevent", context)
            // A missing user id is read as the empty-string default.
            val gcUserId = prefs.getString(PreferenceKeys.gcUserIdKey(), "")

            QuantcastClient.startQuantcast(
                applicationContext,
                "None",
                gcUserId,
                null
            )
        }
    }

    private fun sendQuantcastEvent(eventName: String, topic: String?, subjects: String, value: Long?) {
        if (consentProvider.isVendorAllowed(Vendor.QUANTCAST)) {
            // A null topic or value prints as "null"; type Artist, name artist_details and params
            // {value: "3"} give "sendEvent(Artist.artist_details.3.3)".
            val debugMessage = String.format(Locale.US, "sendEvent(%s.%s.%s.%s)", eventName, topic, subjects, value)

            QuantcastClient.logEvent(debugMessage)
        }
    }
}
