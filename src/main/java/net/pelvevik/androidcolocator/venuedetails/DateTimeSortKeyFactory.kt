/*
 * Supplies the sort order with a date key for each cursor row, built from its ShowDateStart and
 * ShowTimeStart columns. A new Date is taken on every call, so each key gets the time it was
 * created.
 */
package net.pelvevik.androidcolocator.venuedetails

import android.database.Cursor
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView
import net.pelvevik.androidcolocator.sortkey.DateSortKey2
import net.pelvevik.androidcolocator.sortkey.DateSortOrder
import java.util.Date

internal object DateTimeSortKeyFactory : GOSortOrderView.DateKeyFactory {
    override fun createDateKey(cursor: Cursor): DateSortKey2<*> = DateSortOrder(
            cursor,
            "ShowDateStart",
            "ShowTimeStart",
            Date())
}
