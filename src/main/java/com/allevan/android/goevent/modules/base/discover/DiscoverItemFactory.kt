package com.allevan.android.goevent.modules.base.discover

import android.content.Context
import net.pelvevik.androidcolocator.content.a
import net.pelvevik.androidcolocator.model.f
import net.pelvevik.androidcolocator.y6.c

/**
 * Builds a discover list item from a query result row.
 */
object DiscoverItemFactory {

    @JvmStatic
    fun createItem(row: f, context: Context): a? {
        return buildItem(row, context)
    }

    private fun buildItem(row: f, context: Context): a? {

        // Reads columns by name, so every query feeding this factory must alias Title, Subtitle,
        // ObjectId, Id, ObjectType, PhotoSuffix and SortOrder exactly.
        val item = a()

        item.C(row.h("Title"))
        item.A(row.h("Subtitle"))
        item.d(row.g("ObjectId"))
        item.e(row.g("Id"))
        item.D(row.g("ObjectType"))
        item.w(row.h("PhotoSuffix"))
        item.u(row.k("SortOrder"))
        item.B(net.pelvevik.androidcolocator.g8.a().c(context, row))
        // Every item is stamped with the 'after' state value regardless of the current app state.
        item.v(c.e.After.value)

        return item
    }

}
