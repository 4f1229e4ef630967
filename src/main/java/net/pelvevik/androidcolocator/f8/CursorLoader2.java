package net.pelvevik.androidcolocator.f8;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.manager.TagManager;

import java.io.Serializable;
import java.util.ArrayList;

import net.pelvevik.androidcolocator.filter.FilterResult;

/**
 * Data provider of a list screen: the tag filter of one object type, which loads the tags it
 * offers and writes its conditions into the list's query.
 */
public abstract class CursorLoader2 implements FilterResult, Serializable {

    /** Told when the provider's tags are loaded. */
    public interface LoadListener {
        void onLoaded(FilterResult result);
    }

    public abstract void setSelectedItem(TagManager.Tag tag);

    /** Appends the conditions an object row must meet, each followed by " AND ". */
    public abstract void appendObjectFilter(StringBuilder sb);

    /** Appends the tag ids to offer, each followed by " OR ". */
    public abstract void appendTagFilter(StringBuilder sb);

    /** Appends the tag ids not to offer, each followed by " AND ". */
    public abstract void appendExcludeFilter(StringBuilder sb);

    /** The object type whose tags are filtered: 0 event, 1 show, 2 artist, 4 venue. */
    protected abstract int getEntityId();

    /** The query of the tag ids to offer, read by TagManager.loadTags. */
    public String buildTagQuery() {
        String table = TagIdParser.tableName(getEntityId(), TagIdParser.TableType.TagAssociationTable);
        StringBuilder include = new StringBuilder();
        appendTagFilter(include);
        StringBuilder exclude = new StringBuilder();
        appendExcludeFilter(exclude);

        StringBuilder sql = new StringBuilder("SELECT DISTINCT tag_id FROM ").append(table);
        if (include.length() > 0) {
            TagIdParser.removeLastJoin(include, true);
            sql.append(" WHERE (").append(include).append(')');
        }
        if (exclude.length() > 0) {
            TagIdParser.removeLastJoin(exclude, false);
            sql.append(include.length() > 0 ? " AND (" : " WHERE (").append(exclude).append(')');
        }
        return sql.toString();
    }

    @Override
    public String applyToQuery(String query, boolean isSubQuery) {
        if (query == null) {
            return null;
        }
        StringBuilder where = new StringBuilder();
        appendObjectFilter(where);
        String condition = "";
        if (where.length() > 0) {
            TagIdParser.removeLastJoin(where, false);
            condition = (isSubQuery ? " AND (" : " WHERE (") + where + ")";
        }
        return query.replace("##TAG_FILTER##", condition);
    }

    @Override
    public int readTagColor(Context ctx, Cursor cursor) {
        int id = getCursorItemId(ctx, cursor);
        ArrayList<TagManager.Tag> items = getItems();
        if (id != 0 && items != null) {
            for (TagManager.Tag tag : items) {
                if (tag != null && tag.id == id) {
                    return tag.color;
                }
            }
        }
        return 0;
    }
}
