/*
 * Supplies the SQL and settings that CursorLoaderBase uses to load the list of events. The query
 * returns one row per event with a constant object type of 0, a title-based sort key, and the
 * markers ##TAG_FILTER## and ##SORT_ORDER## where a filter and sort key would go. The other
 * overrides give the ads interval from configuration, whether ads are shown on the events list,
 * loader id 2 and default object type 0.
 */
package net.pelvevik.androidcolocator.event

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.provider.CursorLoaderBase
import net.pelvevik.androidcolocator.ads.Ad
import net.pelvevik.androidcolocator.ads.AdsHelper
import net.pelvevik.androidcolocator.content.ContentKinds

/**
 * Provider of the Cursor for the list of Events.
 */
class EventListProvider(activity: FragmentActivity, listener: CursorLoaderBase.LoaderListener)
    : CursorLoaderBase(activity, listener) {

    //region CursorLoaderBase Functions
    //------------------------------------------------------------------------------
    fun getContentKind() = ContentKinds.ContentKind.Events

    /**
     * The configured value is read as text; "3" gives 3, while text that is not a whole number
     * gives 1.
     */
    override fun getAdsInterval(context: Context): Int {
        val position = ConfigManager.getInstance(context)
                .getString(501502)
        return position.toIntOrNull() ?: 1
    }

    override fun isAdsEnabled(context: Context): Boolean {
        return AdsHelper.isEnabled(context, Ad.Place.Events)
    }

    /**
     * Matches the "0 AS ObjectType" column of the query.
     */
    override fun getDefaultObjectType(): Int {
        return 0
    }

    override fun getLoaderId(): Int {
        return 2
    }

    override fun getRequest(): String {
        // TitleOrder drops "the " from lowercased titles, so "The Band" sorts as "band".
        return "SELECT " +
                "Events._id AS Id, " +
                "Events.title AS Title, " +
                "Events.subtitle AS Subtitle, " +
                "0 AS ObjectType, " +
                "Events.photo_suffix AS PhotoSuffix, " +
                "Events.sort_order AS SortOrder, " +
                "Events.tags AS Tags, " +
                "CASE " +
                    "WHEN LOWER(Events.title) LIKE 'the %%' " +
                    "THEN REPLACE(LOWER(Events.title), 'the ', '') " +
                    "ELSE LOWER(Events.title) " +
                "END AS TitleOrder " +
                "FROM Events " +
                "##TAG_FILTER## " +
                "ORDER BY ##SORT_ORDER##"
    }
    //endregion
}
