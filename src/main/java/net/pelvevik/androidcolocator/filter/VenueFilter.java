package net.pelvevik.androidcolocator.filter;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.TagManager;

import java.util.ArrayList;

import net.pelvevik.androidcolocator.f8.CursorLoader2;
import net.pelvevik.androidcolocator.f8.TagIdParser;
import net.pelvevik.androidcolocator.fancam.CursorUtils;

/**
 * The tag filter of a map's venues. In advanced mode it offers the tags of those venues (within
 * the filter ids, outside the excluded ones); it also gives each venue row its tag for the pin.
 * The tags are loaded before the constructor returns.
 */
public class VenueFilter extends CursorLoader2 {

    private static final int VENUE = 4;

    protected ArrayList<TagManager.Tag> items;
    protected TagManager.Tag selectedItem;

    protected final int[] tagIds;
    protected final int[] excludeTagIds;
    protected final int[] venueIds;
    protected final transient LoadListener listener;

    public VenueFilter(Context ctx, LoadListener listener, String venueIds, boolean advanced) {
        this(ctx, listener, null, null, venueIds, advanced);
    }

    /** venueIds is the comma-separated list of the map's venue ids. */
    public VenueFilter(Context ctx, LoadListener listener, int[] tagIds, int[] excludeTagIds, String venueIds, boolean advanced) {
        this.tagIds = tagIds;
        this.excludeTagIds = excludeTagIds;
        int[] ids = TagIdParser.parseIds(venueIds);
        this.venueIds = ids != null ? ids : new int[0];
        this.listener = listener;

        items = new ArrayList<>();
        if (advanced) {
            items = TagManager.getInstance(ctx).loadTags(ctx, VENUE, buildTagQuery());
        }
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
        return ConfigManager.getInstance(ctx).getString(51301);
    }

    /** The selected tag, else the row's first venue tag, else null. */
    public TagManager.Tag getTagItem(Context ctx, Cursor cursor) {
        if (selectedItem != null) {
            return selectedItem;
        }
        int[] rowTagIds = TagIdParser.parseIds(CursorUtils.getString(cursor, "Tags"));
        if (rowTagIds != null) {
            TagManager tags = TagManager.getInstance(ctx);
            for (int tagId : rowTagIds) {
                TagManager.Tag tag = tags.getTag(VENUE, tagId);
                if (tag != null) {
                    return tag;
                }
            }
        }
        return null;
    }

    @Override
    public int getCursorItemId(Context ctx, Cursor cursor) {
        TagManager.Tag tag = getTagItem(ctx, cursor);
        return tag != null ? tag.id : 0;
    }

    @Override
    public void appendObjectFilter(StringBuilder sb) {
        TagIdParser.appendItemFilter(sb, VENUE, tagIds, selectedItem, "%s.%s LIKE \"%%,%d,%%\"", " AND ", TagIdParser.TableType.ObjectTable);
    }

    @Override
    public void appendTagFilter(StringBuilder sb) {
        TagIdParser.appendIdFilter(sb, VENUE, tagIds, "%s.%s = %d", " OR ", TagIdParser.TableType.TagAssociationTable);
    }

    @Override
    public void appendExcludeFilter(StringBuilder sb) {
        TagIdParser.appendIdFilter(sb, VENUE, excludeTagIds, "%s.%s != %d", " AND ", TagIdParser.TableType.TagAssociationTable);
    }

    /** The tag query, kept to the map's venues. */
    @Override
    public String buildTagQuery() {
        StringBuilder venues = new StringBuilder();
        for (int venueId : venueIds) {
            venues.append(venues.length() > 0 ? "," : "").append(venueId);
        }
        String query = super.buildTagQuery();
        String join = query.contains(" WHERE ") ? " AND " : " WHERE ";
        return query + join + "VenuesTags.object_id IN (" + venues + ")";
    }

    @Override
    protected int getEntityId() {
        return VENUE;
    }
}
