package net.pelvevik.androidcolocator.restrictedtag;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.TagManager;

import java.util.ArrayList;

import net.pelvevik.androidcolocator.f8.CursorLoader2;
import net.pelvevik.androidcolocator.f8.TagIdParser;
import net.pelvevik.androidcolocator.f8.TagLoader;
import net.pelvevik.androidcolocator.fancam.CursorUtils;

/**
 * A tag filter restricted to a set of tags: the list keeps the objects that have at least one of
 * them, and the filter offers only those tags.
 */
public class RestrictedTagCursorLoader extends CursorLoader2 implements TagLoader.Listener {

    protected ArrayList<TagManager.Tag> items;
    protected TagManager.Tag selectedItem;

    protected final int[] restrictedTagIds;
    protected final int entityId;
    protected final int lookupId;
    protected final transient LoadListener listener;

    public RestrictedTagCursorLoader(Context ctx, LoadListener listener, int[] restrictedTagIds, int entityId, int lookupTag) {
        this.restrictedTagIds = restrictedTagIds;
        this.entityId = entityId;
        this.lookupId = lookupTag;
        this.listener = listener;

        new TagLoader(ctx, this, this).execute();
    }

    @Override
    public void onItemsLoaded(ArrayList<TagManager.Tag> items) {
        this.items = items;
        if (listener != null) {
            listener.onLoaded(this);
        }
    }

    @Override
    public ArrayList<TagManager.Tag> getItems() {
        return items;
    }

    @Override
    public TagManager.Tag getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void setSelectedItem(TagManager.Tag tag) {
        this.selectedItem = tag;
    }

    @Override
    public String getTagName(Context ctx) {
        return ConfigManager.getInstance(ctx).getString(lookupId);
    }

    @Override
    public int getCursorItemId(Context ctx, Cursor cursor) {
        if (selectedItem != null) {
            return selectedItem.id;
        }
        // The row's first tag that the filter offers
        int[] tagIds = TagIdParser.parseIds(CursorUtils.getString(cursor, "Tags"));
        if (tagIds != null && items != null) {
            for (int tagId : tagIds) {
                for (TagManager.Tag tag : items) {
                    if (tag != null && tag.tagId == tagId) {
                        return tag.id;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public void appendObjectFilter(StringBuilder sb) {
        // Any of the restricted tags, and the selected one
        StringBuilder anyTag = new StringBuilder();
        TagIdParser.appendIdFilter(anyTag, entityId, restrictedTagIds, "%s.%s LIKE \"%%,%d,%%\"", " OR ", TagIdParser.TableType.ObjectTable);
        if (anyTag.length() > 0) {
            TagIdParser.removeLastJoin(anyTag, true);
            sb.append('(').append(anyTag).append(") AND ");
        }
        TagIdParser.appendItemFilter(sb, entityId, null, selectedItem, "%s.%s LIKE \"%%,%d,%%\"", " AND ", TagIdParser.TableType.ObjectTable);
    }

    @Override
    public void appendTagFilter(StringBuilder sb) {
        TagIdParser.appendIdFilter(sb, entityId, restrictedTagIds, "%s.%s = %d", " OR ", TagIdParser.TableType.TagAssociationTable);
    }

    @Override
    public void appendExcludeFilter(StringBuilder sb) {
    }

    @Override
    protected int getEntityId() {
        return entityId;
    }
}
