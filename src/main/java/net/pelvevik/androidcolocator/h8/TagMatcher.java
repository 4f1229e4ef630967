package net.pelvevik.androidcolocator.h8;

import android.content.Context;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.TagManager;

import java.util.ArrayList;

import net.pelvevik.androidcolocator.f8.TagIdParser;

/**
 * Attempts to find any tags that match the tag ids associated with the given item.
 */
public class TagMatcher
{
    protected final int groupId;
    protected final int[] excludedIds;
    protected final ArrayList<TagManager.Tag> matches = new ArrayList<>();

    public TagMatcher(int tagGroupId, int[] ignoreTagsId)
    {
        this.excludedIds = ignoreTagsId;
        this.groupId = tagGroupId;
    }

    /**
     * Synchronized because the shared matches list is cleared and refilled; callers get that same
     * list, so it changes on the next call and must be copied if kept.
     */
    public synchronized ArrayList<TagManager.Tag> findMatchingTags(Context ctx, String tags)
    {
        matches.clear();
        // An empty or null tag string returns an empty list.
        if (!TextUtils.isEmpty(tags))
        {
            // Get tag manager
            TagManager tm = TagManager.getInstance(ctx);

            // Check tag ids
            int[] tagsId = TagIdParser.parseIds(tags);
            for(int tagId : tagsId)
            {
                // Check if tag id should be ignored
                boolean ignoreTag = false;
                // A null exclusion array means no tag is ignored.
                if (excludedIds != null)
                {
                    for(int ignoreId : excludedIds)
                    {
                        if (ignoreId == tagId)
                        {
                            ignoreTag = true;
                            break;
                        }
                    }
                }

                if (!ignoreTag)
                {
                    // Check the manager for the given id
                    TagManager.Tag tag = tm.getTag(groupId, tagId);
                    // Tags unknown to the group or disabled are skipped; duplicate ids in the
                    // string add the tag more than once.
                    if (tag != null && tag.enabled)
                    {
                        matches.add(tag);
                    }
                }
            }
        }

        return matches;
    }
}
