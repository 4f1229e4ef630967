/*
 * Shows the stored items of one feed as a list, starts a sync of that feed through RssService, and
 * opens a tapped item either in the detail page or in a web view. The feed type comes from the
 * fragment arguments and is shared by the sync intent, the loader query, and the click and binding
 * rules. The loader selects only rows whose rss_type equals the absolute hash of the feed URL, so
 * only rows stored with that same value appear. Views are created in onCreateView and released in
 * onDestroyView.
 */
package com.allevan.android.goevent.modules.rssfeed;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.util.DateFormatter;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.CursorListFragment;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.goevent.goframework.provider.FeedContract;
import com.allevan.android.goevent.goframework.provider.FeedProvider;
import com.allevan.android.goevent.goframework.widget.ListItemSize;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.sql.DatabaseQueries;
import net.pelvevik.androidcolocator.web.WebContentFragment;

import java.util.Date;

public class RssListFragment extends CursorListFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Recreated in every onCreateView; its color fields are read at that point.
     */
    private RssAdapter adapter;
    private ListView listView;
    private StatefulView statefulView;

    /**
     * Cached after the first lookup in getFeedType; null means the argument has not been read yet.
     */
    private FeedType feedType = null;
    private FeedType getFeedType() {
        if(feedType == null) {
            // A missing FEED_TYPE argument falls back to RSS_2. getArguments() must be non-null
            // for this lookup.
            feedType = (getArguments().getSerializable("com.allevan.android.goevent.extra.FEED_TYPE") == null)
                    ? FeedType.RSS_2
                    : (FeedType)getArguments().getSerializable("com.allevan.android.goevent.extra.FEED_TYPE");
            if(feedType == null) {
                feedType = FeedType.RSS_2;
            }
        }
        return feedType;
    }

    /**
     * The service needs the feed type to pick its URL and handler, so the intent carries the same
     * type this list queries.
     */
    @Override
    protected Intent createSyncIntent() {
        Intent intent = new Intent(getContext(), RssService.class);
        intent.putExtra("com.allevan.android.goevent.extra.FEED_TYPE", getFeedType());
        return intent;
    }

    @Override
    protected CursorAdapter getCursorAdapter() {
        return adapter;
    }

    @Override
    protected String getErrorText() {
        return ConfigManager.getInstance(getContext()).getString(50702);
    }

    @Override
    protected ListView getListView() {
        return listView;
    }

    /**
     * Both placeholders of text 20016 receive the row position; for example, position 3 fills both
     * with 3.
     */
    @Override
    protected String getBackgroundName(int position) {
        return ConfigManager.getInstance(getContext()).formatText(
                20016, position, position);
    }

    @Override
    protected int getLoaderId() {
        return 21;
    }

    @Override
    protected StatefulView getStatefulView() {
        return statefulView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Feeds are stored per source, keyed by the hash of their URL
        CursorLoader cursorLoader = new CursorLoader(getActivity(), FeedContract.RssColumns.rssUri,
                FeedProvider.RssProjection.PROJECTION,
                "rss_type=" +
                        Math.abs(getFeedType().getUrl(getContext()).hashCode()),
                null, "date DESC");
        // Bundle.getInt returns 0 when the new-item count is absent, but args itself must not be
        // null here.
        setScrollOffset(args.getInt("com.allevan.android.goevent.extra.BUNDLE_EXTRA_NB_NEW_ITEMS"));
        return cursorLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflate(inflater, R.layout.go_list_with_refresh, container);

        final ConfigManager configManager = ConfigManager.getInstance(getContext());

        // The adapter starts without a cursor, so the list stays empty until a cursor is handed to
        // it.
        adapter = new RssAdapter(getContext());
        listView = (ListView) v.findViewById(android.R.id.list);
        ThemeManager.getInstance(getContext()).styleListView(listView);
        listView.setFastScrollEnabled(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        statefulView = (StatefulView) v.findViewById(R.id.stateful_view);
        statefulView.setLoadingText(configManager.getText(110));
        statefulView.setErrorTitle(configManager.getText(112));
        statefulView.setErrorSubtitle(configManager.getText(50702));
        statefulView.setEmptyTitle(configManager.getText(102900));
        statefulView.setImageResources("design_general_empty");
        statefulView.setState(StatefulView.STATE_LOADING);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the view references so the fragment does not keep the destroyed view tree; the
        // cached feedType stays for the next onCreateView.
        listView = null;
        statefulView = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Column indexes follow the provider projection as used here: 0 id, 1 title, 4 image, 5
        // content, 6 link and 8 timestamp.
        Cursor c = adapter.getCursor();
        c.moveToPosition(position);

        // Items without content open their link in a web view
        if (TextUtils.isEmpty(c.getString(5)) && (!getFeedType().equals(FeedType.GO_MANAGER_NEWS))) {
            Bundle b = new Bundle();
            b.putString("com.allevan.android.goevent.extra.URL", c.getString(6));
            startFragment(this, WebContentFragment.class, b);
        } else {
            // GO_MANAGER_NEWS items always open here, even with empty content. An unparsable
            // timestamp gives an empty date string instead of null.
            Bundle b = new Bundle();
            b.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_TITLE", c.getString(1));
            Date date = DatabaseQueries.parseTimestamp(c.getString(8));
            b.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_DATE",
                    (date == null) ? "" : DateFormatter.format(getContext(),
                            DateFormatter.Format.EEEEdMMMMyyyyHHmm, date));
            b.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_CONTENT", c.getString(5));
            b.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_IMAGE", c.getString(4));
            b.putString("com.allevan.android.goevent.extra.RSS_ELEMENT_ID", c.getString(0));
            startFragment(this, RssDetailFragment.class, b);
        }
    }

    @Override
    protected boolean shouldSyncOnCreate() {
        return true;
    }

    /**
     * Each row is a ListItemSize built in newView and filled in bindView from the current cursor
     * row.
     */
    private class RssAdapter extends CursorAdapter {

        /**
         * Theme colors are looked up once when the adapter is built in onCreateView, not once per
         * row.
         */
        private int newsImportantColor = ThemeManager.getInstance(getContext()).getColor("news_important");
        private int transparentColor = ThemeManager.getInstance(getContext()).getColor("transparent");

        public RssAdapter(Context context) {
            super(context, null, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ListItemSize lv = (ListItemSize) view;

            // Title
            lv.setTitle(Html.fromHtml(cursor.getString(1)).toString());


            // Column 2 is shown as stored, wrapped to the five subtitle lines set in newView.
            lv.setSubtitle(cursor.getString(2));

            // The list shows a short day-and-month date; an unparsable timestamp leaves the second
            // subtitle null.
            Date date = DatabaseQueries.parseTimestamp(cursor.getString(8));
            lv.setSubtitle2((date == null) ? null : DateFormatter.format(getContext(),
                            DateFormatter.Format.dMMM, date));

            // Thumbnails are shown when the rss_has_thumbnail config flag is set or the feed is
            // GO_MANAGER_NEWS; otherwise the image view is hidden.
            if (ConfigManager2.getInstance(context).getBoolean("rss_has_thumbnail")
                    || getFeedType().equals(FeedType.GO_MANAGER_NEWS)) {
                String imageUrl = cursor.getString(3);
                Drawable defaultDrawable = GOImageManager.getInstance(getContext()).getDrawable("default_th");
                // The default image is set before loading, so a recycled row does not keep the
                // previous row's picture, and rows without a URL still show a placeholder.
                lv.getImageView().setImageDrawable(defaultDrawable);
                if (imageUrl != null && !imageUrl.isEmpty()) {
                    GOImageManager.getInstance(getContext())
                            .loadSizedImage(imageUrl, lv.getImageView(),
                                    getResources().getDimensionPixelSize(R.dimen.cell_rss_image_size),
                                    getResources().getDimensionPixelSize(R.dimen.cell_rss_image_size));
                }
            } else {
                lv.hideImage();
            }

            // A zero in column 9 gives a transparent bar; any other value marks the row with the
            // news_important color.
            lv.setTagBarColor((cursor.getInt(9) == 0) ?
                    transparentColor : newsImportantColor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            ListItemSize lv = new ListItemSize(context);
            lv.setSize(ListItemSize.SizeOption.Adaptative);
            lv.setSubtitleLineCount(5);
            lv.setTagBarEnabled(true);
            return lv;
        }
    }
}
