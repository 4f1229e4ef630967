package net.pelvevik.androidcolocator.fancam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Date;

import net.pelvevik.androidcolocator.sql.DatabaseQueries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CursorUtilsTest {

    @Test
    public void readsScheduleColumnsByAlias() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Shows (ref_date TEXT, time_start TEXT, latitude REAL, rateable INTEGER)");
        db.execSQL("INSERT INTO Shows VALUES ('2022-06-23', '20:30:00', NULL, 1), ('23/06', 'late', 45.5, 0)");
        Cursor cursor = DatabaseQueries.query(db, "SELECT ref_date AS RefDate, time_start AS TimeStart, ref_date || ' ' || time_start AS DateTime, latitude AS Latitude, rateable AS Rateable FROM Shows");

        cursor.moveToFirst();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(CursorUtils.getDateTime(cursor, "DateTime"));
        assertEquals(23, calendar.get(Calendar.DAY_OF_MONTH));
        assertEquals(20, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, calendar.get(Calendar.MINUTE));
        assertEquals("2022-06-23 20:30:00", DatabaseQueries.formatDateTime(CursorUtils.getDateTime(cursor, "DateTime")));
        assertNull(CursorUtils.getDouble(cursor, "Latitude"));
        assertTrue(CursorUtils.isNull(cursor, "Latitude"));
        assertTrue(CursorUtils.getBoolean(cursor, "Rateable"));

        // Unreadable dates and times are null
        cursor.moveToNext();
        assertNull(CursorUtils.getDate(cursor, "RefDate"));
        assertNull(CursorUtils.getTime(cursor, "TimeStart"));
        assertEquals(45.5, CursorUtils.getDouble(cursor, "Latitude"), 0);
        assertFalse(CursorUtils.getBoolean(cursor, "Rateable"));

        assertNull(CursorUtils.getString(cursor, "Title"));
        try {
            CursorUtils.getNullableString(cursor, "Title");
            throw new AssertionError("unknown alias accepted");
        } catch (IllegalArgumentException expected) {
        }
        cursor.close();
    }
}
