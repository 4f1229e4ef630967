/*
 * Loads the show rows for one venue. getRequest builds a SQL query that joins Venues with
 * ShowsExtended for venueId. The overrides give CursorLoaderBase the loader id and default object
 * type, and tell it whether ads are enabled for the Venues place and how often they appear. The
 * column aliases are the names read elsewhere: the sort key factories use ShowDateStart and
 * ShowTimeStart, and ShowListFragment uses Latitude, Longitude and the venue fields.
 */
package net.pelvevik.androidcolocator.venuedetails

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.provider.CursorLoaderBase
import net.pelvevik.androidcolocator.ads.Ad
import net.pelvevik.androidcolocator.ads.AdsHelper
import java.util.Locale

class VenueShowsLoader(activity: FragmentActivity, listener: CursorLoaderBase.LoaderListener, private val venueId: Int) :
        CursorLoaderBase(
                activity, listener) {

    override fun isAdsEnabled(context: Context) =
            AdsHelper.isEnabled(context, Ad.Place.Venues)

    override fun getDefaultObjectType() = -1
    override fun getLoaderId() = LOADER_ID
    /**
     * Parses the configured string as an Int and falls back to 1 when it is not a number, so "5"
     * gives 5 and "abc" gives 1.
     */
    override fun getAdsInterval(context: Context) =
            ConfigManager.getInstance(context).getString(501504).toIntOrNull()
                    ?: 1

    override fun getTagFormatterInWhereCondition() = true
    /**
     * NbObjects counts every Shows row for the venue inside its own subquery. TitleOrder
     * lowercases the title and, for titles starting with "the ", removes occurrences of "the "
     * before the final collated sort.
     */
    override fun getRequest(): String {
        // Locale.US formats the %1$d venue id in ASCII digits. The %% in the LIKE pattern becomes
        // a single %, so titles starting with "the " match, and ##TAG_FILTER## passes through the
        // formatting as literal text.
        return String.format(Locale.US,
                "SELECT ShowsExtended.object_type                       AS ObjectType" +
                        ", ShowsExtended.object_id                         AS ObjectId" +
                        ", ShowsExtended.object_title                             AS Title" +
                        ", ShowsExtended.object_subtitle                          AS Subtitle" +
                        ", ShowsExtended.object_photo_suffix AS PhotoSuffix" +
                        ", Venues.title                            AS VenueTitle" +
                        ", Venues.subtitle                         AS VenueSubtitle" +
                        ", Venues.gps_latitude                     AS Latitude" +
                        ", Venues.gps_longitude                    AS Longitude" +
                        ", Venues.pin_image                        AS PinImage" +
                        ", Venues.pin_color                        AS PinColor" +
                        ", Venues.is_rateable                      AS Rateable" +
                        ", ShowsExtended._id                               AS Id" +
                        ", ShowsExtended.ref_date                          AS ShowDateStart" +
                        ", ShowsExtended.time_start                        AS ShowTimeStart" +
                        ", ShowsExtended.date_end                          AS ShowDateEnd" +
                        ", ShowsExtended.time_end                          AS ShowTimeEnd" +
                        ", ShowsExtended.tags                              AS Tags" +
                        ", 1                                               AS TagType" +
                        ", (SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects" +
                        ", CASE WHEN LOWER(ShowsExtended.object_title) LIKE 'the %%' THEN REPLACE(LOWER(ShowsExtended.object_title), 'the ', '') ELSE LOWER(ShowsExtended.object_title) END AS TitleOrder" +
                        " FROM Venues, ShowsExtended" +
                        " WHERE Venues._id = %1\$d AND ShowsExtended.venue_id = Venues._id" +
                        " ##TAG_FILTER##" +
                        " ORDER BY ShowsExtended.ref_date, ShowsExtended.date_start, ShowsExtended.time_start, ShowsExtended.time_end, TitleOrder COLLATE LOCALIZED ASC", venueId)
    }

    companion object {
        private const val LOADER_ID = 8
    }
}
