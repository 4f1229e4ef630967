package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A list row with single-colour subtitles and one view in each accessory frame.
 */
public class ListCellView extends ListItemSize {

    public ListCellView(Context context) {
        super(context);
    }

    public CharSequence getSubtitle() {
        return subtitleView.getText();
    }

    public CharSequence getSubtitle2() {
        return subtitle2View.getText();
    }

    public int getSubtitleColor() {
        return subtitleView.getCurrentTextColor();
    }

    public void setSubtitleColor(int color) {
        subtitleView.setTextColor(color);
    }

    public int getSubtitle2Color() {
        return subtitle2View.getCurrentTextColor();
    }

    public void setSubtitle2Color(int color) {
        subtitle2View.setTextColor(color);
    }

    public int getSubtitle2LineCount() {
        return subtitle2View.getMaxLines();
    }

    public void setSubtitle2LineCount(int lines) {
        subtitle2View.setMaxLines(lines);
    }

    /** Replaces the view in the left accessory frame. */
    public void setLeftAccessoryView(View view) {
        setAccessory(leftAccessoryLayout, view);
    }

    /** Replaces the view in the right accessory frame. */
    public void setRightAccessoryView(View view) {
        setAccessory(rightAccessoryLayout, view);
    }

    private static void setAccessory(FrameLayout frame, View view) {
        frame.removeAllViews();
        if (view != null) {
            frame.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        }
    }
}
