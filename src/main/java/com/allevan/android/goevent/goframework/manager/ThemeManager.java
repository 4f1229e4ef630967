package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

/**
 * The project's theme colours by name (the app's colour resources of that name); a name that the
 * theme lacks gives black, so that text stays readable.
 */
public class ThemeManager {

    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private static final int[] DEFAULT = {};

    private static ThemeManager instance;

    private final Context context;

    private ThemeManager(Context context) {
        this.context = context;
    }

    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeManager(context.getApplicationContext());
        }
        return instance;
    }

    private boolean hasColor(String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName()) != 0;
    }

    public int getColor(String name) {
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        return id == 0 ? Color.BLACK : ContextCompat.getColor(context, id);
    }

    /** The colour with its alpha multiplied by the given factor, e.g. .5f for half. */
    public int getColorWithAlpha(String name, float alpha) {
        int color = getColor(name);
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    public ColorStateList getColorStateList(String name) {
        return ColorStateList.valueOf(getColor(name));
    }

    public ColorStateList getColorWithPressed(String normal, String pressed) {
        return new ColorStateList(new int[][]{PRESSED, DEFAULT}, new int[]{getColor(pressed), getColor(normal)});
    }

    /** As getColorWithPressed, with the fallback colour for a name that the theme lacks. */
    public ColorStateList getColorWithPressedAndFallback(String normal, String pressed, String fallback) {
        return getColorWithPressed(hasColor(normal) ? normal : fallback, hasColor(pressed) ? pressed : fallback);
    }

    public int getButtonColor() {
        return getColor("button_background");
    }

    public ColorStateList getButtonTextColor() {
        return getColorWithPressed("button_text", "button_text_pressed");
    }

    /** The button background in its normal and pressed colours, with rounded corners if asked. */
    public Drawable getButtonBackground(boolean rounded) {
        float radius = rounded ? 8 * context.getResources().getDisplayMetrics().density : 0;
        return buttonBackground(radius);
    }

    /** The button background with the corner radius of the dimension resource. */
    public Drawable getButtonBackground(int radiusDimen) {
        return buttonBackground(context.getResources().getDimension(radiusDimen));
    }

    private Drawable buttonBackground(float radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, roundRect(getColor("button_background_pressed"), radius));
        drawable.addState(DEFAULT, roundRect(getButtonColor(), radius));
        return drawable;
    }

    /**
     * A rounded background in the given colours: normal, pressed and focused fills, a one pixel
     * border, and the corner radius of the dimension resource.
     */
    public Drawable createButtonBackground(int normal, int pressed, int focused, int border, int radiusDimen) {
        float radius = context.getResources().getDimension(radiusDimen);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, bordered(pressed, border, radius));
        drawable.addState(new int[]{android.R.attr.state_focused}, bordered(focused, border, radius));
        drawable.addState(DEFAULT, bordered(normal, border, radius));
        return drawable;
    }

    private static Drawable bordered(int color, int border, float radius) {
        GradientDrawable shape = (GradientDrawable) roundRect(color, radius);
        shape.setStroke(1, border);
        return shape;
    }

    private static Drawable roundRect(int color, float radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }

    public Drawable getDrawable(String name) {
        return new ColorDrawable(getColor(name));
    }

    /** Gives a list the theme's background, pressed cell and separator colours. */
    public void styleListView(ListView listView) {
        listView.setBackgroundColor(getColor("application_general_background"));
        listView.setCacheColorHint(Color.TRANSPARENT);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(PRESSED, new ColorDrawable(getColor("list_cell_pressed")));
        listView.setSelector(selector);
        listView.setDivider(new ColorDrawable(getColor("list_cell_separator")));
        listView.setDividerHeight(1);
    }
}
