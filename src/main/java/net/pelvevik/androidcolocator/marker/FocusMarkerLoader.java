/*
 * Reads a class name from the focus-marker layout attribute and creates it through a no-argument
 * constructor. On any failure, including a class that is not a TouchListener, getMarker() returns
 * null.
 */
package net.pelvevik.androidcolocator.marker;

import android.content.res.TypedArray;

import com.otaliastudios.cameraview.R;

public class FocusMarkerLoader {

    private TouchListener marker = null;

    public FocusMarkerLoader(TypedArray attr) {
        String value = attr.getString(R.styleable.CameraView_cameraAutoFocusMarker);
        if (value != null) {
            try {
                Class<?> clazz = Class.forName(value);
                marker = (TouchListener) clazz.newInstance();
            } catch (Exception e) {
                // Fail quietly.
            }
        }
    }

    public TouchListener getMarker()
    {
        return marker;
    }
}
