package net.pelvevik.androidcolocator.sortkey;

import android.database.Cursor;

import java.util.Date;

/**
 * The position of the first row of a cursor whose start (date and time columns) is not before a
 * reference date, so that a list opens on what comes next.
 */
public class DatePositionFinder {

    private final Cursor cursor;
    private final String dateAlias;
    private final String timeAlias;
    private final Date referenceDate;

    public DatePositionFinder(Cursor cursor, String dateAlias, String timeAlias, Date referenceDate) {
        this.cursor = cursor;
        this.dateAlias = dateAlias;
        this.timeAlias = timeAlias;
        this.referenceDate = referenceDate;
    }

    /** -1 when every row is past, or the cursor has none. */
    public int findPosition() {
        for (int i = 0; cursor.moveToPosition(i); i++) {
            if (!new DateSortOrder(cursor, dateAlias, timeAlias, referenceDate).isPast()) {
                return i;
            }
        }
        return -1;
    }
}
