/*
 * Loads discoverable venues with raw SQL and turns the loaded rows into the list the discover
 * screen shows. onCreateLoader builds the query with the venues sort config. onDataReady receives
 * the rows, puts a header first, adds one item per usable row, inserts an ad or special item, and
 * hands the list to the listener. The header key formats and the visibility key are supplied to
 * the base class.
 */
package com.allevan.android.goevent.modules.base.discover

import android.database.Cursor
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.manager.ConfigManager2
import androidx.loader.content.Loader
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.content.ContentItem
import net.pelvevik.androidcolocator.content.SpecialItem
import net.pelvevik.androidcolocator.database.RawQueryLoader
import net.pelvevik.androidcolocator.model.TypedMap

class VenuesDiscoverPresenter(activity: FragmentActivity,
                              private val listener: DiscoverProvider.DiscoverDataListener) :
    DiscoverProvider(activity, listener) {

    /**
     * Each key holds one %s placeholder for a format argument.
     */
    private val beforeDuringKeyFormat = "discover_header_venues_beforeduring_%s"
    private val afterKeyFormat = "discover_header_venues_after_%s"

    override fun getBeforeDuringHeaderFormat() = beforeDuringKeyFormat

    override fun getAfterHeaderFormat() = afterKeyFormat

    override fun getVisibleKey() = "discover_header_venues_visible"

    /**
     * 1 with wide headliner images, 2 otherwise;
     * on tablets this is multiplied by the column count.
     */
    private val spanCount: Int
        get() {
            // On a tablet with 3 columns this is 3 with wide headliner images and 6 without them;
            // on a phone without them it is 2.
            val spanCount = if (ConfigManager2.getInstance(context).getBoolean("discover_use_wide_headliner_images_venue")) 1 else 2

            val tabletSpanCount = getColumnCount(context) * spanCount

            return if (isTablet(context)) tabletSpanCount else spanCount
        }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Venues get ObjectType and TagType 4 and no Link columns. TitleOrder strips 'the ' as in
        // the discover query, and in LIKE the pattern '%%' matches the same as '%'.
        val loader = RawQueryLoader(context,
            "SELECT 4                   AS ObjectType, " +
                    "4                   AS TagType, " +
                    "Venues._id          AS ObjectId, " +
                    "Venues._id          AS Id, " +
                    "Venues.title        AS Title, " +
                    "Venues.subtitle     AS Subtitle, " +
                    "Venues.photo_suffix AS PhotoSuffix, " +
                    "Venues.sort_order   AS SortOrder, " +
                    "Venues.tags         AS Tags, " +
                    "CASE WHEN LOWER(Title) LIKE 'the %%' " +
                    "THEN REPLACE(LOWER(Title), 'the ', '') " +
                    "ELSE LOWER(Title) END AS TitleOrder " +
                    "FROM Venues " +
                    "WHERE Venues.discoverable = 1 " +
                    "ORDER BY ##SORT_ORDER##",
            ConfigManager2.getInstance(context).getVenuesSortConfig().requestSortOrder,
            null)
        // The cursor stays open when the load is cancelled or reset.
        loader.setCloseCursorOnCancel(false)
        return loader
    }

    override fun onDataReady(data: ArrayList<PreferenceKeys.IdProvider>) {
        val items = ArrayList<ContentItem>()
        // Read once, since the getter queries the config on each access.
        val spanCount = spanCount

        // Add a header as the first item
        items.add(createAdHeader(0))

        // Prepares the data for the RecyclerView
        for (idProvider in data) {
            // Rows that are not TypedMap, or that the factory turns into null, are skipped without
            // leaving a placeholder.
            val row = (if (idProvider is TypedMap) idProvider else null) ?: continue
            val venueItem = DiscoverItemFactory.createItem(row, context) ?: continue
            items.add(venueItem)
        }

        // Tablets always get a SpecialItem, while phones get the ad only when adModel is set, so
        // without one the list holds just the header and the venues.
        if (isTablet(context)) {
            insertAdModel(spanCount, items, SpecialItem())
        } else if (adModel != null) {
            insertAdModel(spanCount, items, adModelItem)
        }

        listener.onDiscoverDataReady(items, null)
    }

}
