package com.allevan.android.goevent.modules.timeline;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the timeline's day columns side by side and scrolls them by pixel offset; it reports the
 * day under the middle of the view each time that day changes.
 */
public class TimelineLayoutManager extends LinearLayoutManager {

    public interface TimelineScrollListener {
        void onTimelineScrolled(int juliandate);
    }

    private final TimelineAdapter<?> adapter;
    private TimelineScrollListener scrollListener;
    private int lastReportedDay = -1;

    public TimelineLayoutManager(TimelineAdapter<?> adapter) {
        super(adapter.getContext(), HORIZONTAL, false);
        this.adapter = adapter;
    }

    public void setScrollListener(TimelineScrollListener listener) {
        this.scrollListener = listener;
    }

    /** Scrolls so that the timeline's pixel offset is at the left edge. */
    public void scrollToOffset(int offset) {
        int position = adapter.getDatePositionForOffset(offset);
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        scrollToPositionWithOffset(position, adapter.getOffsetForDatePosition(position) - Math.max(offset, 0));
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        if (scrolled != 0) {
            reportDay();
        }
        return scrolled;
    }

    private void reportDay() {
        View first = getChildCount() > 0 ? getChildAt(0) : null;
        if (first == null || scrollListener == null) {
            return;
        }
        int position = getPosition(first);
        int offset = adapter.getOffsetForDatePosition(position) - getDecoratedLeft(first) + getWidth() / 2;
        int day = adapter.getDayForOffset(offset);
        if (day != -1 && day != lastReportedDay) {
            lastReportedDay = day;
            scrollListener.onTimelineScrolled(day);
        }
    }
}
