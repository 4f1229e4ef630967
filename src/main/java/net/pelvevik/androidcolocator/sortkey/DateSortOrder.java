package net.pelvevik.androidcolocator.sortkey;

import android.database.Cursor;

import java.util.Calendar;
import java.util.Date;

import net.pelvevik.androidcolocator.fancam.CursorUtils;

/** The start of a show (its date and time columns) against a reference date, usually now. */
public class DateSortOrder extends DateSortKey2<Date> {

    public DateSortOrder(Cursor cursor, String dateAlias, String timeAlias, Date referenceDate) {
        super(cursor, startOf(cursor, dateAlias, timeAlias), referenceDate);
    }

    private static Date startOf(Cursor cursor, String dateAlias, String timeAlias) {
        Date date = CursorUtils.getDate(cursor, dateAlias);
        if (date == null) {
            return null;
        }
        Calendar start = Calendar.getInstance();
        start.setTime(date);
        Date time = CursorUtils.getTime(cursor, timeAlias);
        if (time != null) {
            Calendar clock = Calendar.getInstance();
            clock.setTime(time);
            start.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
            start.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
            start.set(Calendar.SECOND, clock.get(Calendar.SECOND));
        }
        return start.getTime();
    }
}
