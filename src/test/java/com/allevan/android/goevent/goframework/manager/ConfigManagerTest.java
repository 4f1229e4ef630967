package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigManagerTest {

    @Test
    public void textsComeFromTheScheduleDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE TEXTS (foreign_id INTEGER PRIMARY KEY, value TEXT)");
        db.execSQL("INSERT INTO TEXTS VALUES (110112, '3600'), (20016, '%1$d new items')");

        ConfigManager config = ConfigManager.getInstance(context);
        config.load(db);

        assertEquals(3600, Integer.parseInt(config.getString(110112)));
        assertEquals("3600", ConfigManager.text(110112));
        assertEquals("4 new items", config.formatText(20016, 4));
        assertEquals("", config.getString(1));
        assertNull(config.getValue(1));

        db.execSQL("UPDATE TEXTS SET value = '60' WHERE foreign_id = 110112");
        config.load(db);
        assertEquals("60", config.getString(110112));
    }
}
