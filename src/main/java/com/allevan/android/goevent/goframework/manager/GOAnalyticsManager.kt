package com.allevan.android.goevent.goframework.manager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import net.pelvevik.androidcolocator.analytics.FirebaseProvider
import net.pelvevik.androidcolocator.analytics.MetricsProvider
import net.pelvevik.androidcolocator.analytics.QuantcastProvider
import net.pelvevik.androidcolocator.analytics.WelredorProvider
import net.pelvevik.androidcolocator.analytics.metrics.Event
import net.pelvevik.androidcolocator.metrics.ViewMetric

/**
 * Sends screen views and events to every metrics provider. Each provider checks the user's
 * consent for its vendor itself. Firebase needs an activity, so it is added the first time the
 * manager is reached from one.
 */
class GOAnalyticsManager private constructor(private val application: Application) : GOManager {
    private val providers = LinkedHashMap<MetricsProvider.Provider, MetricsProvider>()

    init {
        addProvider(MetricsProvider.Provider.QUANTCAST, null)
        addProvider(MetricsProvider.Provider.WELREDOR, null)

        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                providers.values.forEach { it.onActivityStarted(activity) }
            }

            override fun onActivityStopped(activity: Activity) {
                providers.values.forEach { it.onActivityStopped(activity) }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * There is no Segment provider, so SEGMENT is never added.
     */
    private fun createProvider(type: MetricsProvider.Provider, activity: FragmentActivity?): MetricsProvider? =
        when (type) {
            MetricsProvider.Provider.FIREBASE -> activity?.let { FirebaseProvider(it) }
            MetricsProvider.Provider.QUANTCAST -> QuantcastProvider(application)
            MetricsProvider.Provider.WELREDOR -> WelredorProvider(application)
            MetricsProvider.Provider.SEGMENT -> null
        }

    @Synchronized
    private fun addProvider(type: MetricsProvider.Provider, activity: FragmentActivity?) {
        createProvider(type, activity)?.let { provider ->
            providers[type] = provider
            provider.connect()
        }
    }

    @Synchronized
    private fun onReachedFrom(context: Context) {
        if (context is FragmentActivity && !providers.containsKey(MetricsProvider.Provider.FIREBASE)) {
            addProvider(MetricsProvider.Provider.FIREBASE, context)
        }
    }

    private fun providerList(): List<MetricsProvider> = synchronized(this) { providers.values.toList() }

    fun track(metric: ViewMetric) {
        providerList().forEach { it.trackEvent(metric) }
    }

    /**
     * Screen classes are reported as the given activity's.
     */
    fun track(metric: ViewMetric, activity: Activity) {
        providerList().forEach { it.trackEventInActivity(metric, activity) }
    }

    fun recordMetric(event: Event) {
        track(ViewMetric(event.type, event.name, event.params))
    }

    /**
     * Named events with a bundle go to the providers that log such events.
     */
    fun logEvent(eventName: String, properties: Bundle) {
        providerList().forEach { it.logEvent(eventName, properties) }
    }

    /**
     * Sets the properties on every provider.
     */
    fun trackEvent(properties: Bundle) {
        providerList().forEach { it.setUserProperties(properties) }
    }

    fun setUserProperties(properties: Bundle, type: MetricsProvider.Provider) {
        val provider = synchronized(this) { providers[type] }
        provider?.setUserProperties(properties)
    }

    /**
     * Releases the provider of this type and creates it again; Firebase keeps its activity.
     */
    @Synchronized
    fun refreshProvider(type: MetricsProvider.Provider) {
        val old = providers.remove(type) ?: return
        old.release()
        addProvider(type, old.context as? FragmentActivity)
    }

    companion object {
        /** Firebase user property values are at most 36 characters long. */
        private const val MAX_PROPERTY_LENGTH = 36

        @Volatile
        private var instance: GOAnalyticsManager? = null

        fun from(context: Context): GOAnalyticsManager {
            val manager = instance ?: synchronized(this) {
                instance ?: GOAnalyticsManager(context.applicationContext as Application).also { instance = it }
            }
            manager.onReachedFrom(context)
            return manager
        }

        /**
         * Null stays null, which clears the property; other values are sent as text, cut to the
         * longest value a property can hold.
         */
        @JvmStatic
        fun formatPropertyValue(value: Any?): String? = value?.toString()?.take(MAX_PROPERTY_LENGTH)
    }
}
