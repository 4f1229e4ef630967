package net.pelvevik.androidcolocator.common;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import androidx.core.view.ViewCompat;

import com.allevan.android.goevent.goframework.manager.ThemeManager;

import net.pelvevik.androidcolocator.listeners.FavoriteListener;
import net.pelvevik.androidcolocator.model.Venue;

/**
 * Binding adapters for buttons. The ones that take a theme key come with ThemeManager.
 */
public class ButtonBindings {

    public static void setBackgroundDrawable(Button button, Drawable background) {
        button.setBackground(background);
    }

    /** The button's background tinted with the theme colour of this name. */
    public static void setBackgroundColor(Button button, String colorName) {
        ViewCompat.setBackgroundTintList(button, ThemeManager.getInstance(button.getContext()).getColorStateList(colorName));
    }

    /** The button shows only when it has a link to open. */
    public static void setLinkVisibility(Button button, String link) {
        button.setVisibility(link == null || link.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The locate button shows only when the venue can be shown on a map. */
    public static void setVenue(Button button, Venue venue) {
        button.setVisibility(FavoriteListener.createMapIntent(button.getContext(), venue) == null ? View.GONE : View.VISIBLE);
    }
}
