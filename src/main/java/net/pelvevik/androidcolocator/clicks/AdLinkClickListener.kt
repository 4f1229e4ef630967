/*
 * Opens an ad link, then reports the tap to analytics as an ad event carrying the ad id as text,
 * the link and the current screen name.
 */
package net.pelvevik.androidcolocator.clicks

import android.view.View
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.navigation.ActivityLauncher

class AdLinkClickListener(override val link: String, private val adId: Int): LinkClickListener(link) {
    override fun onClick(view: View?) {
        // The base listener opens the link first; tracking is skipped when the view or its context
        // is null.
        super.onClick(view)
        view?.run {
            context?.let { ctx ->
                GOAnalyticsManager.from(ctx).track(
                    ViewMetric.AdEventBuilder.buildEvent(
                        adId.toString(),
                        link,
                        ActivityLauncher.currentScreenName()
                    )
                )
            }
        }
    }
}
