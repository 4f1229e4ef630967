/*
 * Opens a content link, then records an analytics content event built from the link and its
 * discover category.
 */
package net.pelvevik.androidcolocator.clicks

import android.view.View
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.modules.base.discover.DiscoverFragment
import net.pelvevik.androidcolocator.metrics.ViewMetric

class ContentLinkClickListener(override val link: String, val contentType: DiscoverFragment.DiscoverCategory): LinkClickListener(link) {

    override fun onClick(view: View?) {
        // The base listener opens the link first; nothing is tracked when the view or its context
        // is null.
        super.onClick(view)
        view?.run {
            context?.let { ctx ->
                GOAnalyticsManager.from(ctx).track(
                    ViewMetric.ContentEventBuilder.buildEvent(
                        link,
                        contentType
                    )
                )
            }
        }
    }
}
