package net.pelvevik.androidcolocator.common;

import android.view.View;

import java.util.List;

/**
 * Binding adapters for the visibility of detail sections: a boolean shown or gone, and a section
 * header shown only while its list holds items.
 */
public class ViewTinter {

    public static int toVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    /** A null or empty list hides the view. */
    public static void setVisibleIfNotEmpty(View view, List items) {
        view.setVisibility(toVisibility(items != null && !items.isEmpty()));
    }
}
