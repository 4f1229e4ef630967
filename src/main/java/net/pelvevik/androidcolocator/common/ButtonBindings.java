package net.pelvevik.androidcolocator.common;

import android.graphics.drawable.Drawable;
import android.widget.Button;

/**
 * Binding adapters for buttons. The ones that take a theme key come with ThemeManager.
 */
public class ButtonBindings {

    public static void setBackgroundDrawable(Button button, Drawable background) {
        button.setBackground(background);
    }
}
