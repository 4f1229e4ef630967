package net.pelvevik.androidcolocator.sortkey

import android.content.Context
import android.database.Cursor
import com.allevan.android.goevent.gcframework.util.DateFormatter
import net.pelvevik.androidcolocator.fancam.CursorUtils
import java.util.Date

/**
 * The section key of a row by the day in its date column; the section title is that day written
 * in the given format.
 */
class DateSortKey(cursor: Cursor, dateAlias: String, private val formatOption: DateFormatter.Format) :
        SortKey<Date>(CursorUtils.getDate(cursor, dateAlias)) {

    override fun appendTitle(context: Context, cursor: Cursor, sb: StringBuilder): StringBuilder =
            sb.append(DateFormatter.format(context, formatOption, value))
}
