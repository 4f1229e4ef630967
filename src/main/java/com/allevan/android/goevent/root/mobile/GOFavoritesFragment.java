/*
 * Shows the user's favorited events and artists as one list, loaded by a SQL query built from the
 * favorite IDs held by GOFavoriteManager and run through a RawQueryLoader. Favorite changes, login
 * results, Facebook results and the page being selected all call reloadData, which restarts the
 * loader. onLoadFinished then feeds the cursor to a FavoritesAdapter, broadcasts the row count,
 * switches between list, empty and error states, and scrolls to a date position. When VIP is
 * enabled, two checkboxes are kept in step with the session's VIP flag: one as a list header and
 * one in the alternate container. A footer share button turns the same cursor into plain text
 * through buildShareText.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.ViewCompat;

import com.allevan.android.goevent.gcframework.util.DateFormatter;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.facebook.FacebookManager;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.SessionManager;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.goevent.goframework.widget.ListItemSize;
import com.allevan.android.goevent.goframework.widget.ListItemView;
import com.allevan.android.goevent.goframework.widget.detail.itemview.DetailItemView;
import com.allevan.android.summerfest.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.pelvevik.androidcolocator.common.TimeConstants;
import net.pelvevik.androidcolocator.share.ShareDialog;
import net.pelvevik.androidcolocator.adapters.ItemCursorAdapter;
import net.pelvevik.androidcolocator.fancam.CursorUtils;
import net.pelvevik.androidcolocator.sortkey.DatePositionFinder;
import net.pelvevik.androidcolocator.sql.DatabaseQueries;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import net.pelvevik.androidcolocator.navigation.ActivityLauncher;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import net.pelvevik.androidcolocator.common.AppInfo;
import net.pelvevik.androidcolocator.database.RawQueryLoader;
import net.pelvevik.androidcolocator.drawable.ThemedIconDrawable;
import net.pelvevik.androidcolocator.metrics.ViewMetric;
import net.pelvevik.androidcolocator.metrics.ViewMetricProvider;
import net.pelvevik.androidcolocator.navigation.ActivityTypeRegistry;

/**
 * Acts as a right-menu page and as a stand-alone screen; the EXTRA_IS_RIGHT_MENU argument read in
 * onCreate picks the mode, which decides the loader ID and whether the periodic refresh runs.
 */
public class GOFavoritesFragment extends RightMenuPageFragment implements
        GOFavoriteManager.FavoriteChangeListener, LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener,
        FacebookManager.UserListener, SessionManager.Listener, ViewMetricProvider {

    /**
     * Created lazily on the first load result and reused afterwards through swapCursor; stays null
     * until then, which refreshAfterOTA checks for.
     */
    protected ItemCursorAdapter adapter;

    private ListView listView;
    /**
     * The loader manager used in restartLoader is scoped to the activity, so each mode uses a
     * distinct ID and a right-menu instance and a stand-alone instance do not replace each other's
     * query.
     */
    private int loaderId;
    private boolean isRightMenu;
    /**
     * Built with the no-argument constructor, so posted work runs on the thread that created the
     * fragment; the refresh, timeout and session callbacks are all routed through it.
     */
    private Handler handler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing any queued copy first keeps a single pending refresh, even when onPause has
            // also posted one.
            handler.removeCallbacks(this);
            reloadData();
            // Only the stand-alone mode keeps re-posting, so it reloads once a minute until
            // onPageSelected removes the callback.
            if (!isRightMenu)
                handler.postDelayed(this, REFRESH_DELAY);
        }
    };
    /**
     * Cancelled by onLoginSuccess so that a completed login does not also trigger the timeout
     * handling.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };
    /**
     * Two copies of the same VIP checkbox: the header scrolls with the list, and the alternate
     * view sits in the container shown beside the list. Both stay null when VIP is disabled, which
     * makes updateVipCheckboxes a no-op.
     */
    private LinearLayout vipHeader, vipAlternateView;
    /**
     * Holds both VIP checkboxes so every sync, tick or untick is applied to the two of them
     * together.
     */
    private ArrayList<CheckBox> vipCheckBoxes = new ArrayList<>();
    private CompoundButton.OnCheckedChangeListener vipCheckedListener;
    /**
     * Set when the user ticks VIP while logged out. onLoginResult then grants VIP even if the
     * session says otherwise, and each disconnect path clears it.
     */
    private boolean pendingVipLogin;

    private static final long REFRESH_DELAY = TimeConstants.ONE_MINUTE_MILLIS;


    /**
     * Configures the empty state that onLoadFinished shows when the query returns no rows.
     */
    @Override
    protected void setupStatefulView(View v, Context context) {
        statefulView = (StatefulView) v.findViewById(R.id.stateful_view);
        statefulView.setEmptyImageResource("rightmenu_favoriteszone_nofavorites");
        statefulView.setEmptySubtitle(ConfigManager.getInstance(context).getText(100515));
    }

    /**
     * The favorite IDs are written into the SQL text in onCreateLoader, so only a restart, not a
     * reuse of the old loader, picks up added or removed favorites. The restart goes to the UI
     * thread because the listeners calling this may not run there.
     */
    @Override
    protected void reloadData() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> restartLoader(this));
        }
    }

    /**
     * Reloads on selection and cancels any pending periodic refresh, since the page is now active
     * and was just reloaded.
     */
    @Override
    protected void onPageSelected() {
        super.onPageSelected();
        reloadData();
        GOFavoriteManager.getInstance(getContext()).addChangeListener(this);
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onFavoritesChanged(boolean plannedFavoritesMore) {
        reloadData();
    }

    /**
     * Syncs the checkboxes with the new session state, cancels the pending timeout and reloads, as
     * favorites may differ once logged in.
     */
    @Override
    public void onLoginSuccess(boolean alreadyConnected) {
        updateVipCheckboxes();
        handler.removeCallbacks(timeoutRunnable);
        reloadData();
    }

    @Override
    public void onLoginResult(final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A VIP tick made before login wins here. For example, pendingVipLogin true with
                // isVip() false still stores true, then the flag is reset so later results fall
                // back to the session value.
                boolean isVip = pendingVipLogin || SessionManager.getInstance(getContext()).isVip();
                SessionManager.getInstance(getContext()).setVip(isVip, true);
                updateVipCheckboxes();
                pendingVipLogin = false;
            }
        });
    }

    /**
     * Adds the sync button only when the sync feature and web deployment flags are both on and the
     * session's user id is -1.
     */
    protected void addSyncFavoritesButton() {
        if (ConfigManager2.getInstance(getActivity()).getBoolean("feature_fav_sync")
                && ConfigManager2.getInstance(getActivity()).getBoolean("web_deployed")
                && SessionManager.getInstance(getActivity()).getUserId() == -1) {
            addButton(ConfigManager.getInstance(getActivity()).getText(100519), "rightmenu_button_syncfavorites_android", "rightMenu_favoritesZone_text", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts login only while a parent fragment is attached, so a click on a
                    // detached right-menu page does nothing.
                    if (getParentFragment() != null)
                        SessionManager.getInstance(getActivity()).login(getActivity());
                }
            });
        }
    }

    /**
     * Needs an attached activity, since it uses the activity's application context for the dialog.
     */
    public ShareDialog createShareDialog() {
        ConfigManager config = ConfigManager.getInstance(getContext());
        String appName = AppInfo.INSTANCE.appName(getContext());

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_SUBJECT, config.formatText(51541, appName));

        // The body is the multi-line form of the current cursor's favorites; it is null when no
        // adapter or rows exist.
        String text = buildShareText(false);
        intent.putExtra(Intent.EXTRA_TEXT, text);

        // Logs the share with the intent's string form and the session id before the dialog is
        // shown.
        GOAnalyticsManager.Companion.from(getContext()).track(ViewMetric.Share.event(String.valueOf(intent), null, SessionManager.getInstance(getContext()).getSessionId()));

        ShareDialog shareDialog =
                new ShareDialog(getActivity().getApplicationContext(), intent, "share_favorites", getClass().getSimpleName());

        return shareDialog;
    }

    /**
     * Runs before onCreateView and onCreateLoader, so both already see the mode and loader ID set
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument bundle, or a missing flag, selects stand-alone mode.
        if (getArguments() != null && getArguments().getBoolean("com.allevan.android.goevent.extras.EXTRA_IS_RIGHT_MENU", false)) {
            isRightMenu = true;
            loaderId = 22;
        } else {
            isRightMenu = false;
            loaderId = 23;
        }
    }

    /**
     * Returns null while detached from an activity; otherwise builds a query fixed to the favorite
     * IDs as they are right now.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
        if (getActivity() != null) {
            // Three branches are merged with UNION ALL: scheduled shows of favorite events and
            // artists, joined to their venue with IsSchedule 1; favorite artists with no show; and
            // favorite events with no show. Argument 1 (0) is the object type matched for event
            // rows and argument 2 (2) for artist rows, with the joined ID lists as arguments 3 and
            // 4. A show with no end time gets start plus 75 minutes, so 23:30 gives TimeEnd 00:45
            // on the following DateEnd. "%%" becomes a literal "%" after formatting, and
            // TitleOrder drops "the ", so "The Who" sorts as "who". Rows are ordered with
            // scheduled rows first, then by date and time, then by title.
            String sql = String.format(Locale.US, "" +
                            ("SELECT IsSchedule, ObjectType, ObjectId, ShowDateStart, " +
                                    "DateStart, TimeStart, DateEnd, TimeEnd, " +
                                    "Title, Subtitle, PhotoSuffix, Tags, TagType, " +
                                    "CASE WHEN LOWER(Title) LIKE 'the %%' THEN REPLACE(LOWER(Title), 'the ', '') ELSE LOWER(Title) END AS TitleOrder " +
                                    "FROM ( " +
                                    "SELECT 1 AS IsSchedule, ShowsExtended.object_type AS ObjectType, ShowsExtended.object_id AS ObjectId, " +
                                    "ShowsExtended.ref_date AS ShowDateStart, ShowsExtended.date_start AS DateStart, ShowsExtended.time_start AS TimeStart, " +
                                    "CASE WHEN ShowsExtended.time_end IS NULL THEN DATE(DATETIME(ShowsExtended.date_start, ShowsExtended.time_start, '+75 minutes')) ELSE ShowsExtended.date_end END AS DateEnd, " +
                                    "CASE WHEN ShowsExtended.time_end IS NULL THEN TIME(ShowsExtended.time_start, '+75 minutes') ELSE ShowsExtended.time_end END AS TimeEnd, " +
                                    "ShowsExtended.object_title AS Title, " +
                                    "Venues.title AS Subtitle, ShowsExtended.object_photo_suffix AS PhotoSuffix, ShowsExtended.tags AS Tags, " +
                                    "1 AS TagType " +
                                    "FROM ShowsExtended, Venues WHERE " +
                                    "((ShowsExtended.object_type = %1$d AND ShowsExtended.object_id IN (%3$s)) " +
                                    "OR (ShowsExtended.object_type = %2$d AND ShowsExtended.object_id IN (%4$s))) " +
                                    "AND ShowsExtended.venue_id = Venues._id " +

                                    "UNION ALL " +
                                    "SELECT 0 AS IsSchedule, %2$d AS ObjectType, Artists._id AS ObjectId, " +
                                    "NULL AS ShowDateStart, NULL AS DateStart, NULL AS TimeStart, " +
                                    "NULL AS DateEnd, NULL AS TimeEnd, Artists.title AS Title, Artists.subtitle AS Subtitle, " +
                                    "Artists.photo_suffix AS PhotoSuffix, Artists.tags AS Tags, 2 AS TagType " +
                                    "FROM Artists " +
                                    "LEFT OUTER JOIN Shows AS ArtistShow ON ArtistShow.object_type = %2$d AND ArtistShow.object_id = Artists._id " +
                                    "WHERE Artists._id IN (%4$s) AND ArtistShow._id IS NULL " +

                                    "UNION ALL " +
                                    "SELECT 0 AS IsSchedule, %1$d AS ObjectType, Events._id AS ObjectId, NULL AS ShowDateStart, " +
                                    "NULL AS DateStart, NULL AS TimeStart, NULL AS DateEnd, NULL AS TimeEnd, " +
                                    "Events.title AS Title, Events.subtitle AS Subtitle, Events.photo_suffix AS PhotoSuffix, " +
                                    "Events.tags AS Tags, 0 AS TagType " +
                                    "FROM Events " +
                                    "LEFT OUTER JOIN Shows AS EventShow ON EventShow.object_type = %1$d AND EventShow.object_id = Events._id " +
                                    "WHERE Events._id IN (%3$s) AND EventShow._id IS NULL ) " +

                                    "ORDER BY " +
                                    "IsSchedule DESC, " +
                                    "ShowDateStart ASC, " +
                                    "CASE WHEN DateStart IS NULL THEN ShowDateStart ELSE DateStart END ASC, " +
                                    "TimeStart ASC, " +
                                    "TitleOrder COLLATE LOCALIZED ASC, Subtitle ASC"),
                    Integer.valueOf(0), Integer.valueOf(2),
                    TextUtils.join(", ", GOFavoriteManager.getInstance(
                            getContext()).getEvents()), TextUtils
                            .join(", ", GOFavoriteManager.getInstance(
                                    getContext()).getArtists()));

            // Any selection arguments are already inlined into the SQL, hence null.
            return new RawQueryLoader(getContext(), sql, null);
        } else
            return null;
    }

    /**
     * Builds the list, the optional VIP controls and the share footer. Its listeners are removed
     * in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, final Bundle savedInstanceState) {
        // Cloning the inflater with a themed context makes every layout inflated below pick up the
        // favorites theme, not the activity's.
        ContextThemeWrapper themeContext = new ContextThemeWrapper(
                getActivity(), R.style.GoeventThemeFavoriteFragment);
        View v;
        LayoutInflater displayInflater = inflater
                .cloneInContext(themeContext);

        v = displayInflater.inflate(R.layout.favorites_list, null);

        listView = (ListView) v.findViewById(R.id.fav_list);
        ThemeManager.getInstance(getContext()).styleListView(listView);
        // The parent must be null or a RightMenuFragment, or this cast throws; it is used later to
        // return the menu to page 0 after a Facebook result.
        final RightMenuFragment rightMenu = (RightMenuFragment) getParentFragment();

        LinearLayout alternateContainer = (LinearLayout) v.findViewById(R.id.favorites_alternate_view_container);
        menuContainer = (ViewGroup) v
                .findViewById(R.id.empty_or_one_frame);

        final SessionManager session = SessionManager.getInstance(getActivity());
        // Builds the VIP header and the alternate view only when VIP is enabled; otherwise
        // updateVipCheckboxes returns early.
        if (session.isVipEnabled()) {
            vipHeader = (LinearLayout) displayInflater.inflate(R.layout.checkbox_left_text, listView, false);
            CheckBox check = ((CheckBox) vipHeader
                    .findViewById(com.facebook.R.id.checkbox));

            vipCheckBoxes.add(check);

            check.setText(ConfigManager.getInstance(getContext()).getText(100527));
            check.setTextColor(ThemeManager.getInstance(getContext()).getColor("list_cell_text"));

            vipAlternateView = (LinearLayout) displayInflater.inflate(R.layout.checkbox_left_text, alternateContainer, false);
            CheckBox check2 = ((CheckBox) vipAlternateView.findViewById(com.facebook.R.id.checkbox));

            vipCheckBoxes.add(check2);
            check2.setText(ConfigManager.getInstance(getContext()).getText(100527));
            check2.setTextColor(ThemeManager.getInstance(getContext()).getColor("list_cell_text"));

            // Must be assigned before updateVipCheckboxes, which reattaches this listener to both
            // boxes after setting their state.
            this.vipCheckedListener = (checkBox, isChecked) -> onVipCheckedChanged(session, checkBox, isChecked);
            updateVipCheckboxes();
            // Index 0 places the VIP checkbox above anything already in the alternate container.
            alternateContainer.addView(vipAlternateView, 0);

            FacebookManager.addUserListener(getActivity(), this);

            // After a Facebook result, reloads the favorites and switches the parent right menu
            // back to its first page.
            FacebookManager.INSTANCE.setResultReceiver(new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    reloadData();
                    rightMenu.selectPage(0);
                }
            });
        }

        // "Share" button
        FrameLayout unscrollableFooterContainer = (FrameLayout) displayInflater.inflate(R.layout.favorites_list_footer, listView, false);
        // The footer is attached to the list, so it shows below the last favorite; its visibility
        // follows the share_hidden flag set further down.
        Button shareButton = (AppCompatButton) unscrollableFooterContainer.findViewById(R.id.btn_share);

        ThemedIconDrawable shareIcon = GOImageManager.getInstance(getContext()).createTintedImageWithOverlay("detail_button_share_android", "button_text_pressed", "button_text", null);
        shareButton.setText(ConfigManager.getInstance(getContext()).getText(114));
        shareButton.setTextColor(ThemeManager.getInstance(getContext()).getButtonTextColor());
        shareButton.setCompoundDrawablesWithIntrinsicBounds(shareIcon, null, null, null);
        ViewCompat.setBackground(shareButton, ThemeManager.getInstance(getContext()).getDrawable("button_background"));

        // "Share" button (part 2)
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog shareDialog = createShareDialog();
                shareDialog.createDialog(getActivity()).show();
            }
        });

        // With the footer added, the list adapter is wrapped, so footer clicks reach onItemClick
        // at positions past the cursor's rows.
        listView.addFooterView(unscrollableFooterContainer);

        setupStatefulView(v, getContext());
        addSyncFavoritesButton();
        // The button stays in the footer even when hidden, so the footer itself is never removed.
        shareButton.setVisibility(ConfigManager2.getInstance(getContext()).getBoolean("share_hidden") ? View.GONE : View.VISIBLE);
        SessionManager.getInstance(getContext()).addListener(this);

        return v;
    }

    /**
     * Stops the query and unregisters the favorite, session and Facebook listeners added during
     * the fragment's life.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().getLoaderManager().destroyLoader(loaderId);
        GOFavoriteManager.getInstance(getContext()).removeChangeListener(this);
        SessionManager.getInstance(getContext()).removeListener(this);
        FacebookManager.removeUserListener(this);
    }

    /**
     * Opens the detail screen for the tapped event or artist, chosen from the row's ObjectType
     * through ActivityTypeRegistry.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Cursor data = adapter.getCursor();

        // Subtracts the VIP header when present: tapping position 1 with one header reads cursor
        // row 0. A footer tap points past the last row, so moveToPosition fails and nothing opens.
        if (data != null && data.moveToPosition(position - listView.getHeaderViewsCount())) {
            int objectType = CursorUtils.getInt(data, "ObjectType");
            int key = CursorUtils.getInt(data, "ObjectId");

            Bundle b = new Bundle();
            b.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", key);
            b.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", objectType);

            startActivity(ActivityLauncher.intentFor(getActivity(),
                    ActivityTypeRegistry.forType(objectType), b));
        }
    }

    /**
     * Stops listening for favorite changes while paused; onResume adds the listener back.
     */
    @Override
    public void onPause() {
        super.onPause();
        GOFavoriteManager.getInstance(getContext()).removeChangeListener(this);
        // Stand-alone mode schedules a reload one minute after pausing, which then repeats through
        // refreshRunnable.
        if (!isRightMenu)
            handler.postDelayed(refreshRunnable, REFRESH_DELAY);

    }

    @Override
    public void onResume() {
        super.onResume();
        GOFavoriteManager.getInstance(getContext()).addChangeListener(this);
    }

    /**
     * Loads as soon as the fragment starts, before any page selection, so the list is filled on
     * first display.
     */
    @Override
    public void onStart() {
        super.onStart();
        reloadData();
        GOFavoriteManager.getInstance(getContext()).addChangeListener(this);
    }

    @Override
    public void onUserConnected(Context con) {
        updateVisibility();
    }

    /**
     * Any box that was ticked fires the attached listener when cleared, which stores VIP as false
     * in the session.
     */
    @Override
    public void onUserDisconnected(Context con) {
        updateVisibility();
        updateVipCheckboxes();
        for (CheckBox check : vipCheckBoxes) check.setChecked(false);
        pendingVipLogin = false;
    }

    /**
     * Unchecks first and then syncs from the session, so the boxes end up matching whatever
     * isVip() reports afterwards.
     */
    @Override
    public void onUserNotConnected(Context con) {
        updateVisibility();
        for (CheckBox check : vipCheckBoxes) check.setChecked(false);
        updateVipCheckboxes();
        pendingVipLogin = false;
    }

    /**
     * Skips the VIP refresh until a first load has created the adapter.
     */
    @Override
    public void refreshAfterOTA() {
        super.refreshAfterOTA();
        if (getContext() == null || adapter == null)
            return;
        updateVipCheckboxes();
    }

    /**
     * Handles each new cursor from the restarted loader: binds it, broadcasts the row count, picks
     * the visible state and scrolls.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor data) {

        // A result that arrives after the view is gone, or a closed cursor, is dropped so that no
        // destroyed views are touched.
        if (getView() == null || (data != null && data.isClosed()))
            return;

        // FavoritesAdapter caches column indices from this first cursor and reuses them after
        // swaps. This works because every reload runs the same select list in the same column
        // order.
        if (adapter == null) {
            adapter = new FavoritesAdapter(getActivity(), data,
                    "ObjectId");
            listView.setAdapter(adapter);
        } else {
            adapter.swapCursor(data);
        }

        // Sends the number of favorite rows, not counting header or footer, to local listeners.
        Intent favCountIntent = new Intent("com.allevan.android.goevent.extras.BROADCAST_FAV_COUNT");
        favCountIntent.putExtra("com.allevan.android.goevent.extras.BROADCAST_FAV_COUNT_KEY", adapter.getCount());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(favCountIntent);

        StatefulView message = (StatefulView) getView().findViewById(R.id.stateful_view);

        // -2 marks "no cursor", so the scroll step below is skipped in the error case.
        int position = -2;
        if (data != null) {
            DatePositionFinder comparator = new DatePositionFinder(
                    data, "DateStart", "TimeStart",
                    new Date());

            // The list and its click listener appear only when there is at least one row; an empty
            // result shows the empty state instead.
            if (!data.moveToFirst()) {

                message.setState(StatefulView.STATE_EMPTY);
                message.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);

            } else {

                message.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                listView
                        .setOnItemClickListener(this);
            }

            // The position comes from DateStart and TimeStart compared with the current time; a
            // result of -1 leaves the scroll untouched.
            position = comparator.findPosition();
        } else {
            message.setState(StatefulView.STATE_ERROR);
            message.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        // Artificially scroll to the correct position
        if (position != -2 && position != -1) {
            // Adds the header count so the VIP header does not shift the target row by one.
            listView.setSelection(position
                    + listView.getHeaderViewsCount());
        }
        updateVisibility();
        updateVipCheckboxes();
    }

    /**
     * Nothing to release, because the adapter's cursor is replaced on the next onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
    }

    /**
     * Reports the runtime class name, so subclasses log under their own screen name.
     */
    @Override
    public ViewMetric getViewMetric() {
        HashMap<String, String> metric = new HashMap<>();
        metric.put("screen_name", this.getClass().getSimpleName());
        return new ViewMetric(ViewMetric.Type.Fragment, "screen_view", metric);
    }

    /**
     * Posted to the handler so the checkbox views are updated on the fragment's thread, whatever
     * thread the session change arrives on.
     */
    @Override
    public void onSessionChanged() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateVipCheckboxes();
            }
        });
    }

    private void restartLoader(GOFavoritesFragment fragment) {
        LoaderManager.getInstance(getActivity()).restartLoader(loaderId, null, fragment);
    }

    /**
     * Turns the adapter's cursor into share text. With the flag false, each date becomes a header
     * block followed by "• item" lines; with the flag true, everything goes on one line. Two items
     * A and B on date D followed by C on date E give "\nD\n\n• A\n• B\n\nE\n\n• C" in the first
     * form and "D - A • B | E - C" in the second. The result is wrapped in a configured template,
     * and null is returned when there is no adapter, no cursor, or no rows.
     */
    private String buildShareText(boolean shouldSubtrackFavours) {
        // Build share text
        ItemCursorAdapter cursor = this.adapter;
        if (cursor != null && cursor.getCursor() != null && !cursor.getCursor().isClosed() && cursor.getCursor().moveToFirst()) {
            Cursor c = cursor.getCursor();
            StringBuilder text = new StringBuilder();
            StringBuilder subText = new StringBuilder();
            ItemCursorAdapter.LineFormatter favoriteLine = cursor.getLineFormatter();

            String currentDate = null;

            int infoCount = 0;
            // The guard above moved to the first row, so the cursor is rewound to -1 for the loop
            // to start at row 0. This moves the adapter's own cursor.
            c.moveToPosition(-1);
            // Add each item to the set of favorites
            while (c.moveToNext()) {
                String rawShowDate = CursorUtils.getString(c, "ShowDateStart");
                String timeStart = CursorUtils.getString(c, "TimeStart");
                // With the config flag off, TimeEnd is replaced by an empty string, so the
                // appended range is built without the end time.
                String timeEnd = ConfigManager2.getInstance(getContext()).getBoolean("social_media_is_endtime_displayed") ? CursorUtils.getString(c, "TimeEnd") : "";
                String newDate;
                // Favorites without a show have no ShowDateStart and are grouped under "--".
                if (!TextUtils.isEmpty(rawShowDate)) {
                    newDate = DateFormatter.format(getContext(), DateFormatter.Format.EEEdMMM, DatabaseQueries.parseDate(rawShowDate));
                } else {
                    newDate = "--";
                }

                // newDate is never null, so this is true on the first row, where currentDate is
                // still null, and whenever the date label changes between consecutive rows.
                if ((currentDate != null && !currentDate.equals(newDate)) || (newDate != null && !newDate.equals(currentDate))) {
                    if (shouldSubtrackFavours) {
                        if (text.length() > 0) {
                            text.append(" | ");
                        }
                    } else {
                        if (text.length() > 0) {
                            text.append("\n");
                        }
                    }
                    // infoCount is reset with each new group so the one-line form puts no bullet
                    // before a group's first item.
                    if (!TextUtils.isEmpty(newDate)) {
                        if (shouldSubtrackFavours) {
                            text.append(newDate)
                                    .append(" - ");
                        } else {
                            text.append("\n")
                                    .append(newDate)
                                    .append("\n");
                        }
                    }
                    currentDate = newDate;
                    infoCount = 0;
                }

                // The one-line form places bullets only between items; the multi-line form starts
                // every item on a new bulleted line.
                if (shouldSubtrackFavours) {
                    if (infoCount > 0) {
                        text.append(" \u2022 ");
                    }
                } else {
                    text.append("\n\u2022 ");
                }

                // For this entry, add each piece of information (title, time, venue, etc.)
                favoriteLine.appendLine(getContext(), subText, c);

                // Append the line we just created to the set of favorites
                if (subText.length() > 0) {
                    text.append(subText.toString());
                }

                // If necessary and available, append the time for shows
                if (!TextUtils.isEmpty(timeStart) && !TextUtils.isEmpty(rawShowDate)) {
                    // Appends the show's time range in brackets only for scheduled rows, which
                    // carry both a date and a start time.
                    text.append(" (");
                    text.append(DateFormatter.formatTimeRange(getContext(), DatabaseQueries.parseDate(rawShowDate),
                            DatabaseQueries.parseTime(timeStart), DatabaseQueries.parseDate(rawShowDate),
                            DatabaseQueries.parseTime(timeEnd), DatabaseQueries.parseDate(rawShowDate)));
                    text.append(")");
                }

                // subText is reused for each row, so it is cleared after its contents have been
                // copied into text.
                subText.setLength(0);
                ++infoCount;
            }

            String signature;
            ConfigManager config = ConfigManager.getInstance(getContext());
            String appShortName = AppInfo.INSTANCE.shortName(getContext());
            String appName = AppInfo.INSTANCE.appName(getContext());

            // Each form uses its own configured template; the multi-line one also receives the app
            // name and short name.
            if (shouldSubtrackFavours) {
                signature = config.formatText(51605, text.toString());
            } else {
                signature = config.formatText(51607, appName, text, appShortName);
            }

            return signature;
        }

        return null;
    }

    /**
     * Returns early until onCreateView has built the list and both VIP views, which happens only
     * when VIP is enabled.
     */
    private void updateVipCheckboxes() {
        if (listView == null || vipAlternateView == null || vipHeader == null) {
            return;
        }
        SessionManager session = SessionManager.getInstance(getContext());
        if (session.isVipAvailable()) {
            vipAlternateView.setVisibility(View.VISIBLE);
            // The header count check assumes vipHeader is the only list header, so it is added
            // once and removed only while it is present.
            if (listView.getHeaderViewsCount() < 1) {
                listView.addHeaderView(vipHeader);
            }
        } else {
            vipAlternateView.setVisibility(View.GONE);
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(vipHeader);
            }
        }
        Boolean isVip = SessionManager.getInstance(getContext()).isVip();
        // Detaching the listener while setting the state keeps this sync from being treated as a
        // user tick, which could otherwise start a login or write the VIP flag again.
        for (CheckBox check : vipCheckBoxes) {
            check.setOnCheckedChangeListener(null);
            check.setChecked(isVip);
            check.setOnCheckedChangeListener(vipCheckedListener);
        }
    }

    /**
     * Ticking VIP while Facebook is logged out starts a login instead of setting VIP; every other
     * change is stored in the session at once.
     */
    private void onVipCheckedChanged(final SessionManager session, CompoundButton checkBox, boolean isChecked) {
        if (!FacebookManager.INSTANCE.isLoggedIn() && isChecked) {
            pendingVipLogin = true;
            // The boxes stay unticked until login succeeds. Because the listener is attached,
            // clearing the ticked box re-enters this method with false and stores VIP as false.
            for (CheckBox check : vipCheckBoxes) check.setChecked(false);
            session.login(getActivity());
        } else {
            session.setVip(isChecked, true);
        }
    }

    /**
     * Adds a right-side accessory to each row that shows the show's date and start time.
     */
    private class FavoritesAdapter extends ItemCursorAdapter {

        private final int showDateColumn;
        private final int timeStartColumn;

        public FavoritesAdapter(Context context, Cursor c, String idColumn) {
            super(context, c, idColumn, ListItemSize.SizeOption.Small);
            // -1 means the adapter was built with no cursor; bindLines then looks the column up by
            // name on each bind.
            showDateColumn = c == null ? -1 : c
                    .getColumnIndexOrThrow("ShowDateStart");
            timeStartColumn = c == null ? -1 : c
                    .getColumnIndexOrThrow("TimeStart");
        }

        @Override
        protected String getIdColumn() {
            return "ObjectId";
        }

        @Override
        protected ListItemSize createItemView(Context context) {
            ListItemView itemView = new ListItemView(context);
            DetailItemView detailView = new DetailItemView(context);
            itemView.getRightAccessoryLayout().addView(detailView);
            ((FrameLayout.LayoutParams) detailView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) detailView.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
            return itemView;
        }

        /**
         * Fills the accessory's two lines with a short date and an hour:minute time; when parsing
         * gives null, that line is left empty.
         */
        protected void bindLines(Context context, Cursor cursor, View accessoryView) {
            DetailItemView v = (DetailItemView) accessoryView;
            Date hour = DatabaseQueries.parseTime(cursor
                    .getString(timeStartColumn >= 0 ? timeStartColumn : cursor.getColumnIndexOrThrow("TimeStart")));
            Date showdate = DatabaseQueries.parseDate(cursor
                    .getString(showDateColumn >= 0 ? showDateColumn : cursor.getColumnIndexOrThrow("ShowDateStart")));

            // Favorites without a show have null dates and times in the query, so their rows show
            // no date or time.
            String date = showdate != null ? DateFormatter.format(context, DateFormatter.Format.dMMM, showdate) : "";
            String time = hour != null ? DateFormatter.format(context, DateFormatter.Format.HHmm, hour) : "";

            v.setLine1(date);
            v.setLine2(time);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItemView listItem = (ListItemView) super.getView(position, convertView, parent);

            // The accessory view is the DetailItemView added as child 0 in createItemView; the adapter's cursor
            // is assumed to be on this row when getView of the superclass returns.
            bindLines(GOFavoritesFragment.this.getContext(), getCursor(), listItem.getRightAccessoryLayout().getChildAt(0));

            return listItem;
        }
    }

}
