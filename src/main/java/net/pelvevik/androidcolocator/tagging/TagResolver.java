package net.pelvevik.androidcolocator.tagging;

import android.content.Context;
import android.database.Cursor;

/**
 * Finds the tag value of a cursor row from its "Tags" and "TagType" columns.
 */
public interface TagResolver {

    int readTagValueFromCursor(Context context, Cursor cursor);
}
