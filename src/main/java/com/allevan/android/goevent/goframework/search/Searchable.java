package com.allevan.android.goevent.goframework.search;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Something a search can find: the texts it is matched on, and what a result row shows of it.
 */
public interface Searchable {
    String getName();

    String getDescription();

    String getTags();

    int getType();

    int getRank();

    String getTitle();

    String getSubtitle();

    /** The value that identifies the item once it is picked. */
    String getValue();

    Drawable getImage(Context context);
}
