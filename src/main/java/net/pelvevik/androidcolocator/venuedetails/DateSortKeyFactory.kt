/*
 * Supplies the sort order with a section key for each cursor row, built from the row's
 * ShowDateStart column and shown in DateFormatter's EEEdMMMM format; ShowDateStart is the alias
 * VenueShowsLoader gives ShowsExtended.ref_date.
 */
package net.pelvevik.androidcolocator.venuedetails

import android.database.Cursor
import com.allevan.android.goevent.gcframework.util.DateFormatter
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView
import net.pelvevik.androidcolocator.sortkey.DateSortKey
import net.pelvevik.androidcolocator.sortkey.SortKey

internal object DateSortKeyFactory : GOSortOrderView.SectionKeyFactory {
    override fun createSectionKey(cursor: Cursor): SortKey<*> = DateSortKey(
            cursor = cursor,
            dateAlias = "ShowDateStart",
            formatOption = DateFormatter.Format.EEEdMMMM)
}
