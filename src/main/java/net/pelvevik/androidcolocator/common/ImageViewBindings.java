package net.pelvevik.androidcolocator.common;

import android.widget.ImageView;

/**
 * Binding adapters for image views.
 */
public class ImageViewBindings {

    /**
     * The favourite button shows its selected (on) state while the object is a favourite.
     */
    public static void setFavorite(ImageView view, boolean favorite) {
        view.setSelected(favorite);
    }
}
