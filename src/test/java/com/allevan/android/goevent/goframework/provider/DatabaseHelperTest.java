package com.allevan.android.goevent.goframework.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DatabaseHelperTest {

    private static int count(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void createsTheUserDataSchema() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        db.execSQL("INSERT INTO FavoriteActions (object_id, type, timestamp, must_sync, added) VALUES (7, 2, 1, 1, 1)");
        db.execSQL("INSERT INTO Recommendations (object_id, type, title, score) VALUES (7, 2, 'a', 0.5)");
        assertEquals(1, count(db, "FavoriteActions"));
        assertEquals(1, count(db, "Recommendations"));
        assertEquals(0, count(db, "Markers"));
    }

    @Test
    public void upgradeKeepsUserDataFromAKnownVersionAndWipesAnUnknownOne() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Markers (_id INTEGER PRIMARY KEY AUTOINCREMENT,map_id INTEGER,position_x INTEGER,position_y INTEGER,title TEXT,subtitle TEXT)");
        db.execSQL("INSERT INTO Markers (map_id, title) VALUES (1, 'stage')");
        DatabaseHelper helper = new DatabaseHelper(context);
        helper.onUpgrade(db, 2, 6);
        assertEquals(1, count(db, "Markers"));
        assertEquals(0, count(db, "FavoriteActions"));
        assertEquals(0, count(db, "RecommendationsFroms"));

        helper.onUpgrade(db, 1, 6);
        assertEquals(0, count(db, "Markers"));
    }
}
