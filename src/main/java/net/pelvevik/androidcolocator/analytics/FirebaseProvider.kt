/*
 * Forwards view metrics to Firebase Analytics, but only when consent allows the Firebase vendor.
 * trackEvent passes the activity given at construction to trackEventInActivity, which copies the
 * non-blank parameters into a Bundle, adds the screen class and current project id, and logs the
 * event under the metric's name. setUserProperties passes each bundle entry to Firebase as a
 * formatted user property.
 */
package net.pelvevik.androidcolocator.analytics

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.allevan.android.goevent.goframework.evidon.ConsentProvider
import com.allevan.android.goevent.goframework.evidon.Vendor
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.modules.multiproject.MultiProjectManager
import net.pelvevik.androidcolocator.metrics.ViewMetric

internal class FirebaseProvider(private val activity: FragmentActivity) : MetricsProvider(activity) {
    private val consentProvider: ConsentProvider = ConsentProvider.from(activity.application)
    private var firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(activity)

    override fun release() {
    }

    override fun getType(): Provider = Provider.FIREBASE

    override fun trackEvent(metrics: ViewMetric) {
        trackEventInActivity(metrics, activity)
    }

    override fun trackEventInActivity(metrics: ViewMetric, customActivity: Activity) {
        // Without Firebase consent the method returns before building the bundle, so nothing is
        // logged.
        if (!consentProvider.isVendorAllowed(Vendor.FIREBASE)) {
            return
        }

        Bundle().apply {
            // Blank values are skipped and the rest are cut to their first 100 characters, so a
            // 150-character value is sent as 100.
            metrics.params.filter { !it.value.isBlank() }.forEach {
                putString(it.key, it.value.take(100))
            }

            // These two keys are written after the metric params, so they replace any params with
            // the same keys.
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, customActivity.javaClass.simpleName)
            putString("project_id", MultiProjectManager.currentProjectId)

            firebaseAnalytics.logEvent(metrics.name, this)
        }
    }

    override fun setUserProperties(properties: Bundle) {
        for (key in properties.keySet()) {
            firebaseAnalytics.setUserProperty(key, GOAnalyticsManager.formatPropertyValue(properties[key]))
        }
    }
}
