package net.pelvevik.androidcolocator.f8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;

import com.allevan.android.goevent.goframework.manager.TagManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.pelvevik.androidcolocator.filter.FilterResult;
import net.pelvevik.androidcolocator.filter.VenueFilter;
import net.pelvevik.androidcolocator.restrictedtag.RestrictedTagCursorLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TagFilterTest {

    /** The shipped schedule database with three artists and their tags. */
    static SQLiteDatabase scheduleDatabase(Context context) throws Exception {
        File file = new File(context.getCacheDir(), "schedule_test.sqlite");
        try (InputStream in = context.getAssets().open("schedule_0.sqlite");
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO Artists (_id, title, tags) VALUES (1, 'Alpha', ',12,34,'), (2, 'Beta', ',34,'), (3, 'Gamma', ',56,12,')");
        db.execSQL("INSERT INTO ArtistsTags VALUES (1, 12), (1, 34), (2, 34), (3, 56), (3, 12)");
        db.execSQL("INSERT INTO Tags VALUES (1, 12, 2, 'Rock', 'FF0000', 2, 1), (2, 34, 2, 'Jazz', NULL, 1, 1), (3, 56, 2, 'Pop', NULL, 3, 0), (4, 12, 4, 'Stage', NULL, 1, 1), (5, 34, 4, 'Bar', NULL, 2, 1), (6, 56, 4, 'Tent', NULL, 3, 1)");
        db.execSQL("INSERT INTO Venues (_id, title, tags) VALUES (1, 'Main', ',12,'), (2, 'Pub', ',34,'), (3, 'Far', ',56,')");
        db.execSQL("INSERT INTO VenuesTags VALUES (1, 12), (2, 34), (3, 56)");
        return db;
    }

    @Test
    public void restrictedFilterOffersItsTagsAndKeepsTheirObjects() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = scheduleDatabase(context);
        TagManager.getInstance(context).load(db);

        final List<FilterResult> loaded = new ArrayList<>();
        RestrictedTagCursorLoader provider = new RestrictedTagCursorLoader(context, new CursorLoader2.LoadListener() {
            @Override
            public void onLoaded(FilterResult result) {
                loaded.add(result);
            }
        }, new int[]{12, 56}, 2, 51301);
        for (int i = 0; i < 200 && loaded.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Tag 56 is disabled, tag 34 is not among the restricted ones
        assertEquals(1, loaded.size());
        ArrayList<TagManager.Tag> items = provider.getItems();
        assertEquals(2, items.size());
        assertNull(items.get(0));
        assertEquals("Rock", items.get(1).getName());

        String sql = "SELECT _id, tags AS Tags FROM Artists ##TAG_FILTER## ORDER BY _id";
        assertEquals("[1, 3]", ids(db, provider.applyToQuery(sql, false)));

        // Tags are per object type
        assertEquals("Stage", TagManager.getInstance(context).getTag(4, 12).getName());

        provider.setSelectedItem(items.get(1));
        try (Cursor cursor = db.rawQuery(provider.applyToQuery(sql, false), null)) {
            cursor.moveToFirst();
            assertEquals(Color.RED, provider.readTagColor(context, cursor));
        }
        db.close();
    }

    @Test
    public void venueFilterOffersTheTagsOfTheMapsVenues() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = scheduleDatabase(context);
        TagManager.getInstance(context).load(db);

        VenueFilter filter = new VenueFilter(context, null, null, new int[]{34}, "1,2", true);
        assertEquals(1, filter.getItems().size());
        assertEquals("Stage", filter.getItems().get(0).getName());

        try (Cursor cursor = db.rawQuery(filter.applyToQuery("SELECT _id, tags AS Tags FROM Venues ##TAG_FILTER## ORDER BY _id", false), null)) {
            cursor.moveToPosition(1);
            assertEquals("Bar", filter.getTagItem(context, cursor).getName());
        }
        db.close();
    }

    @Test
    public void parsesCommaWrappedIdLists() {
        assertArrayEquals(new int[]{12, 34}, TagIdParser.parseIds(",12,,34,"));
        assertNull(TagIdParser.parseIds(""));
        StringBuilder sb = new StringBuilder("a = 1 OR ");
        TagIdParser.removeLastJoin(sb, true);
        assertEquals("a = 1", sb.toString());
    }

    private static String ids(SQLiteDatabase db, String sql) {
        List<Integer> ids = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        return ids.toString();
    }
}
