/*
 * One schedule slot built from a single cursor row: an Artist2 read from that same row plus start
 * and end dates and times. The row must carry the artist's columns as well as the date and time
 * columns.
 */
package net.pelvevik.androidcolocator.model

import android.content.Context
import android.database.Cursor
import net.pelvevik.androidcolocator.content.ContentItem
import net.pelvevik.androidcolocator.fancam.CursorUtils
import java.util.Date

class Schedule(
    id: Int,
    var artist: Artist2? = null,
    var dateStart: Date? = null,
    var timeStart: Date? = null,
    var dateEnd: Date? = null,
    var timeEnd: Date? = null
) : ContentItem(id) {

    /**
     * Set once in the init block, so every Schedule reports type 3.
     */
    override val type: Int

    init {
        type = 3
    }

    /**
     * Both the schedule and its artist take their id from the same "Id" column. Without a context,
     * the artist gets no tags or links.
     */
    constructor(cursor: Cursor, context: Context?) : this(CursorUtils.getInt(cursor, "Id")) {
        artist = Artist2(cursor, context)
        dateStart = CursorUtils.getDate(cursor, "DateStart")
        timeStart = CursorUtils.getTime(cursor, "TimeStart")
        dateEnd = CursorUtils.getDate(cursor, "DateEnd")
        timeEnd = CursorUtils.getTime(cursor, "TimeEnd")
    }
}
