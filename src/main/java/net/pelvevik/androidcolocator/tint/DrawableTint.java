/*
 * Applies a color filter to a drawable, using a BlendModeColorFilter with the mode's blend mode on
 * API 29 and later and the mode's PorterDuff mode before that.
 */
package net.pelvevik.androidcolocator.tint;

import android.graphics.BlendModeColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class DrawableTint {

    public static final void setTintColor(
            Drawable drawable,
            int tint,
            TintMode mode)
    {
        if (Build.VERSION.SDK_INT >= 29)
            drawable.setColorFilter(new BlendModeColorFilter(tint, mode.getBlendMode()));
        else drawable.setColorFilter(tint, mode.getPorterDuffMode());
    }
}
