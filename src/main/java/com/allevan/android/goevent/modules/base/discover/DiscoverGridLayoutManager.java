package com.allevan.android.goevent.modules.base.discover;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The discover grid's layout: spanCount columns, each row's spans set by DiscoverFragment's
 * span size lookup.
 */
public class DiscoverGridLayoutManager extends GridLayoutManager {

    public DiscoverGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
