/*
 * Search result wrapper around a Venue that forwards visibility, map position and icon lookups
 * unchanged to the wrapped content held by the BaseSearchItem superclass.
 */
package net.pelvevik.androidcolocator.search;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;
import com.allevan.android.goevent.goframework.search.BaseSearchItem;

import java.io.Serializable;

public class SearchResultItem<T extends Venue> extends BaseSearchItem<T> implements Serializable {

    public SearchResultItem(T content) {
        super(content);
    }

    public boolean isVisible() {
        return content.isVisible();
    }

    public LatLng getPosition() {
        return content.getPosition();
    }

    public Drawable getIcon(Context context) {
        return content.getIcon(context);
    }
}
