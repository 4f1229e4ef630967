package net.pelvevik.androidcolocator.adapters;

import android.widget.TextView;

/**
 * Binding adapter for bound texts; a null text clears the view.
 */
public class TextAdapter {

    public static void setText(TextView view, CharSequence text) {
        view.setText(text);
    }
}
