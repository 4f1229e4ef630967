package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, centred in the view; the current page's dot has its own colour.
 */
public class DotPageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotsCount;
    private int currentDotIndex;
    private int dotsColor = Color.LTGRAY;
    private int currentDotColor = Color.DKGRAY;

    public DotPageIndicatorView(Context context) {
        super(context);
    }

    public DotPageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotsCount(int dotsCount) {
        this.dotsCount = dotsCount;
        invalidate();
    }

    public void setCurrentDotIndex(int currentDotIndex) {
        this.currentDotIndex = currentDotIndex;
        invalidate();
    }

    public void setDotsColor(int dotsColor) {
        this.dotsColor = dotsColor;
        invalidate();
    }

    public void setCurrentDotColor(int currentDotColor) {
        this.currentDotColor = currentDotColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dotsCount <= 0) {
            return;
        }
        // Each dot takes a cell twice its diameter wide, the view's height giving the diameter.
        float radius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 4f;
        float cell = radius * 4f;
        float left = (getWidth() - cell * dotsCount) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < dotsCount; i++) {
            paint.setColor(i == currentDotIndex ? currentDotColor : dotsColor);
            canvas.drawCircle(left + cell * i + cell / 2f, y, radius, paint);
        }
    }
}
