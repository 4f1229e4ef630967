package com.allevan.android.goevent.gcframework.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose compound drawables take the pressed colour filter while it is pressed.
 */
public class AutoColorTextView extends AppCompatTextView {

    private ColorFilter pressedColorFilter;

    public AutoColorTextView(Context context) {
        this(context, null);
    }

    public AutoColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPressedColorFilter(ColorFilter pressedColorFilter) {
        this.pressedColorFilter = pressedColorFilter;
        applyColorFilter();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyColorFilter();
    }

    private void applyColorFilter() {
        ColorFilter filter = isPressed() ? pressedColorFilter : null;
        for (Drawable drawable : getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(filter);
            }
        }
    }
}
