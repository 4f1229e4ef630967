package net.pelvevik.androidcolocator.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.allevan.android.goevent.goframework.manager.ThemeManager;

/**
 * An icon painted in theme colours: the pressed colour while pressed, the normal colour
 * otherwise (a null colour name leaves the icon as it is). An overlay image is drawn over it
 * untinted. Images are bitmaps or drawable resources by name.
 */
public class ThemedIconDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Bitmap overlay;
    private final ColorFilter pressedFilter;
    private final ColorFilter normalFilter;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int targetDensity;
    private ColorFilter colorFilter;
    private boolean pressed;

    public ThemedIconDrawable(Context context, String name, String pressedColor, String normalColor) {
        this(context, name, pressedColor, normalColor, null);
    }

    public ThemedIconDrawable(Context context, String name, String pressedColor, String normalColor, String overlayName) {
        this(context, name, pressedColor, normalColor, overlayName, PorterDuff.Mode.SRC_IN);
    }

    public ThemedIconDrawable(Context context, String name, String pressedColor, String normalColor, String overlayName, PorterDuff.Mode mode) {
        this(context, decode(context, name), pressedColor, normalColor, overlayName, mode);
    }

    public ThemedIconDrawable(Context context, Bitmap bitmap, String pressedColor, String normalColor, String overlayName) {
        this(context, bitmap, pressedColor, normalColor, overlayName, PorterDuff.Mode.SRC_IN);
    }

    public ThemedIconDrawable(Context context, Bitmap bitmap, String pressedColor, String normalColor, String overlayName, PorterDuff.Mode mode) {
        this.bitmap = bitmap;
        this.overlay = decode(context, overlayName);
        this.pressedFilter = filter(context, pressedColor, mode);
        this.normalFilter = filter(context, normalColor, mode);
        this.targetDensity = context.getResources().getDisplayMetrics().densityDpi;
    }

    /** The filter that paints a pressed view in the theme's auto colour. */
    public static ColorFilter getPressedColorFilter(Context context) {
        return filter(context, "autocolor_pressed", PorterDuff.Mode.SRC_IN);
    }

    private static ColorFilter filter(Context context, String colorName, PorterDuff.Mode mode) {
        return colorName == null ? null : new PorterDuffColorFilter(ThemeManager.getInstance(context).getColor(colorName), mode);
    }

    private static Bitmap decode(Context context, String name) {
        if (name == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            // A filter set from outside wins over the state's colour.
            paint.setColorFilter(colorFilter != null ? colorFilter : pressed ? pressedFilter : normalFilter);
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
        if (overlay != null) {
            paint.setColorFilter(colorFilter);
            canvas.drawBitmap(overlay, null, getBounds(), paint);
        }
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean nowPressed = false;
        for (int s : state) {
            if (s == android.R.attr.state_pressed) {
                nowPressed = true;
            }
        }
        if (nowPressed == pressed) {
            return false;
        }
        pressed = nowPressed;
        invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap == null ? -1 : bitmap.getScaledWidth(targetDensity);
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getScaledHeight(targetDensity);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
