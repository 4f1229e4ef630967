/*
 * Builds the database loader behind the favourite shows list. The show ids held by
 * GOFavoriteManager are joined into the IN clause of one SQL query over ShowsExtended joined with
 * Venues, and the query is handed to a RawQueryLoader. The query also supplies an end date and
 * time when a show has none, and it computes a sort key for the titles.
 */
package com.allevan.android.goevent.root.mobile;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;

import java.util.Locale;
import androidx.loader.content.Loader;
import net.pelvevik.androidcolocator.database.RawQueryLoader;

/**
 * Fragment to display the favourite shows.
 */
public class FavoriteShowsFragment extends GOFavoritesFragment {

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Without an attached activity there is no context for the favourites or the loader, so no
        // loader is created.
        if (getActivity() == null)
            return null;


        // The %% stays a literal percent for LIKE, and %1$s receives the comma-joined ids, so ids
        // 3 and 7 give "IN (3, 7)". A missing time_end becomes start plus 75 minutes: a 23:00
        // start gives 00:15 on the next date. TitleOrder lowercases the title and removes "the ",
        // so "The Band" sorts as "band".
        String sql = String.format(Locale.US, "SELECT ShowsExtended._id AS Id, ShowsExtended.object_type AS ObjectType, " +
                        "ShowsExtended.object_id AS ObjectId, ShowsExtended.ref_date AS ShowDateStart, " +
                        "ShowsExtended.date_start AS DateStart, ShowsExtended.time_start AS TimeStart, " +
                        "CASE WHEN ShowsExtended.time_end IS NULL THEN DATE(DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')) ELSE ShowsExtended.date_end END AS DateEnd, " +
                        "CASE WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes') ELSE ShowsExtended.time_end END AS TimeEnd, " +
                        "ShowsExtended.object_title AS Title, Venues.title AS Subtitle, ShowsExtended.object_photo_suffix AS PhotoSuffix, ShowsExtended.tags AS Tags, " +
                        "1 AS TagType, CASE WHEN LOWER(ShowsExtended.object_title) LIKE 'the %%' THEN REPLACE(LOWER(ShowsExtended.object_title), 'the ', '') ELSE LOWER(ShowsExtended.object_title) END AS TitleOrder " +
                        "FROM ShowsExtended, Venues WHERE ShowsExtended._id IN (%1$s) AND " +
                        "ShowsExtended.venue_id = Venues._id ORDER BY ShowDateStart ASC, CASE " +
                        "WHEN DateStart IS NULL THEN ShowDateStart ELSE DateStart END ASC, " +
                        "TimeStart ASC, TitleOrder COLLATE LOCALIZED ASC",
                TextUtils.join(", ", GOFavoriteManager.getInstance(getContext()).getShows()));


        // No selection arguments are passed because the ids are already written into the SQL text.
        return new RawQueryLoader(getContext(), sql, null);


    }
}
