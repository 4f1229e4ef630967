package com.allevan.android.goevent.gcframework.widget.segmented;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One segment of a segmented bar: its title, underlined in the text colour while selected.
 */
public class SegmentedItem extends AppCompatTextView {

    private final Paint indicatorPaint = new Paint();
    private final float indicatorHeight;

    public SegmentedItem(Context context) {
        this(context, null);
    }

    public SegmentedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorHeight = 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            indicatorPaint.setColor(getCurrentTextColor());
            canvas.drawRect(0, getHeight() - indicatorHeight, getWidth(), getHeight(), indicatorPaint);
        }
    }
}
