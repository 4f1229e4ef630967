package net.pelvevik.androidcolocator.filter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import java.io.Serializable;

/**
 * A venue as a filter choice: its id and name, an optional icon and badge (-1 for none). It travels
 * in a FilterList and in saved state, so it is Serializable.
 */
public interface Venue extends Serializable {
    String getName();

    int getId();

    BitmapDrawable getIcon(Context context);

    int getBadgeRes();
}
