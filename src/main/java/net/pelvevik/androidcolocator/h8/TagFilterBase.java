/*
 * Loads the tag list for one entity type and keeps the user's selected tag. It turns the
 * configured include and exclude ids into SQL filter fragments through TagIdParser. Loading runs
 * either on a TagLoader task or inline in the constructor, and both paths end in onItemsLoaded,
 * which stores the list and notifies the listener. The listener is transient, so a deserialized
 * instance has none.
 */
package net.pelvevik.androidcolocator.h8;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.TagManager;

import java.io.Serializable;
import java.util.ArrayList;

import net.pelvevik.androidcolocator.fancam.CursorUtils;
import net.pelvevik.androidcolocator.f8.CursorLoader2;
import net.pelvevik.androidcolocator.f8.CursorLoader2.LoadListener;
import net.pelvevik.androidcolocator.f8.TagIdParser;
import net.pelvevik.androidcolocator.f8.TagLoader;

public class TagFilterBase extends CursorLoader2 implements TagLoader.Listener, Serializable
{
    /**
     * This list is null until loading finishes. When it is non-empty, index 0 may hold a null "no
     * selection" entry.
     */
    protected ArrayList<TagManager.Tag> items;
    protected TagManager.Tag selectedItem;

    protected final int[] tagIds;
	protected final int[] excludeTagIds;
    protected final int entityId;
    protected final int lookupId;
    protected final transient LoadListener listener;

	/**
	 * This overload has no listener and loads synchronously when async is false, so the items are
	 * ready once the constructor returns.
	 */
	public TagFilterBase(Context ctx, int[] tagsId, int entityId, boolean async)
	{
		// This overload passes tagsId as both the include and the exclude ids, uses -1 as the
		// lookup id, and has no listener.
		this(ctx, null, tagsId, tagsId, entityId, -1, async);
	}

    public TagFilterBase(Context ctx, LoadListener listener, int[] tagsId, int entityId, int lookupTag)
    {
        // The same array serves as both the include and the exclude ids.
        this(ctx, listener, tagsId, tagsId, entityId, lookupTag);
    }

    public TagFilterBase(Context ctx, LoadListener listener, int[] tagsId, int[] exclude, int entityId, int lookupTag)
    {
        this(ctx, listener, tagsId, exclude, entityId, lookupTag, true);
    }

	public TagFilterBase(Context ctx, LoadListener listener, int[] tagsId, int[] exclude, int entityId, int lookupTag, boolean async)
	{
		this.tagIds = tagsId;
		this.excludeTagIds = exclude;
		this.lookupId = lookupTag;
		this.entityId = entityId;
        this.listener = listener;

		// When async is true, the list arrives later through onItemsLoaded. Until then, items is
		// null.
		if (async)
		{
			// Find items for entity type
			new TagLoader(ctx, this, this).execute();
		}
		else
		{
			TagManager tm = TagManager.getInstance(ctx);
			ArrayList<TagManager.Tag> result = tm.loadTags(ctx, entityId, buildTagQuery());
			// The null placeholder is only added to a non-empty result, so an empty or null list
			// stays as it is.
			if (result != null && result.size() > 0)
			{
				// Fake tag for "no selection"
				result.add(0, null);
			}
			// This is called even for a null or empty result, so the listener fires whatever is
			// found.
			onItemsLoaded(result);
		}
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
            // An explicit selection wins over whatever tags the row carries.
            return selectedItem.id;
        }

        // No tag, find first tag item in collection that has a matching id
        int[] tagIds = TagIdParser.parseIds(CursorUtils.getString(cur, "Tags"));
		// The row's ids are checked in order, and the first one that matches any loaded tag
		// decides. For example, row ids [7,4] with loaded tags whose tagIds are 4 and 7 return the
		// id of the tagId 7 tag. Null placeholders are skipped, and 0 is returned if nothing
		// matches.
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

    /**
     * The selected tag is passed along with the include ids, and the clauses are joined with AND.
     */
    @Override
    public void appendObjectFilter(StringBuilder sb)
    {
        // Append items filter
        TagIdParser.appendItemFilter(sb, entityId, tagIds, selectedItem, "%s.%s LIKE \"%%,%d,%%\"", " AND ", TagIdParser.TableType.ObjectTable);
    }

    /**
     * Include ids become equality tests joined with OR, so a row matches if it has any one of
     * them.
     */
    @Override
    public void appendTagFilter(StringBuilder sb)
    {
        // Append tag filters
        TagIdParser.appendIdFilter(sb, entityId, tagIds, "%s.%s = %d", " OR ", TagIdParser.TableType.TagAssociationTable);
    }

    /**
     * Exclude ids become inequality tests joined with AND, so a row must avoid every one of them.
     */
    @Override
    public void appendExcludeFilter(StringBuilder sb)
    {
        // Append exclude filters
        TagIdParser.appendIdFilter(sb, entityId, excludeTagIds, "%s.%s != %d", " AND ", TagIdParser.TableType.TagAssociationTable);
    }

	@Override
	protected int getEntityId()
	{
		return entityId;
	}
}
