/*
 * Fills the ##TAG_FILTER## placeholder in a SQL query with a condition that requires every
 * configured tag id. The rest of the loading and filtering behaviour comes from TagFilterBase.
 */
package net.pelvevik.androidcolocator.h8;

import android.content.Context;

import net.pelvevik.androidcolocator.f8.CursorLoader2.LoadListener;
import net.pelvevik.androidcolocator.f8.TagFilter;
import net.pelvevik.androidcolocator.f8.TagIdParser;

/**
 * Filter query by tags
 */
public class TagFilteredQuery extends TagFilterBase implements TagFilter
{
    public TagFilteredQuery(Context ctx, LoadListener listener, int[] tagsId, int entityId, int lookupTag)
    {
        super(ctx, listener, tagsId, entityId, lookupTag);
    }

    @Override
    public String applyTagFilter(String query)
    {
        // A null query gives null rather than throwing.
        if (query == null)
        {
            return null;
        }

        // Add any tags to the query
        StringBuilder whereClause = new StringBuilder();
        // Each id becomes a LIKE test on the show table, and the tests are joined with AND.
        TagIdParser.appendIdFilter(whereClause, entityId, tagIds, "%s.%s LIKE \"%%,%d,%%\"", " AND ", TagIdParser.TableType.ShowTable);

        // Remove last join
        if (whereClause.length() != 0)
        {
            // The trailing joiner is stripped, but only when at least one clause was written.
            TagIdParser.removeLastJoin(whereClause, false);
        }

        // With no tag ids, the placeholder is replaced by an empty string.
        return query.replaceAll("##TAG_FILTER##", whereClause.toString());
    }

    public TagFilteredQuery(Context ctx, LoadListener listener, int[] tagsId, int[] excludeTagsId, int entityId, int lookupTag)
    {
        super(ctx, listener, tagsId, excludeTagsId, entityId, lookupTag);
    }
}
