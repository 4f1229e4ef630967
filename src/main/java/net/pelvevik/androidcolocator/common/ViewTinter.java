package net.pelvevik.androidcolocator.common;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

import com.allevan.android.goevent.goframework.manager.ThemeManager;

import java.util.List;

/**
 * Binding adapters for the visibility of detail sections: a boolean shown or gone, and a section
 * header shown only while its list holds items; also theme tints and a tap that starts an intent.
 */
public class ViewTinter {

    public static int toVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    /** A null or empty list hides the view. */
    public static void setVisibleIfNotEmpty(View view, List items) {
        view.setVisibility(toVisibility(items != null && !items.isEmpty()));
    }

    /** The theme colour with this name tints an image's picture, or any other view's background. */
    public static void applyTint(View view, String colorName) {
        ColorStateList tint = ColorStateList.valueOf(ThemeManager.getInstance(view.getContext()).getColor(colorName));
        if (view instanceof ImageView) {
            ImageViewCompat.setImageTintList((ImageView) view, tint);
        } else {
            ViewCompat.setBackgroundTintList(view, tint);
        }
    }

    /** A tap starts this intent; a null intent leaves the view with no tap action. */
    public static void setClickIntent(View view, final Intent intent) {
        view.setOnClickListener(intent == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(intent);
            }
        });
    }
}
