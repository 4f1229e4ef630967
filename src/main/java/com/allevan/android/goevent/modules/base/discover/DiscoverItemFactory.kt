/*
 * Turns one query result row into an AudioItem for the discover list: createItem is the static
 * entry point and hands the row to buildItem, which copies the named columns across and derives
 * the headliner flag and tag value.
 */
package com.allevan.android.goevent.modules.base.discover

import android.content.Context
import net.pelvevik.androidcolocator.config.ContentTypes
import net.pelvevik.androidcolocator.content.AudioItem
import net.pelvevik.androidcolocator.model.TypedMap
import net.pelvevik.androidcolocator.tags.TagValueReader

/**
 * Builds a discover list item from a query result row.
 */
object DiscoverItemFactory {

    @JvmStatic
    fun createItem(row: TypedMap, context: Context): AudioItem? {
        return buildItem(row, context)
    }

    private fun buildItem(row: TypedMap, context: Context): AudioItem? {

        val item = AudioItem()

        item.setTitle(row.getString("Title"))
        item.setSubtitle(row.getString("Subtitle"))
        item.setId(row.getInt("ObjectId"))
        item.setRowId(row.getInt("Id"))
        item.setObjectType(row.getInt("ObjectType"))
        item.setPhotoSuffix(row.getString("PhotoSuffix"))
        // A row counts as a headliner whenever SortOrder holds any value, zero included; only SQL
        // NULL leaves the flag off.
        item.setHeadliner(!row.isNull("SortOrder"))
        item.setTagValue(TagValueReader().readTagValue(context, row))
        // The state is fixed to After for every row, whatever the current festival state is.
        item.setFestivalState(ContentTypes.FestivalState.After.value)

        return item
    }

}
