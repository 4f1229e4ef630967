package com.allevan.android.goevent.modules.timeline;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.allevan.android.goevent.gcframework.util.DateFormatter;
import com.allevan.android.goevent.goframework.manager.ThemeManager;

import java.util.Date;

import net.pelvevik.androidcolocator.model.TypedMap;

/**
 * One show on the timeline: a block as long as the show, with its title and times; a tap hands
 * the show's row to the listener.
 */
public class TimelineEventView extends TextView {

    public interface OnEventClickListener {
        void onObjectClicked(TypedMap item);
    }

    private TypedMap item;

    public TimelineEventView(Context context) {
        super(context);
        int padding = Math.round(4 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);
        setMaxLines(2);
        setEllipsize(TextUtils.TruncateAt.END);
        ThemeManager theme = ThemeManager.getInstance(context);
        setTextColor(theme.getColor("button_text"));
        GradientDrawable background = new GradientDrawable();
        background.setColor(theme.getColor("button_background"));
        background.setStroke(1, theme.getColor("application_general_background"));
        background.setCornerRadius(padding);
        setBackground(background);
        setClickable(true);
    }

    /** Shows the row: its title, then its start and end time. */
    public void bind(TypedMap item, Date start, Date end, final OnEventClickListener listener) {
        this.item = item;
        String times = DateFormatter.format(getContext(), DateFormatter.Format.HHmm, start)
                + " - " + DateFormatter.format(getContext(), DateFormatter.Format.HHmm, end);
        setText(item.getString("Title") + "\n" + times);
        setContentDescription(item.getString("Title") + ", " + times);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onObjectClicked(TimelineEventView.this.item);
            }
        });
    }
}
