package com.allevan.android.goevent.gcframework.widget.segmented;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A bar of segments at the top of a screen, one selected at a time. The listener adds the
 * segments once the bar is bound to a view, and hears each click with the segment's position.
 */
public class SegmentedControl extends LinearLayout {

    public interface Listener {
        void onSetup(SegmentedControl segmentedControl);

        void onSegmentClicked(View view, int position);
    }

    private final Listener listener;

    public SegmentedControl(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        setOrientation(HORIZONTAL);
    }

    /** Puts the bar at the top of the root view, then has the listener add the segments. */
    public void bind(View root) {
        ((ViewGroup) root).addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listener.onSetup(this);
    }

    public SegmentedItem addSegment(String title, final int position, String contentDescription) {
        SegmentedItem item = new SegmentedItem(getContext());
        item.setText(title);
        item.setContentDescription(contentDescription);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectSegment(position);
                listener.onSegmentClicked(view, position);
            }
        });
        addView(item, position, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return item;
    }

    /** Selects the segment at that position; the others are unselected. */
    public void selectSegment(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
