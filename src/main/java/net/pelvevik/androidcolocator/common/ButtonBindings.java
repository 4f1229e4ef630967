package net.pelvevik.androidcolocator.common;

import android.graphics.drawable.Drawable;
import android.widget.Button;

import androidx.core.view.ViewCompat;

import com.allevan.android.goevent.goframework.manager.ThemeManager;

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
}
