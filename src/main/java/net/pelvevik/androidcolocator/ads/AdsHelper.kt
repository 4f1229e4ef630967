package net.pelvevik.androidcolocator.ads

import android.content.Context
import com.allevan.android.goevent.goframework.manager.AdManager

/**
 * Whether the lists of a section show ads.
 */
object AdsHelper {

    /** True when the project has a banner ad to show in this section. */
    @JvmStatic
    fun isEnabled(context: Context, place: Ad.Place): Boolean =
        AdManager.obtain(context).pickAdForPlace(place) != null
}
