/*
 * Chooses the SQL and the sort order for the discover list from the festival state. computedState
 * reads the configured state and adjusts it, and both query and sortOrder re-evaluate it on every
 * read, so each read may hit the database again through allShowsEnded. The Before and After states
 * get a union of discoverable events and artists ending in a ##SORT_ORDER## placeholder, paired
 * with the configured sort string from sortOrder. During gets a shows query with its own fixed
 * ORDER BY.
 */
package com.allevan.android.goevent.modules.base.discover

import android.content.Context
import android.database.Cursor
import com.allevan.android.goevent.goframework.manager.ConfigManager2
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView
import net.pelvevik.androidcolocator.config.ContentTypes.FestivalState
import net.pelvevik.androidcolocator.database.DatabaseManager
import net.pelvevik.androidcolocator.sql.DatabaseQueries
import java.util.Date
import java.util.Locale

class DiscoverQueryBuilder(private val context: Context) {

    /**
     * Any state other than the three handled here yields null, so callers must cope with having no
     * query.
     */
    val query: String?
        get() = when (computedState) {
            FestivalState.During -> buildShowsQuery()
            FestivalState.Before, FestivalState.After -> buildDiscoverQuery()
            else -> null
        }

    val sortOrder: GOSortOrderView.SortOrder
        get() = when (computedState) {
            // During and any other state get an empty sort string, because the shows query carries
            // its own ORDER BY.
            FestivalState.Before, FestivalState.After -> GOSortOrderView.SortOrder(-1, -1, ConfigManager2.getInstance(context).getDiscoverSortConfig().requestSortOrder)
            else -> GOSortOrderView.SortOrder(-1, -1, "")
        }

    /**
     * Ended shows take precedence over the mode flag. With state During and the last show over,
     * the result is After even when discover_during_mode is off. With shows still running, it is
     * Before if the flag is off and During if it is on. allShowsEnded runs only when the state is
     * During, since && short-circuits.
     */
    val computedState: FestivalState
        get() {
            var appState = ConfigManager2.getInstance(context).getState()

            // When the app state is 'during', and all shows are finished,
            // we display the current lineup as if it's the 'after' state.
            if (appState == FestivalState.During && allShowsEnded()) {
                appState = FestivalState.After
            }
            // Without the 'during' discover mode enabled, the 'during' state is displayed as 'before'.
            else if (appState == FestivalState.During &&
                !ConfigManager2.getInstance(context).getBoolean("discover_during_mode")) {
                appState = FestivalState.Before
            }

            return appState
        }

    /**
     * Returns a String for querying all the discoverable artists and events,
     * used in the 'before' and 'after' states.
     */
    private fun buildDiscoverQuery(): String {
        // The single format argument fills %1$s with an empty string, so the derived table gets no
        // alias, and %% becomes a literal % in the LIKE pattern. TitleOrder drops 'the ' for
        // sorting: 'The Cure' becomes 'cure', and REPLACE removes every occurrence, not only the
        // leading one. Events get ObjectType and TagType 0 and artists get 2, and UNION ALL keeps
        // rows from both tables even when they match.
        return String.format(Locale.US,
            "SELECT ObjectType, ObjectId, Id, Title, " +
                    "Subtitle, PhotoSuffix, " +
                    "Link1, Link2, Link3, Link4, Link5, Link6, " +
                    "SortOrder, Tags, TagType, " +
                    "CASE WHEN LOWER(Title) LIKE 'the %%' " +
                    "THEN REPLACE(LOWER(Title), 'the ', '') " +
                    "ELSE LOWER(Title) END AS TitleOrder " +
                    "FROM ( " +
                    "SELECT 0                   AS ObjectType, " +
                    "Events._id          AS ObjectId, " +
                    "Events._id          AS Id, " +
                    "Events.title        AS Title, " +
                    "Events.subtitle     AS Subtitle, " +
                    "Events.photo_suffix AS PhotoSuffix, " +
                    "Events.link1        AS Link1, " +
                    "Events.link2        AS Link2, " +
                    "Events.link3        AS Link3, " +
                    "Events.link4        AS Link4, " +
                    "Events.link5        AS Link5, " +
                    "Events.link6        AS Link6, " +
                    "Events.sort_order   AS SortOrder, " +
                    "Events.tags         AS Tags, " +
                    "0                   AS TagType " +
                    "FROM Events " +
                    "WHERE Events.discoverable = 1 " +
                    "UNION ALL " +
                    "SELECT 2                    AS ObjectType, " +
                    "Artists._id          AS ObjectId, " +
                    "Artists._id          AS Id, " +
                    "Artists.title        AS Title, " +
                    "Artists.subtitle     AS Subtitle, " +
                    "Artists.photo_suffix AS PhotoSuffix, " +
                    "Artists.link1        AS Link1, " +
                    "Artists.link2        AS Link2, " +
                    "Artists.link3        AS Link3, " +
                    "Artists.link4        AS Link4, " +
                    "Artists.link5        AS Link5, " +
                    "Artists.link6        AS Link6, " +
                    "Artists.sort_order   AS SortOrder, " +
                    "Artists.tags         AS Tags, " +
                    "2                    AS TagType " +
                    "FROM Artists " +
                    "WHERE Artists.discoverable = 1 " +
                    ") %1\$s " +
                    "ORDER BY ##SORT_ORDER##",
            "")
    }

    /**
     * Returns a String for querying all the discoverable shows with their
     * on-air state, used in the 'during' state.
     */
    private fun buildShowsQuery(): String {
        // The positional arguments are %1$d for the After value, %2$d for During, %3$d for Before
        // and %4$s for the current time. OnAir is Before while now precedes the start, After once
        // now passes the end (or 75 minutes past the start when time_end is NULL), and During
        // otherwise; a 22:00 show with no end time stays During until 23:15. The comparisons are
        // on text, so formatDateTime must produce text that orders like SQLite DATETIME output.
        // Shows without a start date or time, or without a matching venue, are left out.
        return String.format(Locale.US,
            "SELECT ShowsExtended._id           AS Id, " +
                    "ShowsExtended.object_type   AS ObjectType, " +
                    "ShowsExtended.object_id     AS ObjectId, " +
                    "ShowsExtended.object_title        AS Title, " +
                    "ShowsExtended.object_subtitle     AS Subtitle, " +
                    "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                    "ShowsExtended.object_link1        AS Link1, " +
                    "ShowsExtended.object_link2        AS Link2, " +
                    "ShowsExtended.object_link3        AS Link3, " +
                    "ShowsExtended.object_link4        AS Link4, " +
                    "ShowsExtended.object_link5        AS Link5, " +
                    "ShowsExtended.object_link6        AS Link6, " +
                    "ShowsExtended.ref_date     AS DateStart, " +
                    "ShowsExtended.time_start   AS TimeStart, " +
                    "ShowsExtended.date_end     AS DateEnd, " +
                    "ShowsExtended.time_end     AS TimeEnd, " +
                    "ShowsExtended.sort_order   AS SortOrder, " +
                    "CASE WHEN LOWER(ShowsExtended.object_title) LIKE 'the %%' " +
                    "THEN REPLACE(LOWER(ShowsExtended.object_title), 'the ', '') " +
                    "ELSE LOWER(ShowsExtended.object_title) END AS TitleOrder, " +
                    "Venues.title        AS VenueTitle, " +
                    "ShowsExtended.tags         AS Tags, " +
                    "1                          AS TagType, " +
                    "( CASE WHEN '%4\$s' < DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) THEN %3\$d " +
                    "WHEN ShowsExtended.date_end IS NOT NULL AND ShowsExtended.time_end IS NOT NULL AND '%4\$s' > DATETIME(ShowsExtended.date_end, ShowsExtended.time_end) THEN %1\$d " +
                    "WHEN ShowsExtended.time_end IS NULL AND '%4\$s' > DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') THEN %1\$d " +
                    "ELSE %2\$d END )                   AS OnAir " +
                    "FROM ShowsExtended, Venues " +
                    "WHERE ShowsExtended.date_start IS NOT NULL " +
                    "AND ShowsExtended.time_start IS NOT NULL " +
                    "AND Venues._id = ShowsExtended.venue_id " +
                    "AND ShowsExtended.object_discoverable = 1 " +
                    "ORDER BY OnAir, ShowsExtended.date_start, ShowsExtended.time_start, TitleOrder COLLATE LOCALIZED ASC",
            FestivalState.After.value,
            FestivalState.During.value,
            FestivalState.Before.value,
            DatabaseQueries.formatDateTime(Date()))
    }


    /**
     * Boolean method, true if all shows have ended, false otherwise.
     */
    private fun allShowsEnded(): Boolean {
        // Takes the latest end across every row of Shows, discoverable or not, using the start
        // plus 75 minutes where time_end is NULL. A null cursor, no row, or a NULL MaxDate all
        // give false; MaxDate is NULL for an empty table, or when every row has NULL dates, since
        // MAX skips NULLs.
        val dbm = DatabaseManager.getInstance(context)
        var allShowsEnded = false

        val query = "SELECT MAX(CASE WHEN Shows.time_end IS NULL " +
                "THEN DATETIME(Shows.date_start, Shows.time_start, '+75 minutes') " +
                "ELSE DATETIME(Shows.date_end, Shows.time_end) END) AS MaxDate " +
                "FROM Shows"

        val cursor: Cursor? = DatabaseQueries.query(dbm.database, query)
        if (cursor != null) {
            if (cursor.moveToNext()) {
                val date = cursor.getString(0)
                if (!date.isNullOrEmpty()) {
                    allShowsEnded = DatabaseQueries.parseTimestamp(date).time < Date().time
                }
            }
            cursor.close()
        }
        return allShowsEnded
    }
}
