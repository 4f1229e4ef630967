package com.allevan.android.goevent.modules.timeline;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.gcframework.util.DateFormatter;
import com.allevan.android.goevent.goframework.manager.ThemeManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.dates.ScheduleDate;
import net.pelvevik.androidcolocator.model.TypedMap;

/**
 * The timeline's columns, one per programme day. A column runs from the day's first show start to
 * its last show end, rounded out to whole hours, at a fixed width per minute (and at least the
 * timeline's width); each venue has a row, and each show sits in its venue's row at its time.
 */
public class TimelineAdapter<T extends PreferenceKeys.IdProvider> extends RecyclerView.Adapter<TimelineAdapter.DayHolder> {

    /** What the timeline tells its screen about its state. */
    public interface LayoutListener {
        /** The columns are sized: offsets can be computed. */
        void onLayoutReady();

        /** The shows are placed. */
        void onContentReady();

        /** The timeline is attached and measured, and needs its days. */
        void onPrepare();
    }

    /** A show without an end time lasts this long, as in the What's On list. */
    private static final long DEFAULT_DURATION_MILLIS = 75 * 60 * 1000L;
    private static final long HOUR_MILLIS = 60 * 60 * 1000L;
    private static final float MINUTE_WIDTH_DP = 4f;
    private static final int RULER_HEIGHT_DP = 24;
    private static final int ROW_HEIGHT_DP = 64;

    private final Context context;
    private final LayoutListener layoutListener;
    private final TimelineEventView.OnEventClickListener eventClickListener;
    private final float density;

    private final List<T> items = new ArrayList<>();
    private final List<Column> columns = new ArrayList<>();
    /** Venue id to row index, in the order the venues first appear. */
    private final Map<String, Integer> venueRows = new LinkedHashMap<>();
    private final List<String> venueTitles = new ArrayList<>();

    /** A day: its span on the clock and its place on the timeline, in pixels. */
    private static class Column {
        ScheduleDate date;
        int julianDay;
        long startMillis;
        long endMillis;
        int offset;
        int width;
        final List<TypedMap> shows = new ArrayList<>();
    }

    public TimelineAdapter(Context context, LayoutListener layoutListener, TimelineEventView.OnEventClickListener eventClickListener) {
        this.context = context;
        this.layoutListener = layoutListener;
        this.eventClickListener = eventClickListener;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    Context getContext() {
        return context;
    }

    private int dp(float value) {
        return Math.round(value * density);
    }

    /** The day number of the date in the device's time zone, counted as Julian days. */
    static int julianDay(Date date) {
        long millis = date.getTime();
        return (int) ((millis + TimeZone.getDefault().getOffset(millis)) / (24 * HOUR_MILLIS)) + 2440588;
    }

    /** Sizes one column per day; a column is at least the given width. */
    public void setDates(List<ScheduleDate> dates, int width) {
        columns.clear();
        int offset = 0;
        for (ScheduleDate date : dates) {
            Column column = new Column();
            column.date = date;
            column.julianDay = julianDay(date.date);
            Date first = date.minDateTime != null ? date.minDateTime : DateFormatter.combineDateAndTime(date.date, date.date);
            Date last = date.maxDateTime != null ? date.maxDateTime : new Date(first.getTime() + 24 * HOUR_MILLIS);
            column.startMillis = floorToHour(first.getTime());
            column.endMillis = Math.max(column.startMillis + HOUR_MILLIS, ceilToHour(last.getTime()));
            column.offset = offset;
            int spanWidth = dp(MINUTE_WIDTH_DP * (column.endMillis - column.startMillis) / 60000f);
            column.width = Math.max(spanWidth, width);
            offset += column.width;
            columns.add(column);
        }
        placeShows();
        notifyDataSetChanged();
        if (layoutListener != null) {
            layoutListener.onLayoutReady();
        }
    }

    private static long floorToHour(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long ceilToHour(long millis) {
        long floor = floorToHour(millis);
        return floor == millis ? millis : floor + HOUR_MILLIS;
    }

    /** The shows to place, as the timeline loader gives them. */
    public void setItems(List<T> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        placeShows();
        notifyDataSetChanged();
        if (layoutListener != null) {
            layoutListener.onContentReady();
        }
    }

    /** Rebinds every column, for a change that the rows show (a favourite). */
    public void refreshItems() {
        notifyDataSetChanged();
    }

    private void placeShows() {
        venueRows.clear();
        venueTitles.clear();
        for (Column column : columns) {
            column.shows.clear();
        }
        for (T item : items) {
            if (!(item instanceof TypedMap)) {
                continue;
            }
            TypedMap show = (TypedMap) item;
            Date refDate = show.getDate("RefDate");
            if (refDate == null) {
                continue;
            }
            int day = julianDay(refDate);
            for (Column column : columns) {
                if (column.julianDay == day) {
                    column.shows.add(show);
                    String venueId = String.valueOf(show.getString("VenueId"));
                    if (!venueRows.containsKey(venueId)) {
                        venueRows.put(venueId, venueTitles.size());
                        venueTitles.add(show.getString("VenueTitle"));
                    }
                    break;
                }
            }
        }
    }

    private static Date start(TypedMap show) {
        Date date = show.getDate("ShowDateStart");
        Date time = show.getTime("ShowTimeStart");
        return date != null && time != null ? DateFormatter.combineDateAndTime(date, time) : null;
    }

    private static Date end(TypedMap show, Date start) {
        Date date = show.getDate("ShowDateEnd");
        Date time = show.getTime("ShowTimeEnd");
        if (time == null) {
            return new Date(start.getTime() + DEFAULT_DURATION_MILLIS);
        }
        Date end = DateFormatter.combineDateAndTime(date != null ? date : start, time);
        // An end time past midnight without its own end date belongs to the next day.
        return end.after(start) ? end : new Date(end.getTime() + 24 * HOUR_MILLIS);
    }

    /** No columns while there is no show to place, so that an empty timeline counts as empty. */
    @Override
    public int getItemCount() {
        return items.isEmpty() ? 0 : columns.size();
    }

    public int getDatePositionForDay(int julianDay) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).julianDay == julianDay) {
                return i;
            }
        }
        return -1;
    }

    public int getOffsetForDatePosition(int position) {
        if (position < 0 || position >= columns.size()) {
            return 0;
        }
        return columns.get(position).offset;
    }

    /** The column that holds the pixel offset, the last one past the end. */
    int getDatePositionForOffset(int offset) {
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            if (offset < column.offset + column.width) {
                return i;
            }
        }
        return columns.size() - 1;
    }

    /** The Julian day of the column at the pixel offset, -1 with no columns. */
    int getDayForOffset(int offset) {
        int position = getDatePositionForOffset(offset);
        return position >= 0 ? columns.get(position).julianDay : -1;
    }

    private Column currentColumn() {
        long now = System.currentTimeMillis();
        for (Column column : columns) {
            if (now >= column.startMillis && now < column.endMillis) {
                return column;
            }
        }
        return null;
    }

    /** Whether the current time falls within one of the days. */
    public boolean hasCurrentTime() {
        return currentColumn() != null;
    }

    /** The pixel offset of the current time, 0 when no day holds it. */
    public int getCurrentTimeOffset() {
        Column column = currentColumn();
        if (column == null) {
            return 0;
        }
        return column.offset + xFor(column, System.currentTimeMillis());
    }

    private int xFor(Column column, long millis) {
        float span = column.endMillis - column.startMillis;
        return Math.round(column.width * (millis - column.startMillis) / span);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Posted so that the view has its width when the screen sizes the days.
        recyclerView.post(() -> {
            if (layoutListener != null) {
                layoutListener.onPrepare();
            }
        });
    }

    @NonNull
    @Override
    public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout day = new FrameLayout(parent.getContext());
        day.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new DayHolder(day);
    }

    @Override
    public void onBindViewHolder(@NonNull DayHolder holder, int position) {
        Column column = columns.get(position);
        FrameLayout day = holder.day;
        day.removeAllViews();
        ViewGroup.LayoutParams params = day.getLayoutParams();
        params.width = column.width;
        day.setLayoutParams(params);
        ThemeManager theme = ThemeManager.getInstance(context);

        // The hour ruler along the top.
        for (long hour = column.startMillis; hour < column.endMillis; hour += HOUR_MILLIS) {
            TextView label = new TextView(context);
            label.setText(DateFormatter.format(context, DateFormatter.Format.HHmm, new Date(hour)));
            label.setTextColor(theme.getColor("text_hint"));
            label.setGravity(Gravity.CENTER_VERTICAL);
            FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(RULER_HEIGHT_DP));
            labelParams.leftMargin = xFor(column, hour) + dp(2);
            day.addView(label, labelParams);
        }

        // The venue names at the start of their rows.
        for (int row = 0; row < venueTitles.size(); row++) {
            TextView venue = new TextView(context);
            venue.setText(venueTitles.get(row));
            venue.setTextColor(theme.getColor("text_hint"));
            venue.setSingleLine(true);
            venue.setEllipsize(TextUtils.TruncateAt.END);
            FrameLayout.LayoutParams venueParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            venueParams.topMargin = dp(RULER_HEIGHT_DP) + row * dp(ROW_HEIGHT_DP);
            venueParams.leftMargin = dp(2);
            day.addView(venue, venueParams);
        }

        // The shows, under their venue's name.
        for (TypedMap show : column.shows) {
            Date start = start(show);
            if (start == null) {
                continue;
            }
            Date end = end(show, start);
            Integer row = venueRows.get(String.valueOf(show.getString("VenueId")));
            TimelineEventView event = new TimelineEventView(context);
            event.bind(show, start, end, eventClickListener);
            int left = xFor(column, start.getTime());
            int width = Math.max(dp(24), xFor(column, end.getTime()) - left);
            int rowHeight = dp(ROW_HEIGHT_DP);
            FrameLayout.LayoutParams eventParams = new FrameLayout.LayoutParams(width, rowHeight - dp(20));
            eventParams.leftMargin = left;
            eventParams.topMargin = dp(RULER_HEIGHT_DP) + (row != null ? row : 0) * rowHeight + dp(18);
            day.addView(event, eventParams);
        }
    }

    public static class DayHolder extends RecyclerView.ViewHolder {
        final FrameLayout day;

        DayHolder(FrameLayout day) {
            super(day);
            this.day = day;
        }
    }
}
