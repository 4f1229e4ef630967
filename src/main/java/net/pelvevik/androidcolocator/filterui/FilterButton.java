package net.pelvevik.androidcolocator.filterui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.ThemeManager;

/**
 * The menu bar text that opens a filter, in the theme's colours. Pressed, it dims its text or
 * shows the pressed background, as its pressed mode says.
 */
public class FilterButton extends TextView {

    public enum PressedMode {
        TEXT,
        BACKGROUND
    }

    private final String textKey;
    private final String backgroundKey;
    private final String pressedBackgroundKey;

    public FilterButton(Context context, String textKey) {
        this(context, textKey, null, null);
    }

    public FilterButton(Context context, String textKey, String backgroundKey, String pressedBackgroundKey) {
        super(context);
        this.textKey = textKey;
        this.backgroundKey = backgroundKey;
        this.pressedBackgroundKey = pressedBackgroundKey;
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setPressedMode(backgroundKey != null ? PressedMode.BACKGROUND : PressedMode.TEXT);
    }

    public void setPressedMode(PressedMode mode) {
        ThemeManager theme = ThemeManager.getInstance(getContext());
        if (mode == PressedMode.TEXT || backgroundKey == null) {
            setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_pressed}, {}},
                    new int[]{theme.getColorWithAlpha(textKey, .5f), theme.getColor(textKey)}));
            setBackground(null);
        } else {
            setTextColor(theme.getColor(textKey));
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(theme.getColor(pressedBackgroundKey)));
            background.addState(new int[]{}, new ColorDrawable(theme.getColor(backgroundKey)));
            setBackground(background);
        }
    }
}
