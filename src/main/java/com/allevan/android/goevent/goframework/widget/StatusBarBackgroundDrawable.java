package com.allevan.android.goevent.goframework.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A bar background cut from a design image that also covers the status bar: the image's top
 * statusBarHeight pixels are left out and the rest is stretched over the bar. No bitmap draws
 * nothing.
 */
public class StatusBarBackgroundDrawable extends Drawable {

    private final Bitmap bitmap;
    private final int statusBarHeight;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public StatusBarBackgroundDrawable(Bitmap bitmap, int statusBarHeight) {
        this.bitmap = bitmap;
        this.statusBarHeight = statusBarHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        int top = Math.min(statusBarHeight, bitmap.getHeight() - 1);
        Rect src = new Rect(0, top, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawBitmap(bitmap, src, getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
