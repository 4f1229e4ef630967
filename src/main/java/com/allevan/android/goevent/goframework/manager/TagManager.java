package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The project's tags by object type and tag id, as the Tags table of the schedule database holds
 * them for the current language. The objects refer to them by tag id in their tags column and in
 * the *Tags association tables.
 */
public class TagManager implements CacheFlushable {

    /** One tag of one object type. */
    public static class Tag implements Serializable {
        public final int id;
        public final int tagId;
        public final int type;
        public final int value;
        public final int color;
        public final boolean enabled;
        private final String name;

        public Tag(int id, int tagId, int type, String name, int color, int value, boolean enabled) {
            this.id = id;
            this.tagId = tagId;
            this.type = type;
            this.name = name;
            this.color = color;
            this.value = value;
            this.enabled = enabled;
        }

        public String getName() {
            return name;
        }
    }

    private static TagManager instance;

    private final SparseArray<SparseArray<Tag>> tagsByType = new SparseArray<>();
    private SQLiteDatabase database;

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    /** Replaces the tags with those of the database's Tags table; the tag queries run on it. */
    public synchronized void load(SQLiteDatabase database) {
        this.database = database;
        tagsByType.clear();
        try (Cursor cursor = database.rawQuery("SELECT _id, tag_id, type, title, color, value, enabled FROM Tags", null)) {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(2);
                // Colours are stored as 'RRGGBB'; a tag without one has 0
                String color = cursor.getString(4);
                Tag tag = new Tag(cursor.getInt(0), cursor.getInt(1), type, cursor.getString(3),
                        color == null || color.isEmpty() ? 0 : Color.parseColor("#" + color),
                        cursor.getInt(5), cursor.getInt(6) == 1);
                SparseArray<Tag> tags = tagsByType.get(type);
                if (tags == null) {
                    tags = new SparseArray<>();
                    tagsByType.put(type, tags);
                }
                tags.put(tag.tagId, tag);
            }
        }
    }

    /** The tag with this id for the object type, or null when the type has none. */
    public synchronized Tag getTag(int type, int tagId) {
        SparseArray<Tag> tags = tagsByType.get(type);
        return tags == null ? null : tags.get(tagId);
    }

    /**
     * The enabled tags of the object type whose ids the query selects (its first column), in
     * their value order.
     */
    public ArrayList<Tag> loadTags(Context context, int type, String sql) {
        ArrayList<Tag> result = new ArrayList<>();
        SQLiteDatabase db;
        synchronized (this) {
            db = database;
        }
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                Tag tag = getTag(type, cursor.getInt(0));
                if (tag != null && tag.enabled) {
                    result.add(tag);
                }
            }
        }
        Collections.sort(result, new Comparator<Tag>() {
            @Override
            public int compare(Tag lhs, Tag rhs) {
                return Integer.compare(lhs.value, rhs.value);
            }
        });
        return result;
    }

    @Override
    public synchronized void flush(Context context) {
        tagsByType.clear();
    }
}
