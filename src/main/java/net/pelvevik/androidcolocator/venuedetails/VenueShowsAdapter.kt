/*
 * Adapts rows of a venue's show list, each held as a TypedMap, into list item views. It supplies
 * the date text and venue title to its base adapter and picks the item view type by
 * AppConfig.contentType. createItemView and getView both read that setting, and the cast in
 * getView relies on both calls seeing the same value. When favorites are enabled, each row binds
 * its title, id, type and position to the favorite control.
 */
package net.pelvevik.androidcolocator.venuedetails

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.allevan.android.goevent.goframework.widget.FavoriteListItem
import com.allevan.android.goevent.goframework.widget.ListItemSize
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.config.AppConfig
import net.pelvevik.androidcolocator.config.ContentTypes.ContentType
import net.pelvevik.androidcolocator.adapter.BaseListAdapter
import net.pelvevik.androidcolocator.format.DateFormatter
import net.pelvevik.androidcolocator.format.WashingDateFormatter
import net.pelvevik.androidcolocator.model.TypedMap

class VenueShowsAdapter(context: Context, objects: List<PreferenceKeys.IdProvider>, handler: Handler) : BaseListAdapter<PreferenceKeys.IdProvider>(context, objects, handler) {

    override fun getDateText(databaseHashMap: TypedMap): String {

        // A new formatter is built on each call. ShowDateEnd is not among its keys, and
        // ShowDateStart is passed three times.
        val showDateFormatter: DateFormatter = WashingDateFormatter(arrayOf("ShowDateStart",
                "ShowTimeStart",
                "ShowDateStart",
                "ShowTimeEnd",
                "ShowDateStart"))

        val builder = StringBuilder()
        // The formatter appends to the builder, which starts empty, so the result holds only this
        // row's date text.
        showDateFormatter.format(context, builder, databaseHashMap)

        return builder.toString()
    }

    override fun getVenueTitle(databaseHashMap: TypedMap): String {
        return databaseHashMap.getString("VenueTitle")
    }

    override fun createItemView(context: Context, viewType: Int): ListItemSize {
        // When the content type is Disabled, rows get a plain ListItemSize with no favorite
        // control.
        return if (AppConfig.contentType != ContentType.Disabled) FavoriteListItem(context) else ListItemSize(context)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)

        if (view is ListItemSize) {
            val contentType = AppConfig.contentType
            if (contentType != ContentType.Disabled) {
                // The cast holds because createItemView builds a FavoriteListItem whenever the
                // content type is not Disabled.
                val itemSize = view as FavoriteListItem
                // A missing row leaves the recycled view's favorite binding unchanged.
                val map = getItem(position) as TypedMap?

                if (map != null) {
                    // For the Show content type, the row's Id is bound with type 1; for every
                    // other type, ObjectId and ObjectType are bound from the row.
                    if (contentType == ContentType.Show) {
                        itemSize.bindFavorite(map.getString("Title"), map.getInt("Id"), 1, position)
                    } else {
                        itemSize.bindFavorite(map.getString("Title"), map.getInt("ObjectId"), map.getInt("ObjectType"), position)
                    }
                }
            }
        }

        return view
    }
}
