package com.allevan.android.goevent.modules.timeline;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.goframework.provider.CursorLoaderBase;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

/**
 * Loads every timed show of the programme with its venue, in start order, for the timeline; the
 * tag filter set on it narrows the shows.
 */
public class TimelineLoader extends CursorLoaderBase {

    private static final GOSortOrderView.SortOrder START_ORDER = new GOSortOrderView.SortOrder(50900, 50908,
            "ShowsExtended.date_start, ShowsExtended.time_start, Venues.title COLLATE LOCALIZED ASC");

    public TimelineLoader(FragmentActivity activity, LoaderListener listener) {
        super(activity, listener);
        setSortOrder(START_ORDER);
    }

    @Override
    public int getLoaderId() {
        return 5;
    }

    /** Rows carry the ObjectType of the artist or event each show points to. */
    @Override
    public int getDefaultObjectType() {
        return -1;
    }

    @Override
    protected boolean getTagFormatterInWhereCondition() {
        return true;
    }

    @Override
    public String getRequest() {
        return "SELECT ShowsExtended._id AS Id"
                + ", ShowsExtended.object_type AS ObjectType"
                + ", ShowsExtended.object_id AS ObjectId"
                + ", ShowsExtended.object_title AS Title"
                + ", Venues._id AS VenueId"
                + ", Venues.title AS VenueTitle"
                + ", ShowsExtended.ref_date AS RefDate"
                + ", ShowsExtended.date_start AS ShowDateStart"
                + ", ShowsExtended.time_start AS ShowTimeStart"
                + ", ShowsExtended.date_end AS ShowDateEnd"
                + ", ShowsExtended.time_end AS ShowTimeEnd"
                + ", ShowsExtended.tags AS Tags"
                + " FROM ShowsExtended LEFT JOIN Venues ON Venues._id = ShowsExtended.venue_id"
                + " WHERE ShowsExtended.ref_date IS NOT NULL"
                + " AND ShowsExtended.date_start IS NOT NULL AND ShowsExtended.time_start IS NOT NULL"
                + " ##TAG_FILTER##"
                + " ORDER BY ##SORT_ORDER##";
    }
}
