package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, the current page's dot in its own colour.
 */
public class DotPageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int dotsCount;
    private int currentDotIndex;
    private int dotsColor = Color.GRAY;
    private int currentDotColor = Color.WHITE;

    public DotPageIndicatorView(Context context) {
        this(context, null);
    }

    public DotPageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
    }

    public void setDotsCount(int dotsCount) {
        this.dotsCount = dotsCount;
        requestLayout();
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(dotsCount * 2 * radius + Math.max(0, dotsCount - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowWidth = dotsCount * 2 * radius + Math.max(0, dotsCount - 1) * spacing;
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < dotsCount; i++) {
            paint.setColor(i == currentDotIndex ? currentDotColor : dotsColor);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}
