package net.pelvevik.androidcolocator.schedule2;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.goframework.provider.CursorLoaderBase;

import net.pelvevik.androidcolocator.database.RawQueryLoader;
import net.pelvevik.androidcolocator.filter.Venue;

/**
 * Loads the shows of the programme, with the fields the list and the date sections read; once a
 * venue is set, only the shows at that venue.
 */
public class ShowsListAdapter extends CursorLoaderBase {

    private Venue venue;

    public ShowsListAdapter(FragmentActivity activity, LoaderListener listener) {
        super(activity, listener);
    }

    /** Takes effect at the next run; null for every venue. */
    public void setVenue(Venue venue) {
        this.venue = venue;
    }

    @Override
    public int getLoaderId() {
        return 3;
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
        // The sort orders end with a comma: the title breaks the remaining ties.
        return "SELECT ShowsExtended.object_type AS ObjectType"
                + ", ShowsExtended.object_id AS ObjectId"
                + ", ShowsExtended.object_title AS Title"
                + ", ShowsExtended.object_subtitle AS Subtitle"
                + ", ShowsExtended.object_photo_suffix AS PhotoSuffix"
                + ", Venues.title AS VenueTitle"
                + ", ShowsExtended._id AS Id"
                + ", ShowsExtended.ref_date AS RefDate"
                + ", ShowsExtended.date_start AS ShowDateStart"
                + ", ShowsExtended.time_start AS ShowTimeStart"
                + ", ShowsExtended.date_end AS ShowDateEnd"
                + ", ShowsExtended.time_end AS ShowTimeEnd"
                + ", ShowsExtended.tags AS Tags"
                + " FROM ShowsExtended LEFT JOIN Venues ON Venues._id = ShowsExtended.venue_id"
                + " WHERE ShowsExtended.ref_date IS NOT NULL"
                + (venue != null ? " AND ShowsExtended.venue_id = ?" : "")
                + " ##TAG_FILTER##"
                + " ORDER BY ##SORT_ORDER## Title COLLATE LOCALIZED ASC";
    }

    @Override
    protected RawQueryLoader createCursor() {
        String[] args = venue != null ? new String[] {String.valueOf(venue.getId())} : null;
        return new RawQueryLoader(context, getRequest(), tagFormatter, getTagFormatterInWhereCondition(), getSortOrder().orderBy, args);
    }
}
