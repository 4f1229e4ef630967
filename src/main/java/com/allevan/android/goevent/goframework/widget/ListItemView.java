package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A list row whose right accessory frame takes the caller's own views.
 */
public class ListItemView extends ListItemSize {

    public ListItemView(Context context) {
        super(context);
    }

    public FrameLayout getRightAccessoryLayout() {
        return rightAccessoryLayout;
    }
}
