/*
 * Shows what is on now in a popup: a list of shows that overlap the period from now to now plus a
 * configured range, or, when there are none, the start of the next show or an end-of-event
 * message. Loading runs in two stages. loadData restarts the LOADER_WHATSON_ALL query,
 * onLoadFinished hands its cursor to a WhatsOnCursorLoader, and onResult either fills ShowAdapter
 * or restarts the LOADER_WHATSON_NEXT_SHOW query, whose single row is formatted in onLoadFinished.
 * The loadTask field is shared across these steps and blocks a new load while a cursor is still
 * being read. Refreshes are driven by popup and lifecycle callbacks and by refreshTask posted on
 * handler, while showState switches which of the four views is visible.
 */
package net.pelvevik.androidcolocator.whatson;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.allevan.android.goevent.gcframework.util.DateFormatter;
import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.goframework.GOBaseFragment;
import com.allevan.android.goevent.goframework.DetailIntentFactory;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.LocationTracker;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.goevent.goframework.widget.ListItemSize;
import com.allevan.android.summerfest.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.pelvevik.androidcolocator.common.CursorListTask;
import net.pelvevik.androidcolocator.common.TimeConstants;
import net.pelvevik.androidcolocator.database.RawQueryLoader;
import net.pelvevik.androidcolocator.fancam.CursorUtils;
import net.pelvevik.androidcolocator.sql.DatabaseQueries;
import net.pelvevik.androidcolocator.filter.FilterResult;
import net.pelvevik.androidcolocator.metrics.ViewMetric;
import net.pelvevik.androidcolocator.h8.TagFilterBase;

/**
 * Implements the popup, list click, task result, loader and location callbacks, so each step of
 * the load cycle calls back into this one instance.
 */
public class WhatsOnFragment extends GOBaseFragment implements GCPopup.PopupListener, AdapterView.OnItemClickListener,
        CursorListTask.ResultListener, LoaderManager.LoaderCallbacks<Cursor>, LocationTracker.LocationCallback2 {
    /**
     * Delay between reloads once refreshTask is running; each run reloads and then posts itself
     * again after this interval.
     */
    private static final long refreshInterval = TimeConstants.ONE_MINUTE_MILLIS;
    private static final long minRefreshInterval = TimeConstants.ONE_SECOND_MILLIS;
    /**
     * Upper bound for the wait in onLocationUpdate, five times minRefreshInterval, which is the
     * lower bound.
     */
    private static final long maxRefreshInterval = minRefreshInterval * 5L;

    // shows joined with their venue; ##TAG_FILTER## is filled in by the loader
    private static final String SHOWS_WITH_VENUE_SQL = "SELECT ShowsExtended.object_type                        AS ObjectType, ShowsExtended.object_id                          AS ObjectId, ShowsExtended.object_title                              AS Title, ShowsExtended.object_photo_suffix AS PhotoSuffix, Venues.gps_latitude                              AS Latitude, Venues.gps_longitude                             AS Longitude, Venues.title                                     AS VenueTitle, Venues._id                                       AS VenueId, DATETIME(ShowsExtended.date_start, ShowsExtended.time_start) AS ShowDateTimeStart, ShowsExtended.time_start                         AS ShowTimeStart, CASE WHEN ShowsExtended.time_end IS NULL THEN DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes') ELSE DATETIME(ShowsExtended.date_end, ShowsExtended.time_end) END AS ShowDateTimeEnd, CASE WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes') ELSE ShowsExtended.time_end END AS ShowTimeEnd, CASE WHEN ShowsExtended.time_end IS NULL THEN 0 ELSE 1 END AS ShowHasTimeEnd, ShowsExtended.tags                               AS Tags, 1                               AS TagType FROM ShowsExtended, Venues WHERE ( %1$s ) AND ShowsExtended.venue_id = Venues._id AND ShowsExtended.date_start IS NOT NULL AND ShowsExtended.time_start IS NOT NULL ##TAG_FILTER## ORDER BY ShowsExtended.date_start, ShowsExtended.time_start %2$s";

    /**
     * A Handler made with the no-argument constructor posts to the Looper of the thread that
     * creates the fragment; refreshTask is queued on it and removed from it in stopRefresh.
     */
    private final Handler handler = new Handler();
    /**
     * Repeating reload: once posted, it keeps running every refreshInterval until stopRefresh
     * removes it from handler.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loadData();
            handler.postDelayed(this, refreshInterval);
        }
    };

    /**
     * Which of progressBar, contentLayout, emptyLayout and eventOverText is on screen; applied by
     * showState.
     */
    private enum ViewState {
        LOADING,
        DATA_UPCOMING_SHOWS,
        DATA_NEXT_SHOW,
        AFTER_EVENT,
    }

    private ViewGroup emptyLayout;
    private View contentLayout;
    private ListView list;
    private ProgressBar progressBar;
    private TextView eventOverText;

    private FilterResult dataSource;
    private ShowAdapter adapter;
    private WhatsOnPopup popup;
    /**
     * Task reading the current LOADER_WHATSON_ALL cursor. It is non-null from onLoadFinished until
     * onResult or stopRefresh clears it, and loadData does nothing while it is set.
     */
    private CursorListTask loadTask;
    private TextView nextShowTime;
    /**
     * Checked by startRefresh and stopRefresh; stopRefresh only acts while it is true.
     */
    private boolean refreshing;
    private LocationTracker locationManager;

    public WhatsOnFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.whatson_popup, container, false);

        emptyLayout = result.findViewById(R.id.layout_empty);

        TextView textNextShowIs = emptyLayout.findViewById(R.id.text_next_show_is);
        textNextShowIs.setTextColor(ThemeManager.getInstance(getContext()).getColor("text_hint"));
        textNextShowIs.setText(ConfigManager.getInstance(getActivity()).getString(50202));

        TextView tvWhoIsPlaying = result.findViewById(R.id.text_who_is_playing);
        tvWhoIsPlaying.setTextColor(
                ThemeManager.getInstance(getContext()).getColorWithPressed("list_cell_text", "list_cell_text")
        );
        tvWhoIsPlaying.setText(ConfigManager.getInstance(getActivity()).getString(50200));

        nextShowTime = emptyLayout.findViewById(R.id.text_next_show_time);
        nextShowTime.setTextColor(ThemeManager.getInstance(getContext()).getColor("text_hint"));

        contentLayout = result.findViewById(R.id.layout_content);

        list = result.findViewById(R.id.list);
        list.setOnItemClickListener(this);

        progressBar = result.findViewById(R.id.progress_bar);

        eventOverText = result.findViewById(R.id.event_is_over);
        eventOverText.setTextColor(ThemeManager.getInstance(getContext()).getColor("text_hint"));
        eventOverText.setText(ConfigManager.getInstance(getActivity()).getString(50206));

        // Used only in onLocationUpdate, to read the GPS status.
        locationManager = LocationTracker.getInstance(getActivity());
        // onCreateLoader and WhatsOnCursorLoader both use dataSource, so loads are only valid
        // after onCreateView has created it.
        dataSource = new TagFilterBase(getActivity(), null, 1, false);
        // Starts in LOADING; the first list result or next-show answer replaces it.
        showState(ViewState.LOADING);

        return result;
    }

    @Override
    public boolean isFastBackgroundDrawingRequested() {
        return false;
    }

    /**
     * Each state leaves exactly one of the four views visible. LOADING hides the others with
     * INVISIBLE, which keeps their layout space, while the data states use GONE for what they
     * hide.
     */
    private void showState(ViewState state) {
        switch (state) {
            case LOADING:
                this.progressBar.setVisibility(View.VISIBLE);
                this.contentLayout.setVisibility(View.INVISIBLE);
                this.emptyLayout.setVisibility(View.INVISIBLE);
                this.eventOverText.setVisibility(View.INVISIBLE);
                break;
            case DATA_UPCOMING_SHOWS:
                this.progressBar.setVisibility(View.GONE);
                this.contentLayout.setVisibility(View.VISIBLE);
                this.emptyLayout.setVisibility(View.GONE);
                this.eventOverText.setVisibility(View.GONE);
                break;
            case DATA_NEXT_SHOW:
                this.progressBar.setVisibility(View.GONE);
                this.contentLayout.setVisibility(View.GONE);
                this.emptyLayout.setVisibility(View.VISIBLE);
                this.eventOverText.setVisibility(View.GONE);
                break;
            case AFTER_EVENT:
                this.progressBar.setVisibility(View.GONE);
                this.contentLayout.setVisibility(View.GONE);
                // emptyLayout stays INVISIBLE here rather than GONE, so it still takes up space
                // next to eventOverText.
                this.emptyLayout.setVisibility(View.INVISIBLE);
                this.eventOverText.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Show show = adapter.getItem(position);
        if (null != show) {
            // Records a view metric for the tapped show, then opens its detail screen by object
            // type and id.
            GOAnalyticsManager.Companion.from(getContext()).track(ViewMetric.Factory.createItemMetric(Integer.toString(show.objectId), null, show.title));
            startActivity(DetailIntentFactory.create(getActivity(), show.objectType, show.objectId));
        }
    }

    @Override
    public ViewMetric getViewMetric() {
        return ViewMetric.Factory.create();
    }

    /**
     * Turns Show objects into ListItemSize rows; the three format strings are read from
     * ConfigManager once, when the adapter is built.
     */
    public class ShowAdapter extends ArrayAdapter<Show> {
        private String startingAtFormat;
        private String runningFormat;
        private String noTimeText;

        public ShowAdapter(Context context, List<Show> result) {
            // Passing 0 as the resource id works here because getView builds its own ListItemSize
            // rows instead of inflating one.
            super(context, 0, result);

            startingAtFormat = ConfigManager.getInstance(context).getString(50207);
            runningFormat = ConfigManager.getInstance(context).getString(50208);
            noTimeText = ConfigManager.getInstance(context).getString(50209);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemSize item;

            Context context = getContext();
            // Rows are recycled: colors, size and tag bar are set only when a new ListItemSize is
            // made, while title, subtitles, image and tag color are reset on every call.
            if (null == convertView) {
                item = new ListItemSize(context);
                item.setTitleColor(ThemeManager.getInstance(getContext()).getColorWithPressedAndFallback("list_cell_title", "list_cell_title_pressed", "list_cell_title"));
                item.setSubtitleColor(ThemeManager.getInstance(getContext()).getColorWithPressedAndFallback("list_cell_text", "list_cell_text_pressed", "list_cell_text"));
                item.setSize(ListItemSize.SizeOption.Large);
                item.setTagBarEnabled(true);
            } else {
                item = (ListItemSize) convertView;
            }

            Show show = getItem(position);
            item.setTitle(show.title);

            StringBuilder sb = new StringBuilder();
            final long dateInMilliseconds = DateFormatter.millisOf(show.startDateTime);
            // A start date with millis above zero gives the day name followed by runningFormat
            // applied to the start time as HH:mm; otherwise the text depends on hasTimeEnd.
            if (dateInMilliseconds > 0) {
                String timeString = String.format(Locale.US, runningFormat, DateFormatter.format(context, DateFormatter.Format.HHmm, show.startTime));
                sb.append(String.format(Locale.US, "%s, %s", DateFormatter.formatDayName(context, show.startDateTime), timeString));
            } else {
                // Without an end time only noTimeText is shown; with one, noTimeText is followed
                // by startingAtFormat applied to endTime.
                if (!show.hasTimeEnd) {
                    sb.append(noTimeText);
                } else {
                    String timeString = String.format(Locale.US, startingAtFormat, DateFormatter.format(context, DateFormatter.Format.HHmm, show.endTime));
                    sb.append(String.format(Locale.US, "%s, %s", noTimeText, timeString));
                }
            }

            item.setSubtitle(sb);
            // The thumbnail is looked up by object type, id and photo suffix and loaded into the
            // row's image view.
            GOImageManager.getInstance(context).loadThumbnail(item.getImageView(), show.objectType, show.objectId, show.photoSuffix);

            sb = new StringBuilder();
            sb.append(show.venueTitle);
            // An empty venue title clears the second subtitle, so a recycled row does not keep the
            // previous show's venue.
            if (sb.length() > 0) {
                SpannableString spannableString = new SpannableString(sb);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 0, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                item.setSubtitle2(spannableString);
            } else
                item.setSubtitle2(null);

            item.setTagBarColor(show.tagColor);

            return item;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // popup is null until setPopup, and refresh restarts only when the popup is on screen,
        // matching onPopupShown.
        if (null != popup && popup.isShowing())
            startRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing stops the refresh whatever state the popup is in.
        stopRefresh();
    }

    @Override
    public void onPopupShown() {
        // Called through GCPopup.PopupListener when the popup appears; marks the fragment active,
        // then loads.
        onFragmentActive();
        startRefresh();
    }

    /**
     * Loads once, and only when not refreshing and attached. It posts nothing to handler, so
     * repeated reloads depend on onLocationUpdate posting refreshTask.
     */
    private void startRefresh() {
        if (!refreshing) {
            if (getActivity() != null) {
                loadData();
            }
        }
    }

    /**
     * Only acts while refreshing is true: removes any pending refreshTask, calls cancelListener on
     * the in-flight task and drops it so the next loadData can start over.
     */
    private void stopRefresh() {
        if (refreshing) {
            handler.removeCallbacks(refreshTask);
            if (null != loadTask) {
                loadTask.cancelListener();
                loadTask = null;
            }
            refreshing = false;
        }
    }

    @Override
    public void onClose() {
        // Mirrors onPopupShown: marks the fragment inactive and stops refreshing.
        onFragmentInactive();
        stopRefresh();
    }

    /**
     * onCreateLoader and onLoadFinished branch on these ids: LOADER_WHATSON_ALL builds the window
     * query, and any other id builds the next-show query.
     */
    private static final int LOADER_WHATSON_ALL = 270;
    private static final int LOADER_WHATSON_NEXT_SHOW = 269;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null when detached, since the loader needs getActivity().
        if (getActivity() == null)
            return null;

        // The SQL compares this text with DATETIME() results as strings, so its format must sort
        // the same way those values do.
        final String now = DatabaseQueries.formatDateTime(new Date());

        if (id == LOADER_WHATSON_ALL) {
            // The configured range is divided by 60000 to get minutes, e.g. 5400000 gives 90.00
            // minutes in the query; zero or a negative value leaves the window at 0 minutes.
            int timeRange = ConfigManager2.getInstance(getContext()).getInt("whatson_time_range");
            float limitTimeMinutes = 0.0f;
            if (timeRange > 0) {
                limitTimeMinutes = timeRange / 60000.0f;
            }
            // A show matches if it starts inside the window, ends inside it, or starts before it
            // and ends after it, so any show overlapping now to now plus the range is included.
            // With a 0-minute window the third test picks the shows running at this moment.
            String where =
                    "(ShowDateTimeStart >= '%1$s' AND ShowDateTimeStart <= DATETIME('%1$s', '+%2$1.2f minutes'))"
                    + " OR (ShowDateTimeEnd >= '%1$s' AND ShowDateTimeEnd <= DATETIME('%1$s', '+%2$1.2f minutes'))"
                    + " OR (ShowDateTimeStart <= '%1$s' AND ShowDateTimeEnd >= DATETIME('%1$s', '+%2$1.2f minutes'))";
            where = String.format(Locale.US, where, now, limitTimeMinutes);
            // The where text fills %1$s, and the empty second argument adds no LIMIT, so every
            // matching show comes back in date and time order.
            String sql = String.format(
                    Locale.US,
                    SHOWS_WITH_VENUE_SQL,
                    where,
                    ""
            );
            return new RawQueryLoader(getActivity(), sql, dataSource, true, null);
        }

        // Next-show query: shows starting at or after now, in date and time order and cut to one
        // row by LIMIT 1, so the cursor holds the earliest upcoming show or nothing.
        String where = "ShowDateTimeStart >= '%1$s'";
        where = String.format(Locale.US, where, now);
        String sql = String.format(Locale.US,
                SHOWS_WITH_VENUE_SQL,
                where,
                "LIMIT 1"
        );
        return new RawQueryLoader(getActivity(), sql, dataSource, true, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Ignores results that arrive after detaching, and any cursor already closed, such as one
        // WhatsOnCursorLoader has read and closed.
        if (getActivity() == null || null == cursor || cursor.isClosed())
            return;

        if (loader.getId() == LOADER_WHATSON_ALL) {
            loadTask = new WhatsOnCursorLoader(getActivity(), dataSource, this);
            // The task reads the cursor rows and returns its result through onResult; loadTask
            // stays set until then.
            loadTask.execute(cursor);
        } else {
            // One row means an upcoming show exists; no row means nothing starts after now, so the
            // after-event state is shown.
            if (cursor.moveToFirst()) {
                Date showTime = CursorUtils.getTime(cursor, "ShowTimeStart");
                String showTimeFormatted = DateFormatter.format(getActivity(), DateFormatter.Format.HHmm, showTime);
                // The displayed time comes from ShowTimeStart, while the day check uses the full
                // ShowDateTimeStart value.
                Date datetime = CursorUtils.getDateTime(cursor, "ShowDateTimeStart");

                String nextShowTimeText;
                Date now = new Date();
                // Three wordings: today gives the time only and shows the footer, tomorrow gives
                // the time only, and a later day gives the day-month date and the time; the footer
                // is hidden in the last two.
                if (DateFormatter.isSameDay(now, datetime)) {
                    String pattern = ConfigManager.getInstance(getActivity()).getString(50203);
                    nextShowTimeText = String.format(Locale.US, pattern, showTimeFormatted);
                    popup.showFooter();
                } else if (DateFormatter.isSameDay(DateFormatter.addDays(now, 1L), datetime)) {
                    String pattern = ConfigManager.getInstance(getActivity()).getString(50204);
                    nextShowTimeText = String.format(Locale.US, pattern, showTimeFormatted);
                    popup.hideFooter();
                } else {
                    String pattern = ConfigManager.getInstance(getActivity()).getString(50205);
                    String showDate = DateFormatter.format(getActivity(), DateFormatter.Format.dMMM, datetime);
                    nextShowTimeText = String.format(Locale.US, pattern, showDate, showTimeFormatted);
                    popup.hideFooter();
                }
                nextShowTime.setText(nextShowTimeText);
                showState(ViewState.DATA_NEXT_SHOW);
            } else {
                showState(ViewState.AFTER_EVENT);
                popup.hideFooter();
            }
        }
    }

    @Override
    public void onResult(List result) {
        FragmentActivity activity = getActivity();
        if (null == activity)
            return;

        // buildResult returns null when the cursor had no rows, so null and empty both mean
        // nothing overlaps the window.
        if (null == result || result.size() == 0) {
            loadTask = null;
            // nothing running now: look up the next upcoming show instead
            activity.getSupportLoaderManager().restartLoader(LOADER_WHATSON_NEXT_SHOW, null, this);
        } else {
            showState(ViewState.DATA_UPCOMING_SHOWS);
            popup.showFooter();

            // The adapter is made on the first non-empty result; later results clear and refill
            // the same adapter, so the ListView keeps it.
            if (null == adapter) {
                adapter = new ShowAdapter(activity, result);
                list.setAdapter(adapter);
            } else {
                adapter.clear();
                for (Object show : result) {
                    // The raw list holds the Show objects built by WhatsOnCursorLoader.
                    adapter.add((Show) show);
                }

                adapter.notifyDataSetChanged();
            }

            // Clearing loadTask lets the next loadData start a new query.
            loadTask = null;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * restartLoader discards the old LOADER_WHATSON_ALL loader, so onCreateLoader builds the query
     * again with the current time.
     */
    public void loadData() {
        FragmentActivity activity = getActivity();
        // Skipped while a cursor is still being read, so reloads never overlap; also skipped when
        // detached.
        if (null == loadTask && null != activity) {
            activity.getSupportLoaderManager().restartLoader(LOADER_WHATSON_ALL, null, this);
        }
    }

    /**
     * Must be called before any load finishes, because onLoadFinished and onResult use popup
     * without a null check.
     */
    public void setPopup(WhatsOnPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onLocationUpdate(int stateLocation, Location location) {
        // Any state other than 1026 reloads at once and schedules refreshTask after
        // refreshInterval.
        if (stateLocation != 1026) {
            loadData();
            handler.postDelayed(refreshTask, refreshInterval);
        } else {
            // wait for the GPS fix, bounded between the min and max refresh intervals
            GpsStatus gpsStatus = locationManager.getGpsStatus();
            // delay starts at minRefreshInterval and is raised to the GPS time to first fix,
            // capped at maxRefreshInterval: a fix time of three times minRefreshInterval is used
            // as is, and one of ten times becomes maxRefreshInterval.
            long delay = minRefreshInterval;
            if (null != gpsStatus) {
                delay = Math.min(Math.max(gpsStatus.getTimeToFirstFix(), delay), maxRefreshInterval);
                handler.postDelayed(refreshTask, delay);
            }

            handler.postDelayed(refreshTask, delay);
        }
    }

}
