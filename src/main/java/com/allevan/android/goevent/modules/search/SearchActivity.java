/*
 * Handles a search request: it runs the typed query against one data set, chosen by the search
 * type in the request's app data, and lists the matches. Events, shows, artists and venues are
 * searched with SQL through a loader, whose cursor feeds a CursorListAdapter. Map searches instead
 * filter and sort a venue list passed in the extras, and the result feeds SearchResultAdapter.
 * Each search also saves a recent query and records analytics metrics. Whether cursorAdapter was
 * set tells the click handler which of the two paths built the list.
 */
package com.allevan.android.goevent.modules.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.allevan.android.goevent.gcframework.GCFragmentActivity;
import com.allevan.android.goevent.goframework.DetailIntentFactory;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager;
import com.allevan.android.goevent.goframework.manager.LocationTracker;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.goevent.goframework.search.GOSearchRecentSuggestionsProvider;
import com.allevan.android.goevent.goframework.widget.EmptyView;
import com.allevan.android.summerfest.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

import net.pelvevik.androidcolocator.adapter.CursorListAdapter;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.fancam.CursorUtils;
import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.database.RawQueryLoader;
import net.pelvevik.androidcolocator.database.SearchFilterCursor;
import net.pelvevik.androidcolocator.filter.FilterResult;
import net.pelvevik.androidcolocator.metrics.ViewMetric;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;
import net.pelvevik.androidcolocator.search.SearchFilter;
import net.pelvevik.androidcolocator.search.SearchResultItem;

public class SearchActivity extends GCFragmentActivity implements AdapterView.OnItemClickListener {

    /**
     * Set only when the SQL loader delivers a cursor; it stays null on the map path, and
     * onItemClick relies on that to choose how to react to a click.
     */
    private CursorListAdapter cursorAdapter;
    /**
     * Map results in the order the adapter shows them, so a list position indexes straight into
     * it; starts empty for every search intent.
     */
    private ArrayList<SearchResultItem> results;
    /**
     * Stays 0 when the intent carries no app data bundle, so no case of the switch runs.
     */
    private int searchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Only a search intent builds the screen; any other action leaves the activity without a
        // content view.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            results = new ArrayList<>();
            setContentView(R.layout.search);
            // The toolbar is optional in the layout, so the action bar is set only when one is
            // present.
            if (findViewById(R.id.toolbar) != null) {
                setupMenuBar();
            }

            String query = intent.getStringExtra(SearchManager.QUERY);
            final ListView listView = (ListView) findViewById(android.R.id.list);
            final EmptyView emptyView = (EmptyView) findViewById(android.R.id.empty);

            ThemeManager.getInstance(this).styleListView(listView);

            setTitle(query);

            // The mode argument must match the mode the suggestions provider under this authority
            // was configured with.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(SearchActivity.this,
                    GOSearchRecentSuggestionsProvider.AUTHORITY, 1);
            suggestions.saveRecentQuery(query, null);

            final DatabaseManager dm = DatabaseManager.getInstance(this);
            dm.getDatabase();

            String sql = null;
            boolean filterTags = false;

            Bundle args = getIntent().getBundleExtra(SearchManager.APP_DATA);
            if (args != null) {
                searchType = args.getInt("com.allevan.android.goevent.extra.SEARCH_TYPE");

                // Doubling single quotes keeps the text inside the SQL string literal: rock'n
                // becomes rock''n, and the pattern LIKE '%%%1$s%%' then formats to LIKE
                // '%rock''n%', a substring match.
                String escapedQuery = query.replaceAll("'", "''");
                // Analytics gets the raw, unescaped query, once for every search, before the
                // type-specific metrics below.
                GOAnalyticsManager.Companion.from(SearchActivity.this).track(ViewMetric.SearchMetric.forQuery(query));

                switch (searchType) {
                    // Events matching in title, subtitle or description, sorted by title then
                    // subtitle with the localized collation; every row gets ObjectType 0.
                    case 1281:
                        sql = String.format(Locale.US,
                                "SELECT Events._id      AS Id, Events.title     AS Title, Events.subtitle AS Subtitle, Events.description AS Description, Events.photo_suffix AS PhotoSuffix, 0 AS ObjectType FROM Events WHERE (Events.title LIKE '%%%1$s%%' OR Events.subtitle LIKE '%%%1$s%%' OR Events.description LIKE '%%%1$s%%') ##TAG_FILTER## ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC",
                                escapedQuery);
                        // The ##TAG_FILTER## marker stays in the SQL text, and this flag travels
                        // with the SQL to RawQueryLoader.
                        filterTags = true;

                        GOAnalyticsManager.Companion.from(SearchActivity.this).track(ViewMetric.EventMetric.search(query));
                        GOAnalyticsManager.Companion.from(SearchActivity.this).track(ViewMetric.SearchMetric.forObjectType(ViewMetric.SearchMetric.ObjectType.EVENT.getType()));
                        break;
                    // Matching artists and events are merged with UNION ALL, tagged 2 and 0 as
                    // ObjectType, then inner-joined with ShowsExtended, so only objects with a
                    // show row appear, once per such row; filterTags stays false here.
                    case 1282:
                        sql = String.format(Locale.US,
                                "SELECT Id, Title, Subtitle, Description, PhotoSuffix, ObjectType FROM ( SELECT Artists._id      AS Id, Artists.title     AS Title, Artists.subtitle AS Subtitle, Artists.description AS Description, Artists.photo_suffix AS PhotoSuffix, 2 AS ObjectType FROM Artists WHERE Artists.title LIKE '%%%1$s%%' OR Artists.subtitle LIKE '%%%1$s%%' OR Artists.description LIKE '%%%1$s%%' UNION ALL SELECT Events._id      AS Id, Events.title     AS Title, Events.subtitle AS Subtitle, Events.description AS Description, Events.photo_suffix AS PhotoSuffix, 0 AS ObjectType FROM Events WHERE Events.title LIKE '%%%1$s%%' OR Events.subtitle LIKE '%%%1$s%%' OR Events.description LIKE '%%%1$s%%' ) INNER JOIN ShowsExtended ON ShowsExtended.object_id = Id ##TAG_FILTER## ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC",
                                escapedQuery);
                        GOAnalyticsManager.Companion.from(SearchActivity.this).track(ViewMetric.SearchMetric.forObjectType(ViewMetric.SearchMetric.ObjectType.SHOW.getType()));
                        GOAnalyticsManager.Companion.from(SearchActivity.this).track(ViewMetric.ShowMetric.search(query));
                        break;
                    case 1283:
                        sql = String.format(Locale.US,
                                "SELECT Artists._id      AS Id, Artists.title     AS Title, Artists.subtitle AS Subtitle, Artists.description AS Description, Artists.photo_suffix AS PhotoSuffix, 2 AS ObjectType FROM Artists WHERE (Artists.title LIKE '%%%1$s%%' OR Artists.subtitle LIKE '%%%1$s%%' OR Artists.description LIKE '%%%1$s%%') ##TAG_FILTER## ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC",
                                escapedQuery);
                        filterTags = true;

                        GOAnalyticsManager.Companion.from(SearchActivity.this).track(ViewMetric.MetricBuilder.search(query));
                        GOAnalyticsManager.Companion.from(SearchActivity.this).track(ViewMetric.SearchMetric.forObjectType(ViewMetric.SearchMetric.ObjectType.ARTIST.getType()));
                        break;
                    case 1284:

                        // Without a map id nothing is searched: results stays empty and no adapter
                        // is set, so the empty view shows.
                        int mapId = args.getInt("com.allevan.android.goevent.extra.MAP_ID", -1);
                        if (mapId != -1) {
                            final Context appContext = getApplicationContext();

                            // SearchFilter takes the venue list serialized into the extras plus
                            // the query, and its filter() output replaces results.
                            results = (ArrayList<SearchResultItem>) new SearchFilter<SearchResultItem>(
                                    (ArrayList<SearchResultItem>) args.getSerializable("com.allevan.android.goevent.extra.MAP_VENUES"),
                                    query,
                                    new Comparator<SearchResultItem>() {

                                        @Override
                                        public int compare(SearchResultItem lhs, SearchResultItem rhs) {
                                            LocationTracker locationTracker = LocationTracker.getInstance(appContext);
                                            // Distances are capped at 31 before subtracting, so
                                            // nearness orders items only within that range: 5 and
                                            // 40 give 5 - 31 = -26, lhs first, while 40 and 90
                                            // both cap at 31 and tie. The cast to int also turns
                                            // any difference below one into a tie.
                                            int comparison = (int) (Math.min(locationTracker.distanceFromLast(lhs.getPosition(), SearchActivity.this), 31) -
                                                    Math.min(locationTracker.distanceFromLast(rhs.getPosition(), SearchActivity.this), 31));
                                            // On a distance tie, rank decides, lower first, but
                                            // only when either item has type 0 and the ranks
                                            // differ.
                                            if ((lhs.getType() == 0 || rhs.getType() == 0) &&
                                                    (lhs.getRank()) != (rhs.getRank()) &&
                                                    0 == comparison) {
                                                comparison = lhs.getRank() - rhs.getRank();
                                            }
                                            if (0 == comparison) {
                                                // Any remaining tie falls back to case-insensitive
                                                // title order.
                                                comparison += lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                                            }

                                            return comparison;
                                        }
                                    }).filter();

                            // The activity is passed too, so the adapter can describe each item's
                            // distance.
                            SearchResultAdapter adapter = new SearchResultAdapter(appContext, results, this);
                            if (listView != null) {
                                listView.setAdapter(adapter);
                            }

                            GOAnalyticsManager.Companion.from(SearchActivity.this).track(ViewMetric.Companion.forMap(String.valueOf(mapId)));
                            GOAnalyticsManager.Companion.from(SearchActivity.this).track(ViewMetric.MapMetric.search(query));
                            GOAnalyticsManager.Companion.from(SearchActivity.this).track(ViewMetric.SearchMetric.forObjectType(ViewMetric.SearchMetric.ObjectType.MAP.getType()));
                        }
                        break;
                    case 1285:
                        sql = String.format(Locale.US,
                                "SELECT Venues._id      AS Id, Venues.title     AS Title, Venues.subtitle AS Subtitle, Venues.description AS Description, Venues.photo_suffix AS PhotoSuffix, 4 AS ObjectType FROM Venues WHERE (Venues.title LIKE '%%%1$s%%' OR Venues.subtitle LIKE '%%%1$s%%' OR Venues.description LIKE '%%%1$s%%') ##TAG_FILTER##  ORDER BY Title COLLATE LOCALIZED, Subtitle COLLATE LOCALIZED ASC",
                                escapedQuery);
                        filterTags = true;

                        GOAnalyticsManager.Companion.from(SearchActivity.this).track(ViewMetric.AnalyticsEvents.search(query));
                        GOAnalyticsManager.Companion.from(SearchActivity.this).track(ViewMetric.SearchMetric.forObjectType(ViewMetric.SearchMetric.ObjectType.VENUE.getType()));
                        break;
                }

                // sql stays null for the map case and for any unknown type, and both skip the
                // loader.
                if (null != sql) {
                    final FilterResult tagFormatter =
                            (FilterResult) args.getSerializable("com.allevan.android.goevent.extra.TAG_FORMATTER");

                    // Final copies so the anonymous loader callbacks can capture them.
                    final String sqlQuery = sql;
                    final boolean tagFilterEnabled = filterTags;

                    // Loader id 1: initLoader reuses an existing loader with this id, so a
                    // recreated activity receives the earlier cursor instead of starting a new
                    // load.
                    LoaderManager.getInstance(this).initLoader(1, null, new LoaderManager.LoaderCallbacks<Cursor>() {

                        @Override
                        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
                            return new RawQueryLoader(SearchActivity.this, sqlQuery, tagFormatter, tagFilterEnabled,
                                    null, null);
                        }

                        @Override
                        public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
                            // The adapter keys rows by the Id column, which every SQL above
                            // aliases, and the wrapper is given the query as well.
                            SearchFilterCursor resultCursor = new SearchFilterCursor(cursor, query);
                            cursorAdapter = new CursorListAdapter(SearchActivity.this, resultCursor, "Id");
                            listView.setAdapter(cursorAdapter);
                        }

                        @Override
                        public void onLoaderReset(Loader<Cursor> cursorLoader) {
                            cursorLoader.cancelLoad();
                        }
                    });
                }
            }

            // The empty view is set up on every path, including map searches and intents without
            // app data.
            emptyView.setTitle(ConfigManager.getInstance(this).getString(50704));

            listView.setEmptyView(emptyView);
            // One listener serves both adapters; onItemClick tells them apart.
            listView.setOnItemClickListener(this);
        }
    }

    /** The layout's toolbar is the action bar: it shows the query as the title. */
    @Override
    protected void setupMenuBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    /**
     * Two click paths. SQL results open the object through DetailIntentFactory. Map results store the
     * chosen item's type and value in preferences and close the screen, so the caller can read the
     * selection.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (null != cursorAdapter) {

            // The cursor is moved to the clicked row before it is read.
            Cursor c = cursorAdapter.getCursor();
            // An out-of-range position makes the click do nothing.
            if (!c.moveToPosition(position)) {
                return;
            }

            // Both columns are the aliases from the SQL above; ObjectType is 0, 2 or 4 depending
            // on the table the row came from.
            int objectId = CursorUtils.getInt(c, "Id");
            int objectType = CursorUtils.getInt(c, "ObjectType");

            Intent i = DetailIntentFactory
                    .create(this, objectType, objectId);
            // DetailIntentFactory may return no intent for an object type; in that case the click does
            // nothing.
            if (null != i) {
                startActivity(i);
            }
        } else { //SearchResultItem from MAPS
            PreferenceStore store = new PreferenceStore("goevent",
                    this.getApplicationContext());
            SharedPreferences.Editor editor = store.edit();

            // commit() writes synchronously, so the choice is stored before finish() closes the
            // screen.
            editor.putInt(PreferenceKeys.mapSearchResultTypeKey(), results.get(position).getType());
            editor.putString(PreferenceKeys.mapSearchResultIdKey(), results.get(position).getValue());
            editor.commit();

            this.finish();
        }
    }
}
