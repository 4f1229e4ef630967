package net.pelvevik.androidcolocator.metrics

import android.content.Context
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager

/**
 * Keeps the screens shown in one place (a fragment, or the pages of a pager) and sends the
 * screen view of the current one: the page last selected, else the first one registered.
 */
class MetricsComponent(context: Context) {
    private val context = context.applicationContext
    private val sources = ArrayList<ViewMetricProvider>()
    private var current: ViewMetricProvider? = null

    fun register(source: ViewMetricProvider) {
        if (!sources.contains(source)) {
            sources.add(source)
        }
        if (current == null) {
            current = source
        }
    }

    fun unregister(source: ViewMetricProvider) {
        sources.remove(source)
        if (current === source) {
            current = sources.firstOrNull()
        }
    }

    fun pageSelected(source: ViewMetricProvider) {
        register(source)
        current = source
        update()
    }

    /**
     * Sends the current screen's view metric, read again each time so it follows the screen's
     * state.
     */
    fun update() {
        current?.let { GOAnalyticsManager.from(context).track(it.viewMetric) }
    }
}
