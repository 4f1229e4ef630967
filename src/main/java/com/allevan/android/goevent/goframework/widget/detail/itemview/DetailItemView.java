package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allevan.android.goevent.goframework.manager.ThemeManager;

/**
 * Two short lines of detail one above the other, e.g. a date over a time.
 */
public class DetailItemView extends LinearLayout {

    private final TextView line1;
    private final TextView line2;

    public DetailItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int color = ThemeManager.getInstance(context).getColor("list_cell_text");
        line1 = new TextView(context);
        line1.setTextColor(color);
        addView(line1);
        line2 = new TextView(context);
        line2.setTextColor(color);
        addView(line2);
    }

    public void setLine1(CharSequence text) {
        line1.setText(text);
    }

    public void setLine2(CharSequence text) {
        line2.setText(text);
    }
}
