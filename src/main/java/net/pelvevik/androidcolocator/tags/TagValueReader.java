/*
 * Resolves a tag's numeric value from either a message or a cursor row. Both paths read the Tags
 * string and TagType, and findTagValue parses the string into ids and looks each one up through
 * TagManager.
 */
package net.pelvevik.androidcolocator.tags;

import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.goframework.manager.TagManager;

import net.pelvevik.androidcolocator.config.ContentTypes;
import net.pelvevik.androidcolocator.f8.TagIdParser;
import net.pelvevik.androidcolocator.fancam.CursorUtils;
import net.pelvevik.androidcolocator.model.TypedMap;
import net.pelvevik.androidcolocator.tagging.TagResolver;

public class TagValueReader implements TagResolver {

    /**
     * Returns the value of the first id, in parsed order, that TagManager knows for the given
     * type. It returns 0 when parsing yields null or no id matches, so callers cannot tell a
     * missing tag from a tag whose value is 0.
     */
    private int findTagValue(Context context, String tagsString, int tagType) {
        int[] tagIds = TagIdParser.parseIds(tagsString);
        if(tagIds != null) {
            for (int tagId : tagIds) {
                TagManager.Tag tag = TagManager.getInstance(context).getTag(tagType, tagId);
                if (tag != null) {
                    return tag.value;
                }
            }
        }

        ContentTypes.ErrorCode errorCode = ContentTypes.defaultErrorCode;
        return 0; // Error : tags not found
    }

    public int readTagValue(Context context, TypedMap message) {
        String tagsString = message.getString("Tags");
        int tagType = message.getInt("TagType");

        return findTagValue(context, tagsString, tagType);
    }

    @Override
    public int readTagValueFromCursor(Context context, Cursor cursor) {
        String tagsString = CursorUtils.getString(cursor, "Tags");
        int tagType = CursorUtils.getInt(cursor, "TagType");

        return findTagValue(context, tagsString, tagType);
    }
}
