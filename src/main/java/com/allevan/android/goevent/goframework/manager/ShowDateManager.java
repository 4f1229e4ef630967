/*
 * Collects, for each show reference day inside the configured general date window, the earliest
 * show start and the latest show end, and decides which of those days a given moment belongs to.
 * queryDateRanges builds the per-day list from the Shows table. getDateRanges caches the
 * unfiltered list in the shared instance until flush, while filtered lists are queried fresh each
 * time. ShowDateLoadTask fetches the list on a background thread and hands it to its listeners on
 * the main thread, and findRefDate relies on the list's ascending day order.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.allevan.android.goevent.gcframework.util.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import net.pelvevik.androidcolocator.database.DatabaseManager;
import net.pelvevik.androidcolocator.dates.ScheduleDate;
import net.pelvevik.androidcolocator.f8.TagFilter;
import net.pelvevik.androidcolocator.fancam.CursorUtils;
import net.pelvevik.androidcolocator.sql.DatabaseQueries;

public class ShowDateManager implements CacheFlushable {
    private static ShowDateManager instance;

    /**
     * Application context, so the singleton does not keep hold of whatever context was passed in.
     */
    private Context appContext;

    /**
     * Unfiltered result; null means not loaded yet, while an empty list means loaded with no days
     * and is kept as the cache.
     */
    private List<ScheduleDate> cachedDateRanges = null;

    private ShowDateManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static ShowDateManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShowDateManager(context);
        }
        return instance;
    }

    /**
     * Returns an empty list when either bound is missing; otherwise it returns one ScheduleDate
     * per ref_date in ascending order.
     */
    private List<ScheduleDate> queryDateRanges(TagFilter filter) {

        List<ScheduleDate> scheduleDateList = new ArrayList<>();

        String startDate = ConfigManager2.getInstance(appContext).getString("general_date_start");
        String endDate = ConfigManager2.getInstance(appContext).getString("general_date_end");

        // Without a configured date range there is nothing to query
        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
            return scheduleDateList;
        }

        SQLiteDatabase db = DatabaseManager.getInstance(appContext).getDatabase();
        // datetime(date, time) joins each show's date and time columns, so MIN and MAX give the
        // first start and last end per ref_date, and these may fall on another calendar day.
        String query = String.format(Locale.US, "SELECT Shows.ref_date AS RefDate, " +
                "MIN(datetime(Shows.date_start, Shows.time_start)) AS MinDatetime, " +
                "MAX(datetime(Shows.date_end, Shows.time_end)) AS MaxDatetime " +
                "FROM Shows " +
                "WHERE Shows.ref_date >= DATE('%1$s') AND Shows.ref_date <= DATE('%2$s') ##TAG_FILTER## " +
                "GROUP BY Shows.ref_date " +
                "ORDER BY Shows.ref_date ASC", startDate, endDate);

        // The ##TAG_FILTER## marker must be replaced before running; left in place it would be
        // invalid SQL. With a filter, filter.applyTagFilter is given the whole query to rewrite.
        if (filter != null) {
            query = filter.applyTagFilter(query);
        } else if (query.contains("##TAG_FILTER##")) {
            query = query.replaceAll("##TAG_FILTER##", "");
        }

        Cursor cursor = DatabaseQueries.query(db, query);
        if (cursor != null) {

            // moveToFirst guards the do/while so that an empty result adds nothing.
            if (cursor.moveToFirst()) {
                do {
                    ScheduleDate scheduleDate = new ScheduleDate();

                    scheduleDate.date = CursorUtils.getDate(cursor, "RefDate");
                    scheduleDate.minDateTime = CursorUtils.getDateTime(cursor, "MinDatetime");
                    scheduleDate.maxDateTime = CursorUtils.getDateTime(cursor, "MaxDatetime");

                    scheduleDateList.add(scheduleDate);

                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return scheduleDateList;
    }

    /**
     * Takes year, month and day from the first value and hour, minute and second from the second,
     * both read in the default time zone; milliseconds come out as zero. A time of 14:05:30 with
     * any day gives that day at 14:05:30.000.
     */
    public Date combineDateTime(Date day, Date time) {
        GregorianCalendar dayPart = new GregorianCalendar();
        GregorianCalendar timePart = new GregorianCalendar();
        dayPart.setTime(day);
        timePart.setTime(time);

        GregorianCalendar result = new GregorianCalendar(
                dayPart.get(Calendar.YEAR),
                dayPart.get(Calendar.MONTH),
                dayPart.get(Calendar.DATE),
                timePart.get(Calendar.HOUR_OF_DAY),
                timePart.get(Calendar.MINUTE),
                timePart.get(Calendar.SECOND));
        return result.getTime();
    }

    /**
     * Walks the days in order and returns the first one that is the same calendar day, whose show
     * span contains the moment (both ends inclusive), or that starts after it; it returns null
     * when the moment is past every day. Example: if one day's shows run from 20:00 to 02:00 the
     * next morning, a moment at 01:00 that morning returns the earlier day, because that day is
     * checked first.
     */
    public synchronized Date findRefDate(Date refDate, List<ScheduleDate> dateRanges) {

        for (ScheduleDate scheduleDate : dateRanges) {
            if (DateFormatter.isSameDay(scheduleDate.date, refDate)) {
                return scheduleDate.date;
            }

            if (scheduleDate.minDateTime != null && scheduleDate.maxDateTime != null) {
                if (refDate.getTime() >= scheduleDate.minDateTime.getTime() && refDate.getTime() <= scheduleDate.maxDateTime.getTime()) {
                    return scheduleDate.date;
                }
            }

            // Otherwise the first day that starts after the given date is taken
            if (scheduleDate.minDateTime != null && refDate.getTime() < scheduleDate.minDateTime.getTime()) {
                return scheduleDate.date;
            }

            // A day without a start time falls back to the day value itself.
            if (scheduleDate.minDateTime == null && refDate.getTime() < scheduleDate.date.getTime()) {
                return scheduleDate.date;
            }
        }

        return null;
    }

    /**
     * Synchronized with findRefDate on the same instance, so two threads asking for the unfiltered
     * list run the query only once.
     */
    public synchronized List<ScheduleDate> getDateRanges(TagFilter filter) {
        if (filter == null) {
            if (cachedDateRanges == null) {
                cachedDateRanges = queryDateRanges(null);
            }
            // The cached list itself is returned, not a copy, so the clear() in flush also empties
            // it for callers still holding it.
            return cachedDateRanges;
        } else {
            // Filtered results are never cached.
            return queryDateRanges(filter);
        }
    }

    @Override
    public void flush(Context context) {
        if (cachedDateRanges != null) {
            cachedDateRanges.clear();
            cachedDateRanges = null;
        }
    }

    /**
     * Listeners are called on the main thread in the order added once doInBackground returns; any
     * listener added after onPostExecute has run is never called.
     */
    public static class ShowDateLoadTask extends AsyncTask<Void, Void, List<ScheduleDate>> {

        private final ShowDateManager manager;
        private final ArrayList<DatesLoadedListener> listeners = new ArrayList<>();
        private final TagFilter filter;

        public ShowDateLoadTask(Context context, TagFilter filter, DatesLoadedListener listener) {
            manager = ShowDateManager.getInstance(context);
            this.filter = filter;
            listeners.add(listener);
        }

        public void addListener(DatesLoadedListener listener) {
            listeners.add(listener);
        }

        @Override
        protected List<ScheduleDate> doInBackground(Void... voids) {
            // Runs getDateRanges off the main thread; with a null filter this may simply return
            // the cached list.
            return manager.getDateRanges(filter);
        }

        @Override
        protected void onPostExecute(List<ScheduleDate> scheduleDates) {
            super.onPostExecute(scheduleDates);

            for (DatesLoadedListener listener : listeners) {
                listener.onDatesLoaded(scheduleDates);
            }
        }

        public interface DatesLoadedListener {
            void onDatesLoaded(List<ScheduleDate> scheduleDates);
        }
    }
}
