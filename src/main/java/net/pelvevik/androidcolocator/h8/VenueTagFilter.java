package net.pelvevik.androidcolocator.h8;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.TagManager;

import java.util.ArrayList;
import java.util.Locale;

import net.pelvevik.androidcolocator.fancam.CursorUtils;
import net.pelvevik.androidcolocator.f8.CursorLoader2;
import net.pelvevik.androidcolocator.f8.CursorLoader2.LoadListener;
import net.pelvevik.androidcolocator.f8.TagIdParser;
import net.pelvevik.androidcolocator.f8.TagLoader;

/**
 * Like TagFilterBase but restricts the tag list to tags used by shows at one venue.
 */
public class VenueTagFilter extends CursorLoader2 implements TagLoader.Listener
{
	protected ArrayList<TagManager.Tag> items;
	protected TagManager.Tag selectedItem;
	protected int venueId = -1;

	protected final int[] tagIds;
	protected final int[] excludeTagIds;
	protected final int entityId;
	protected final int lookupId;
	protected final transient LoadListener listener;

	public VenueTagFilter(Context ctx, LoadListener listener, int objectEntityId, int lookupTag, int venueId)
	{
		// The delegated constructor does not start loading or set venueId, so venueId is assigned
		// before TagLoader runs and calls buildTagQuery.
		this(ctx, listener, null, null, objectEntityId, lookupTag, true, venueId);
		// Must be set before the loader starts; otherwise the query would use -1.
		this.venueId = venueId;

		// Find items for entity type
		new TagLoader(ctx, this, this).execute();
	}

	/**
	 * Only stores fields; tagIds and excludeTagIds may be null here, and async and venueId are not
	 * used.
	 */
	public VenueTagFilter(Context ctx, LoadListener listener, int[] tagsId, int[] exclude, int entityId, int lookupTag, boolean async, int venueId)
	{
		this.tagIds = tagsId;
		this.excludeTagIds = exclude;
		this.lookupId = lookupTag;
		this.entityId = entityId;
		this.listener = listener;
	}

	@Override
	public void onItemsLoaded(ArrayList<TagManager.Tag> items)
	{
		this.items = items;

		// Callback
		if (listener != null)
		{
			listener.onLoaded(this);
		}
	}

	@Override
	public TagManager.Tag getSelectedItem()
	{
		return selectedItem;
	}

	@Override
	public int getCursorItemId(Context ctx, Cursor cur)
	{
		// Check if has tag
		if (selectedItem != null)
		{
			return selectedItem.id;
		}

		// No tag, find first tag item in collection that has a matching id
		int[] tagIds = TagIdParser.parseIds(CursorUtils.getString(cur, "Tags"));
		// Returns 0 when items have not loaded yet or no row tag matches.
		if (tagIds != null && tagIds.length > 0 && items != null)
		{
			// Check for item id
			for(int i : tagIds)
			{
				for(TagManager.Tag tag : items)
				{
					if (tag != null && tag.tagId == i)
					{
						return tag.id;
					}
				}
			}
		}

		// Tag not found
		return 0;
	}

	@Override
	public ArrayList<TagManager.Tag> getItems()
	{
		return items;
	}

	@Override
	public void setSelectedItem(TagManager.Tag tag)
	{
		this.selectedItem = tag;
	}

	@Override
	public String getTagName(Context ctx)
	{
		// Get name
		return ConfigManager.getInstance(ctx).getString(lookupId);
	}

	@Override
	public void appendObjectFilter(StringBuilder sb)
	{
		// Append items filter
		TagIdParser.appendItemFilter(sb, entityId, tagIds, selectedItem, "%s.%s LIKE \"%%,%d,%%\"", " AND ", TagIdParser.TableType.ObjectTable);
	}

	@Override
	public void appendTagFilter(StringBuilder sb)
	{
		// Append tag filters
		TagIdParser.appendIdFilter(sb, entityId, tagIds, "%s.%s = %d", " OR ", TagIdParser.TableType.TagAssociationTable);
	}

	@Override
	public void appendExcludeFilter(StringBuilder sb)
	{
		// Append exclude filters
		TagIdParser.appendIdFilter(sb, entityId, excludeTagIds, "%s.%s != %d", " AND ", TagIdParser.TableType.TagAssociationTable);
	}

	@Override
	public String buildTagQuery()
	{
		// Locale.US keeps the id in ASCII digits whatever the device locale.
		return String.format(Locale.US, "SELECT DISTINCT tag_id FROM ShowsTags WHERE object_id in (SELECT _id FROM Shows WHERE (venue_id = %d))", venueId);
	}

	@Override
	protected int getEntityId()
	{
		return entityId;
	}
}
