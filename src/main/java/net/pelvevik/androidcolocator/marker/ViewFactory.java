/*
 * Builds one view for a container; MarkerOverlay skips a null result.
 */
package net.pelvevik.androidcolocator.marker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ViewFactory {

    View createView(Context context, ViewGroup container);
}
