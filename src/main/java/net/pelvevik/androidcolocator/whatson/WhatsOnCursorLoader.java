/*
 * Builds a list of Show objects from the rows of the shows query and sorts them by combined start
 * date and time. CursorListTask runs buildResult and passes the list to its listener, and the
 * FilterResult source supplies each row's tag color.
 */
package net.pelvevik.androidcolocator.whatson;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.pelvevik.androidcolocator.common.CursorListTask;
import net.pelvevik.androidcolocator.fancam.CursorUtils;
import net.pelvevik.androidcolocator.filter.FilterResult;

public class WhatsOnCursorLoader extends CursorListTask {
    private FilterResult source;

    public WhatsOnCursorLoader(Context context, FilterResult source, CursorListTask.ResultListener listener) {
        super(context, listener);
        this.source = source;
    }

    @Override
    protected List<Show> buildResult(Context context, Cursor cursor) {
        // Stays null when the cursor is null or has no rows, and the caller treats null as an
        // empty result.
        List<Show> result = null;
        if (null != cursor) {
            while (cursor.moveToNext()) {
                if (result == null)
                    result = new ArrayList<Show>();
                Show show = new Show();

                result.add(show);

                // Date and time are stored in separate fields; compareStartTime combines them when
                // sorting.
                show.startDateTime = CursorUtils.getDate(cursor, "ShowDateTimeStart");
                show.startTime = CursorUtils.getTime(cursor, "ShowTimeStart");

                CursorUtils.getDate(cursor, "ShowDateTimeEnd");
                show.endTime = CursorUtils.getTime(cursor, "ShowTimeEnd");

                show.objectId = CursorUtils.getInt(cursor, "ObjectId");
                show.objectType = CursorUtils.getInt(cursor, "ObjectType");
                show.title = CursorUtils.getString(cursor, "Title");
                show.venueTitle = CursorUtils.getString(cursor, "VenueTitle");
                show.photoSuffix = CursorUtils.getString(cursor, "PhotoSuffix");

                int hasTimeEnd = CursorUtils.getInt(cursor, "ShowHasTimeEnd");
                // The column is 1 when the show has its own end time and 0 when the query derived
                // one.
                show.hasTimeEnd = hasTimeEnd == 1;

                show.tagColor = source.readTagColor(context, cursor);

                // Coordinates count only when both Latitude and Longitude are non-null.
                show.hasCoordinates = (!CursorUtils.isNull(cursor, "Latitude") && !CursorUtils
                        .isNull(cursor, "Longitude"));
                if (show.hasCoordinates) {
                    CursorUtils.getDouble(cursor, "Latitude");
                    CursorUtils.getDouble(cursor, "Longitude");
                }

            }
            // The cursor is closed once all rows are read, so it cannot be reused afterwards.
            cursor.close();
        }

        if (null != result) {
            // Collections.sort is stable, so shows with equal start times keep their cursor order.
            Collections.sort(result, new Comparator<Show>() {
                @Override
                public int compare(Show lhs, Show rhs) {
                    return lhs.compareStartTime(rhs);
                }
            });
        }

        return result;
    }
}
