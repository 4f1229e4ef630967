package net.pelvevik.androidcolocator.sortkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.pelvevik.androidcolocator.sql.DatabaseQueries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DateSortOrderTest {

    @Test
    public void showIsPastOnlyOnceItsStartTimeIsBeforeTheReference() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Shows (date_start TEXT, time_start TEXT)");
        db.execSQL("INSERT INTO Shows VALUES ('2022-06-23', '20:30:00'), (NULL, NULL)");
        try (Cursor cursor = db.rawQuery("SELECT date_start AS ShowDateStart, time_start AS ShowTimeStart FROM Shows", null)) {
            cursor.moveToFirst();
            assertFalse(new DateSortOrder(cursor, "ShowDateStart", "ShowTimeStart", DatabaseQueries.parseTimestamp("2022-06-23 20:00:00")).isPast());
            DateSortOrder key = new DateSortOrder(cursor, "ShowDateStart", "ShowTimeStart", DatabaseQueries.parseTimestamp("2022-06-23 21:00:00"));
            assertTrue(key.isPast());
            assertEquals(0, key.getPosition());

            // A show without date is never past
            cursor.moveToNext();
            assertFalse(new DateSortOrder(cursor, "ShowDateStart", "ShowTimeStart", DatabaseQueries.parseTimestamp("2022-06-23 21:00:00")).isPast());
        }
    }
}
