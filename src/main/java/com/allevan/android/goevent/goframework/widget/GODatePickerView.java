package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.DateFormatter;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.summerfest.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.pelvevik.androidcolocator.dates.ScheduleDate;

/**
 * The schedule's day bar: a left button (the list/timeline switch), a step back, one cell per
 * programme day in a scrolling strip, and a step forward. Tapping a day reports a position change,
 * a step reports a date change; setting the selection from code reports nothing.
 */
public class GODatePickerView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onLeftButtonClicked(Date date);

        /** The selection moved one day by a step button. */
        void onDateChanged(Date date, int position);

        /** The user tapped a day. */
        void onDatePositionChanged(Date date, int position);
    }

    private final ImageView leftButton;
    private final TextView previousButton;
    private final TextView nextButton;
    private final HorizontalScrollView scrollView;
    private final LinearLayout strip;

    private final List<ScheduleDate> dates = new ArrayList<>();
    private final List<Integer> noShowDatePositions = new ArrayList<>();
    private OnDateSelectedListener listener;
    private int selectedPosition = -1;
    private boolean datesAvailable = true;

    public GODatePickerView(Context context) {
        this(context, null);
    }

    public GODatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ThemeManager theme = ThemeManager.getInstance(context);
        setBackgroundColor(theme.getColor("barcontainer_background"));

        leftButton = new ImageView(context);
        leftButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        leftButton.setVisibility(GONE);
        leftButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLeftButtonClicked(getSelectedDate());
            }
        });
        addView(leftButton, new LayoutParams(dp(48), LayoutParams.MATCH_PARENT));

        previousButton = stepButton(context, "\u2039", -1);
        addView(previousButton, new LayoutParams(dp(32), LayoutParams.MATCH_PARENT));

        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(HORIZONTAL);
        scrollView.addView(strip, new HorizontalScrollView.LayoutParams(
                HorizontalScrollView.LayoutParams.WRAP_CONTENT, HorizontalScrollView.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        nextButton = stepButton(context, "\u203a", 1);
        addView(nextButton, new LayoutParams(dp(32), LayoutParams.MATCH_PARENT));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private TextView stepButton(Context context, String text, final int step) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        button.setTextColor(ThemeManager.getInstance(context).getColorWithPressed("barcontainer_text", "text_hint"));
        button.setOnClickListener(v -> {
            int position = selectedPosition + step;
            if (!datesAvailable || position < 0 || position >= dates.size()) {
                return;
            }
            selectDatePosition(position);
            if (listener != null) {
                listener.onDateChanged(dates.get(position).date, position);
            }
        });
        return button;
    }

    /** Shows the days and selects the one on the same day as selectedDate, else the first. */
    public void setDates(List<ScheduleDate> dates, OnDateSelectedListener listener, Date selectedDate) {
        this.dates.clear();
        if (dates != null) {
            this.dates.addAll(dates);
        }
        this.listener = listener;
        this.selectedPosition = this.dates.isEmpty() ? -1 : 0;
        for (int i = 0; selectedDate != null && i < this.dates.size(); i++) {
            if (DateFormatter.isSameDay(this.dates.get(i).date, selectedDate)) {
                this.selectedPosition = i;
                break;
            }
        }
        datesAvailable = true;
        buildCells();
        scrollToPosition(selectedPosition);
    }

    private void buildCells() {
        strip.removeAllViews();
        Context context = getContext();
        for (int i = 0; i < dates.size(); i++) {
            final int position = i;
            Date date = dates.get(i).date;
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(dp(12), dp(6), dp(12), dp(6));
            cell.setText(DateFormatter.format(context, DateFormatter.Format.EEE, date) + "\n"
                    + DateFormatter.format(context, DateFormatter.Format.dMMM, date));
            cell.setOnClickListener(v -> {
                if (!datesAvailable) {
                    return;
                }
                setSelectedDatePosition(position);
                if (listener != null) {
                    listener.onDatePositionChanged(dates.get(position).date, position);
                }
            });
            strip.addView(cell, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        refreshCells();
    }

    /** Selected day in the button colours, days without a show in the hint colour. */
    private void refreshCells() {
        ThemeManager theme = ThemeManager.getInstance(getContext());
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView cell = (TextView) strip.getChildAt(i);
            boolean selected = i == selectedPosition;
            cell.setBackground(selected ? new ColorDrawable(theme.getColor("button_background")) : null);
            if (selected) {
                cell.setTextColor(theme.getColor("button_text"));
            } else if (noShowDatePositions.contains(i)) {
                cell.setTextColor(theme.getColor("text_hint"));
            } else {
                cell.setTextColor(theme.getColor("barcontainer_text"));
            }
            cell.setEnabled(datesAvailable);
        }
        previousButton.setEnabled(datesAvailable && selectedPosition > 0);
        nextButton.setEnabled(datesAvailable && selectedPosition >= 0 && selectedPosition < dates.size() - 1);
    }

    /** With no days to offer, the days and steps are shown disabled. */
    public void setDatesAvailable(boolean available) {
        this.datesAvailable = available;
        refreshCells();
    }

    public Date getSelectedDate() {
        return selectedPosition >= 0 && selectedPosition < dates.size() ? dates.get(selectedPosition).date : null;
    }

    public int getSelectedDatePosition() {
        return selectedPosition;
    }

    public ScheduleDate getScheduleDate(int position) {
        return dates.get(position);
    }

    /** Marks the day as selected without telling the listener. */
    public void setSelectedDatePosition(int position) {
        if (position < -1 || position >= dates.size()) {
            return;
        }
        selectedPosition = position;
        refreshCells();
    }

    /** Marks the day as selected and scrolls it into view. */
    public void selectDatePosition(int position) {
        setSelectedDatePosition(position);
        scrollToPosition(position);
    }

    /** Scrolls the strip so that the day's cell is in view, centred where it can be. */
    public void scrollToPosition(final int position) {
        if (position < 0 || position >= strip.getChildCount()) {
            return;
        }
        scrollView.post(() -> {
            View cell = strip.getChildAt(position);
            if (cell != null) {
                scrollView.smoothScrollTo(Math.max(0, cell.getLeft() - (scrollView.getWidth() - cell.getWidth()) / 2), 0);
            }
        });
    }

    /** Positions in the day list of the days that have no show. */
    public void setNoShowDatePositions(List<Integer> positions) {
        noShowDatePositions.clear();
        if (positions != null) {
            noShowDatePositions.addAll(positions);
        }
        refreshCells();
    }

    /**
     * The left button's image, an app image by name (the system agenda icon while the project has
     * none); the button shows only when visible is set.
     */
    public void setLeftButtonImage(String imageName, boolean visible) {
        Drawable image = GOImageManager.getInstance(getContext()).getDrawableFromDisk(imageName);
        if (image == null) {
            image = getContext().getDrawable(android.R.drawable.ic_menu_agenda);
        }
        leftButton.setImageDrawable(image);
        leftButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Names what the left button switches to: the list while the timeline shows, else the timeline. */
    public void setLeftButtonContentDescription(boolean showTimeline) {
        leftButton.setContentDescription(getResources().getString(
                showTimeline ? R.string.schedule_switch_to_list : R.string.schedule_switch_to_timeline));
    }
}
