/*
 * Shows scheduled events either as a list or as a horizontal timeline, switched by the date
 * picker's left button and kept in step with the picker's selected date. onCreate builds the
 * timeline adapter and loader, onCreateView inflates the timeline from a stub and reads the
 * initial mode from the arguments, and loadSchedule either reuses known dates or starts a
 * date-loading task whose onDatesLoaded callback fills the picker and reruns the data loader. List
 * rows arrive through onDataLoaded into a ScheduleAdapter, while timeline items arrive through the
 * inner DataListener. The shared flags initialLoading and showTimeline decide, in updateViewState
 * and showTimelineMode, which of the state, list, sort, picker and timeline views are visible.
 */
package net.pelvevik.androidcolocator.schedule;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.FilterListFragment;
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.ShowDateManager;
import com.allevan.android.goevent.goframework.provider.CursorLoaderBase;
import com.allevan.android.goevent.goframework.widget.FavoriteListItem;
import com.allevan.android.goevent.goframework.widget.GODatePickerView;
import com.allevan.android.goevent.goframework.widget.ListItemSize;
import com.allevan.android.goevent.modules.timeline.TimelineAdapter;
import com.allevan.android.goevent.modules.timeline.TimelineEventView;
import com.allevan.android.goevent.modules.timeline.TimelineLayoutManager;
import com.allevan.android.goevent.modules.timeline.TimelineLoader;
import com.allevan.android.summerfest.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.pelvevik.androidcolocator.adapter.BaseListAdapter;
import net.pelvevik.androidcolocator.navigation.ActivityTypeRegistry;
import net.pelvevik.androidcolocator.config.AppConfig;
import net.pelvevik.androidcolocator.config.ContentTypes;
import net.pelvevik.androidcolocator.datefilter.DateFilterLoader;
import net.pelvevik.androidcolocator.dates.ScheduleDate;
import net.pelvevik.androidcolocator.h8.TagFilteredQuery;
import net.pelvevik.androidcolocator.format.DateFormatter;
import net.pelvevik.androidcolocator.format.WashingDateFormatter;
import net.pelvevik.androidcolocator.content.ContentKinds;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.f8.CursorLoader2;
import net.pelvevik.androidcolocator.f8.TagFilter;
import net.pelvevik.androidcolocator.filter.FilterResult;
import net.pelvevik.androidcolocator.metrics.ViewMetric;
import net.pelvevik.androidcolocator.model.TypedMap;
import net.pelvevik.androidcolocator.restrictedtag.RestrictedTagCursorLoader;

public abstract class ScheduleFragment extends FilterListFragment implements GODatePickerView.OnDateSelectedListener,
        AdapterView.OnItemClickListener, ShowDateManager.ShowDateLoadTask.DatesLoadedListener, GOFavoriteManager.FavoriteChangeListener,
        CursorLoaderBase.LoaderListener, TimelineAdapter.LayoutListener, TimelineLayoutManager.TimelineScrollListener,
        TimelineEventView.OnEventClickListener {

    /**
     * Built in onCreateView around timelineAdapter; scrollToSelectedDate does nothing while it is
     * null.
     */
    private TimelineLayoutManager layoutManager;
    protected GODatePickerView datePicker;

    /**
     * True while the timeline is the active mode; set false in onCreate, then possibly overridden
     * by the SHOW_TIMELINE argument in onCreateView.
     */
    protected boolean showTimeline;

    /**
     * Date last chosen in the picker or reached by scrolling the timeline; saved and restored with
     * the instance state and passed on to a DateFilterLoader.
     */
    protected Date selectedDate;
    /**
     * Dates the schedule spans; null until restored or loaded, and onDatesLoaded only sets it from
     * a non-empty list.
     */
    protected List<ScheduleDate> dates;

    /**
     * Date-loading task started by loadSchedule; a new one is created only when none exists or the
     * previous one has finished.
     */
    private ShowDateManager.ShowDateLoadTask loadTask;
    private TimelineAdapter timelineAdapter;
    private TimelineLoader loader;
    private RecyclerView timelineView;

    /**
     * Created with the fragment, so posted work runs later on the looper of the thread that
     * created it.
     */
    private Handler refreshHandler = new Handler();
    /**
     * Passed to every ScheduleAdapter that showData creates.
     */
    private Handler adapterHandler = new Handler();
    /**
     * Cleared after the first scrollToSelectedDate run, so only that first scroll may jump to the
     * current time.
     */
    private boolean initialScroll = true;

    /**
     * A list adapter that does not exist yet counts as empty.
     */
    private boolean isListEmpty() {
        return this.adapter == null || this.adapter.isEmpty();
    }

    private boolean isTimelineEmpty() {
        return this.timelineAdapter == null || this.timelineAdapter.getItemCount() == 0;
    }

    @Override // TimelineAdapter.LayoutListener
    public void onLayoutReady() {
        // Scrolls 350 ms after the timeline reports its layout; the scroll itself is skipped
        // unless timeline mode is active.
        new Handler().postDelayed(() -> scrollToSelectedDate(), 350);
    }

    @Override
    public void onFavoritesChanged(boolean plannedFavoritesMore) {
        // Posted rather than run inline, so the adapters refresh after the favourite manager's
        // callback has returned.
        this.refreshHandler.post(() -> ScheduleFragment.this.refreshAdapters());
    }

    @Override
    protected CursorLoader2 createDataProvider(Context context, CursorLoader2.LoadListener listener) {
        // The provider is chosen from the arguments in order: a restricted tag list wins, then an
        // exclude list combined with the filter list, else a filter-only query. For example,
        // arguments holding both RESTRICTED_TAG_IDS and EXCLUDE_TAG_IDS yield a
        // RestrictedTagCursorLoader, and the exclusions are not used.
        Bundle args = getArguments();
        if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS")) {
            return new RestrictedTagCursorLoader(context, listener,
                    args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"),
                    1, 51301);
        }
        if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS")) {
            // Reached only without restricted ids; if FILTER_TAG_IDS is absent, getIntArray yields
            // null for the filter list.
            return new TagFilteredQuery(context, listener,
                    args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
                    args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"),
                    1, 51301);
        }
        // Without arguments the filter list is passed as null.
        return new TagFilteredQuery(context, listener,
                args != null ? args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null,
                1, 51301);
    }

    @Override
    protected void updateViewState(View v, boolean isEmpty, boolean isTagFormatterMissing) {
        // During initial loading every content view is hidden and the state view shows the loading
        // state. Afterwards, list mode defers to the base class and shows the sort bar only when
        // it holds more than one child, copying the list's visibility. Timeline mode hides picker
        // and timeline when the result is empty and the tag formatter is missing, and otherwise
        // reveals the state view only if the timeline has no items.
        if (this.initialLoading) {
            if (this.timelineView != null) {
                this.timelineView.setVisibility(View.GONE);
            }
            this.listView.setVisibility(View.GONE);
            this.sortView.setVisibility(View.GONE);
            if (this.datePicker != null) {
                this.datePicker.setVisibility(View.GONE);
            }
            this.stateView.setState(StatefulView.STATE_LOADING);
            this.stateView.setVisibility(View.VISIBLE);
        } else {
            this.stateView.setVisibility(View.GONE);
            if (this.datePicker != null) {
                this.datePicker.setVisibility(View.VISIBLE);
            }
            if (!this.showTimeline) {
                super.updateViewState(v, isEmpty, isTagFormatterMissing);
                if (this.sortView.getChildCount() > 1) {
                    this.sortView.setVisibility(this.listView.getVisibility());
                } else {
                    this.sortView.setVisibility(View.GONE);
                }
                if (this.timelineView != null) {
                    this.timelineView.setVisibility(View.GONE);
                }
            } else if (isEmpty && isTagFormatterMissing) {
                if (this.datePicker != null) {
                    this.datePicker.setVisibility(View.GONE);
                }
                if (this.timelineView != null) {
                    this.timelineView.setVisibility(View.GONE);
                }
            } else if (isTimelineEmpty()) {
                // The state view keeps whatever state was last set on it, and the timeline's
                // visibility is not touched here.
                this.stateView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFilterChanged() {
        // With the adapter dropped, the next showData builds a fresh ScheduleAdapter through
        // updateContent instead of refilling the old one.
        this.adapter = null;
        this.dataLoader.run();
        if (this.loader != null) {
            // The timeline reloads on its own loader, whose results go to DataListener.
            this.loader.run();
        }
    }

    @Override
    public void onLeftButtonClicked(Date date) {
        // The left button toggles between list and timeline regardless of the date passed in.
        setTimelineMode(!this.showTimeline);
    }

    @Override
    protected void initFilters(FilterResult tagsFilter, View parent) {
        super.initFilters(tagsFilter, parent);

        if (this.loader != null) {
            // The timeline loader gets the new filter result as its tag formatter before
            // reloading, so timeline items follow the same filter as the list.
            this.loader.setTagFormatter(tagsFilter);
            this.loader.run();
        }
    }

    /**
     * Receives timeline items from TimelineLoader; an error is turned into an empty list, so the
     * timeline is cleared rather than left holding earlier items.
     */
    private class DataListener implements CursorLoaderBase.LoaderListener {

        @Override
        public void onDataLoaded(ArrayList<PreferenceKeys.IdProvider> data) {
            applyData(data);
        }

        @Override
        public void onDataLoadedWithError() {
            applyData(new ArrayList<>());
        }

        private void applyData(ArrayList<PreferenceKeys.IdProvider> data) {
            ScheduleFragment.this.timelineAdapter.setItems(data);
            // Reattaching the adapter makes the RecyclerView drop its current item views and bind
            // them anew from the new items.
            ScheduleFragment.this.timelineView.setAdapter(ScheduleFragment.this.timelineAdapter);
        }
    }

    protected boolean isTagFormatterMissing() {
        // The formatter counts as missing when there is no data provider or the provider holds no
        // items.
        return getDataProvider() == null || getDataProvider().getItems() == null;
    }

    /**
     * In timeline mode the list adapter is notified as well, then the timeline adapter is
     * reattached, notified and asked to refresh its items. In list mode nothing happens once the
     * fragment is detached or before a list adapter exists, and the timeline is re-notified only
     * alongside an existing list adapter.
     */
    private void refreshAdapters() {
        // Refresh timeline if it is active.
        if (this.showTimeline && this.timelineView != null && this.timelineAdapter != null) {
            // this.adapter may be null here, as in the list branch below.
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
            this.timelineView.setAdapter(this.timelineAdapter);
            this.timelineView.getAdapter().notifyDataSetChanged();
            ((TimelineAdapter) this.timelineView.getAdapter()).refreshItems();
        } else { // Or refresh list.
            if (getActivity() == null) return;
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
                if (this.timelineView != null && this.timelineAdapter != null) {
                    this.timelineView.setAdapter(this.timelineAdapter);
                    this.timelineView.getAdapter().notifyDataSetChanged();
                }
            }
        }
    }

    private void onDatesResult(List<ScheduleDate> result) {
        updateTimeline();
    }

    private void updateTimeline() {
        // Hands the dates to the adapter together with the timeline's current width; does nothing
        // until both adapter and dates exist.
        if (this.timelineAdapter != null && this.dates != null) {
            this.timelineAdapter.setDates(this.dates, this.timelineView.getWidth());
        }
    }

    @Override // TimelineLayoutManager.TimelineScrollListener
    public void onTimelineScrolled(int juliandate) {
        // Maps the Julian day the timeline scrolled to onto a picker position, then selects and
        // scrolls the picker there. The date is read back from the picker instead of going through
        // setSelectedDate, which would scroll the timeline again.
        if (this.timelineAdapter == null || this.datePicker == null) return;

        int position = this.timelineAdapter.getDatePositionForDay(juliandate);

        this.datePicker.setSelectedDatePosition(position);

        this.selectedDate = this.datePicker.getSelectedDate();

        this.datePicker.scrollToPosition(position);
    }

    /**
     * List adapter for schedule rows, each a TypedMap; it supplies the date and venue text and
     * binds favourite state onto item views.
     */
    private class ScheduleAdapter extends BaseListAdapter {

        ScheduleAdapter(Context context, ArrayList data, Handler handler) {
            super(context, data, handler);
        }

        @Override
        protected String getDateText(TypedMap object) {
            // A formatter over the row's show date and time columns is built on each call and
            // writes into a fresh builder.
            DateFormatter formatter = new WashingDateFormatter(new String[]{"ShowDateStart",
                    "ShowTimeStart", "ShowDateStart", "ShowTimeEnd", "ShowDateStart"});

            Context context = getContext();
            StringBuilder sb = new StringBuilder();
            formatter.format(context, sb, object);

            return sb.toString();
        }

        @Override
        protected String getVenueTitle(TypedMap object) {
            return object.getString("VenueTitle");
        }

        @Override
        protected ListItemSize createItemView(Context context, int type) {
            // The item view follows the global content type: FavoriteListItem for any enabled
            // type, plain ListItemSize when Disabled.
            if (AppConfig.contentType != ContentTypes.ContentType.Disabled) {
                return new FavoriteListItem(context);
            }
            return new ListItemSize(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            if (v instanceof ListItemSize) {
                ListItemSize item = (ListItemSize) v;
                ContentTypes.ContentType contentType = AppConfig.contentType;
                // Disabled content types get no favourite binding, matching the plain item views
                // built in createItemView.
                if (contentType == ContentTypes.ContentType.Disabled) return v;
                // This cast holds only because createItemView returns FavoriteListItem for every
                // enabled content type.
                FavoriteListItem contentListItem = (FavoriteListItem) item;
                TypedMap object = (TypedMap) getItem(position);
                if (object != null) {
                    // Shows bind by their own Id with the fixed type value 1; every other content
                    // type binds by the row's ObjectId and ObjectType.
                    if (contentType == ContentTypes.ContentType.Show) {
                        contentListItem.bindFavorite(
                                object.getString("Title"), object.getInt("Id"), 1, position);
                    } else {
                        contentListItem.bindFavorite(
                                object.getString("Title"), object.getInt("ObjectId"), object.getInt("ObjectType"), position);
                    }
                }
            }
            return v;
        }

        @Override
        public ContentKinds.ContentKind getContentKind() {
            return ContentKinds.ContentKind.Schedule;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.schedule;
    }

    /**
     * With dates already known, this pushes them to the picker and timeline and reruns the data
     * loader directly. Otherwise it starts a ShowDateLoadTask whose result arrives in
     * onDatesLoaded, and it starts nothing while an earlier task is still pending or running.
     */
    protected void loadSchedule(View view, CursorLoader2 schedule) {
        setupListView(view, schedule, this.adapter, true);
        if (this.dates != null) {
            this.datePicker.setDates(this.dates, this, this.selectedDate);
            if (this.timelineAdapter != null && this.timelineView != null) {
                this.timelineAdapter.setDates(this.dates, this.timelineView.getWidth());
            }
            this.dataLoader.run();
        } else if (this.loadTask == null || this.loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            // The data provider is cast to TagFilter, so the provider from createDataProvider must
            // be one.
            this.loadTask = new ShowDateManager.ShowDateLoadTask(view.getContext(), (TagFilter) getDataProvider(), this);
            this.loadTask.execute();
        }
    }

    @Override
    public void onContentReady() {
        // Ignored in list mode; in timeline mode it ends initial loading and applies the timeline
        // visibility.
        if (!this.showTimeline) return;
        this.initialLoading = false;
        showTimelineMode();
    }

    @Override // TimelineEventView.OnEventClickListener
    public void onObjectClicked(TypedMap item) {
        if (item != null) {
            openItem(item);
        }
    }

    @Override
    public void onDateChanged(Date date, int position) {
        // Setting the date also scrolls the timeline to it when timeline mode is active.
        setSelectedDate(date);
        if (getActivity() != null) {
            getMetricsComponent().update();
        }
    }

    @Override
    public void onDatePositionChanged(Date date, int position) {
        // Same as onDateChanged, but it also records an analytics event for the newly selected
        // date.
        setSelectedDate(date);
        if (getActivity() != null) {
            GOAnalyticsManager.Companion.from(getActivity()).track(ViewMetric.Schedule.analyticsMetricForDate(date));
            getMetricsComponent().update();
        }
    }

    @Override
    public ViewMetric getViewMetric() {
        // Depends on selectedDate, which can still be null before any dates have loaded or been
        // restored.
        return ViewMetric.Schedule.metricForDate(selectedDate);
    }

    @Override
    public void onDatesLoaded(List<ScheduleDate> dates) {
        // Non-empty dates are stored, given to the timeline, and shown in the picker around a
        // reference date chosen from today. The picker's resulting selection becomes selectedDate,
        // is handed to a DateFilterLoader and reruns the data loader. A null or empty list instead
        // marks the content empty and tells the picker that no dates are available.
        if (getActivity() == null) return;
        if (dates != null && !dates.isEmpty()) {
            this.dates = dates;
            if (this.timelineAdapter != null && this.timelineView != null) {
                this.timelineAdapter.setDates(dates, this.timelineView.getWidth());
            }
            Date refDate = ShowDateManager.getInstance(getActivity().getApplicationContext()).findRefDate(new Date(), dates);
            this.datePicker.setDates(dates, this, refDate);
            // Read back from the picker, because the picker decides which date ends up selected
            // from refDate.
            this.selectedDate = this.datePicker.getSelectedDate();
            if (getActivity() != null) {
                getMetricsComponent().update();
                GOAnalyticsManager.Companion.from(getActivity()).track(ViewMetric.Schedule.analyticsMetricForDate(this.selectedDate));
            }
            if (this.dataLoader instanceof DateFilterLoader) {
                ((DateFilterLoader) this.dataLoader).setDate(this.selectedDate);
            }
            if (this.dataLoader != null) {
                this.dataLoader.run();
            }
            GOAnalyticsManager.Companion.from(getContext()).track(getViewMetric());
        } else {
            updateContentWithFlag(getView(), null, null, true);
            this.datePicker.setDatesAvailable(false);
        }
    }

    protected void setSelectedDate(Date date) {
        // Picker-driven date changes pass through here so the timeline scrolls along with them.
        this.selectedDate = date;
        scrollToSelectedDate();
    }

    protected void setTimelineMode(boolean timeline) {
        // The mode cannot change before onCreateView has built the timeline.
        if (this.timelineView == null) return;
        this.showTimeline = timeline;
        if (timeline) {
            showTimelineMode();
        } else {
            // Leaving timeline mode reruns updateViewState, whose list branch hides the timeline
            // again.
            updateViewState(getView(), isListEmpty(), isTagFormatterMissing());
        }
        this.datePicker.setLeftButtonImage(this.showTimeline ? "scheduledatecontainer_list" : "scheduledatecontainer_timeline", true);
        this.datePicker.setLeftButtonContentDescription(this.showTimeline);
    }

    protected void showTimelineMode() {
        // Mirrors the loading branch of updateViewState but leaves the date picker as it is.
        if (this.initialLoading) {
            if (this.timelineView != null) {
                this.timelineView.setVisibility(View.GONE);
            }
            this.listView.setVisibility(View.GONE);
            this.sortView.setVisibility(View.GONE);
            this.stateView.setState(StatefulView.STATE_LOADING);
            this.stateView.setVisibility(View.VISIBLE);
        } else {
            // Once loading is over, list and sort views are hidden and either the empty state or
            // the timeline is shown.
            this.sortView.setVisibility(View.GONE);
            this.listView.setVisibility(View.GONE);
            if (isTimelineEmpty()) {
                this.stateView.setState(StatefulView.STATE_EMPTY);
                this.stateView.setVisibility(View.VISIBLE);
                this.timelineView.setVisibility(View.GONE);
            } else {
                this.stateView.setVisibility(View.GONE);
                this.timelineView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openItem(TypedMap item) {
        // Opens the screen registered for the row's ObjectType, passing its ObjectId and that type
        // as extras.
        Bundle b = new Bundle();

        int type = item.getInt("ObjectType");

        b.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", item.getInt("ObjectId"));
        b.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", type);

        startFragment(this, ActivityTypeRegistry.forType(type), b);
    }

    // On the first scroll jumps to the current time if the timeline has it, else to the selected date.
    private void scrollToSelectedDate() {
        if (this.datePicker == null || this.layoutManager == null || this.timelineAdapter == null || !this.showTimeline)
            return;
        boolean scrolledToCurrentDate = false;
        if (this.initialScroll && this.timelineAdapter.hasCurrentTime()) {
            scrolledToCurrentDate = true;
            // Centres the current time by subtracting half the timeline width from its offset; for
            // example, offset 1500 in a 1000-pixel-wide view scrolls to 1000.
            this.layoutManager.scrollToOffset(Math.round(this.timelineAdapter.getCurrentTimeOffset() - (this.timelineView.getWidth() / 2f)));
        }
        if (!scrolledToCurrentDate) {
            this.layoutManager.scrollToOffset(this.timelineAdapter.getOffsetForDatePosition(this.datePicker.getSelectedDatePosition()));
        }
        // Cleared even when the timeline had no current time, so every later call scrolls to the
        // selected date.
        this.initialScroll = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen view is not sent at startup; onDatesLoaded tracks the view metric once the
        // dates are known.
        setSendScreenViewAtStartup(false);
        super.onCreate(savedInstanceState);
        // The retained instance keeps its adapter, loader and fields across configuration changes
        // while onCreateView rebuilds the views.
        setRetainInstance(true);

        // Without a context, no favourite listener is registered and the timeline adapter and
        // loader stay null.
        if (getContext() != null) {
            GOFavoriteManager.getInstance(getContext()).addChangeListener(this);

            this.timelineAdapter = new TimelineAdapter<>(getContext(), this, this);
            this.loader = new TimelineLoader(getActivity(), new DataListener());
        }
        // The initial mode is read from the arguments later, in onCreateView.
        this.showTimeline = false;

        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceSate) {
        View root = super.onCreateView(inflater, parent, savedInstanceSate);
        if (root != null) {
            this.datePicker = root.findViewById(R.id.date_picker);
            Bundle args = getArguments();
            ViewStub timelineView = root.findViewById(R.id.timeline);
            // Inflated from the stub on each view creation; INVISIBLE keeps it in layout, so its
            // width is measured before it is shown.
            this.timelineView = (RecyclerView) timelineView.inflate();
            this.layoutManager = new TimelineLayoutManager(this.timelineAdapter);
            this.layoutManager.setScrollListener(this);
            this.timelineView.setLayoutManager(this.layoutManager);
            this.timelineView.setAdapter(this.timelineAdapter);
            this.timelineView.setItemViewCacheSize(10);
            this.timelineView.setHasFixedSize(true);
            this.timelineView.setVisibility(View.INVISIBLE);
            if (args != null) {
                this.showTimeline = args.getBoolean("com.allevan.android.goevent.goframework.args.SHOW_TIMELINE", false);
            }
            // The picker's left button offers the other mode from the start.
            this.datePicker.setLeftButtonImage(this.showTimeline ? "scheduledatecontainer_list" : "scheduledatecontainer_timeline", true);
            this.datePicker.setLeftButtonContentDescription(this.showTimeline);
        }
        return root;
    }

    @Override // CursorLoaderBase.LoaderListener
    public void onDataLoaded(ArrayList<PreferenceKeys.IdProvider> data) {
        showData(data);
    }

    @Override // CursorLoaderBase.LoaderListener
    public void onDataLoadedWithError() {
        showData(null);
    }

    private void showData(ArrayList<PreferenceKeys.IdProvider> data) {
        // Initial loading ends here only in list mode, since timeline mode waits for
        // onContentReady. The first result builds the ScheduleAdapter and passes it to
        // updateContent with the loader's smart index; later results refill that adapter in place,
        // and the null result of an error simply empties it.
        if (!this.showTimeline) {
            this.initialLoading = false;
        }
        boolean isTagFormatterMissing = isTagFormatterMissing();
        if (this.adapter == null) {
            this.adapter = new ScheduleAdapter(getActivity(), data, this.adapterHandler);
            updateContent(getView(), data, this.adapter, this.dataLoader.getSmartIndex(), isTagFormatterMissing);
            return;
        }
        ((BaseListAdapter) this.adapter).clear();
        if (data != null) {
            ((BaseListAdapter) this.adapter).addAll(data);
        }
        this.adapter.notifyDataSetChanged();
        updateContentWithFlag(getView(), data, null, isTagFormatterMissing);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the addChangeListener call in onCreate.
        GOFavoriteManager.getInstance(getContext()).removeChangeListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Position 0 opens search; any other position maps to adapter item position minus one, so
        // a click at position 3 opens item 2.
        if (this.adapter != null && this.adapter.isEnabled(position)) {
            if (position == 0) {
                onSearchRequested();
                return;
            }
            openItem((TypedMap) this.adapter.getItem(position - 1));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dates and selected date are kept for restoreState; the cast to Serializable requires the
        // dates list to be serializable.
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_DATES", (Serializable) this.dates);
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_DATE", this.selectedDate);
    }

    @Override
    public boolean onSearchRequested() {
        Bundle appData = new Bundle();
        // The search type and the data provider travel to the search activity as app data, so the
        // provider must be serializable.
        appData.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1282);
        appData.putSerializable("com.allevan.android.goevent.extra.TAG_FORMATTER", getDataProvider());
        getActivity().startSearch(null, false, appData, false);
        return true;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restores again once the view exists; onCreate has already restored from the same keys.
        restoreState(savedInstanceState);
    }

    private void restoreState(Bundle savedState) {
        if (savedState == null) {
            return;
        }
        this.dates = (List) savedState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_DATES");
        this.selectedDate = (Date) savedState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_DATE");

        // Keeps a date-filtering loader on the restored date.
        if (this.dataLoader instanceof DateFilterLoader) {
            ((DateFilterLoader) this.dataLoader).setDate(this.selectedDate);
        }
    }

    @Override
    public void onPrepare() {
        // While dates are unknown but a load task exists, the timeline update waits for that task
        // to report; otherwise it runs now and does nothing while dates are still null.
        if (this.dates == null && this.loadTask != null) {
            this.loadTask.addListener(this::onDatesResult);
        } else {
            updateTimeline();
        }
    }
}
