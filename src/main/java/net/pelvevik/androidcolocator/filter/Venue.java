package net.pelvevik.androidcolocator.filter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

/**
 * A venue as a filter choice: its id and name, an optional icon and badge (-1 for none).
 */
public interface Venue {
    String getName();

    int getId();

    BitmapDrawable getIcon(Context context);

    int getBadgeRes();
}
