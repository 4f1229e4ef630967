package net.pelvevik.androidcolocator.filter;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.manager.TagManager;

import java.util.ArrayList;

/**
 * A tag filter as the lists use it: the tags it offers, the one selected, the condition it puts
 * in a query and the tag it finds for a row.
 */
public interface FilterResult {

    /** The tags to choose from; the first entry is null (no selection) when there are any. */
    ArrayList<TagManager.Tag> getItems();

    TagManager.Tag getSelectedItem();

    /** The title of the filter, e.g. for the menu bar. */
    String getTagName(Context ctx);

    /** The id of the selected tag, else of the row's first offered tag, else 0. */
    int getCursorItemId(Context ctx, Cursor cursor);

    /** The colour of the tag that getCursorItemId finds for the row, 0 when none. */
    int readTagColor(Context ctx, Cursor cursor);

    /**
     * Replaces the query's ##TAG_FILTER## with the filter's condition, joined with AND when the
     * query already has a WHERE clause (isSubQuery) and as a WHERE clause otherwise.
     */
    String applyToQuery(String query, boolean isSubQuery);
}
