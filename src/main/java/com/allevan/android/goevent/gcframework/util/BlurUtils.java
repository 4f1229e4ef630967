package com.allevan.android.goevent.gcframework.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

/**
 * Blurred backgrounds for modal screens: blurBackground keeps a blurred picture of the screen
 * that opens the modal, and setBlurColor lays it under a colour veil as a view's background.
 */
public final class BlurUtils {

    /** The snapshot is shrunk by this factor before blurring. */
    private static final int SCALE = 8;
    private static final int RADIUS = 2;

    private static Bitmap blurredBackground;

    private BlurUtils() {
    }

    public static void blurBackground(Activity activity) {
        if (activity == null) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() / SCALE;
        int height = root.getHeight() / SCALE;
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / SCALE, 1f / SCALE);
        root.draw(canvas);
        blurredBackground = boxBlur(bitmap, RADIUS);
    }

    /** Nothing happens for a missing view. */
    public static void setBlurColor(View view, int color) {
        if (view == null) {
            return;
        }
        Drawable veil = new ColorDrawable(color);
        if (blurredBackground == null) {
            view.setBackground(veil);
        } else {
            BitmapDrawable blur = new BitmapDrawable(view.getResources(), blurredBackground);
            view.setBackground(new LayerDrawable(new Drawable[]{blur, veil}));
        }
    }

    /** Two passes of a box blur, rows then columns. */
    private static Bitmap boxBlur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        blurPass(pixels, out, w, h, 1, w, radius);
        blurPass(out, pixels, h, w, w, 1, radius);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Blurs each line of length count, stepping step within a line and lineStep between lines. */
    private static void blurPass(int[] in, int[] out, int count, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < count; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(count - 1, i + radius); k++) {
                    int p = in[base + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
