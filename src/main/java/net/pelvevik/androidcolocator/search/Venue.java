/*
 * Contract for a searchable place that reports its visibility, its map position and an icon drawn
 * from a Context.
 */
package net.pelvevik.androidcolocator.search;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;
import com.allevan.android.goevent.goframework.search.Searchable;

public interface Venue extends Searchable {
    boolean isVisible();
    LatLng getPosition();
    Drawable getIcon(Context context);
}
