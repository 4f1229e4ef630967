/*
 * Computes translation offsets that place a scaled, possibly rotated child view inside its parent,
 * aligned to the start, the center or the end. Each method returns a zero offset while the child
 * has no width or height. Horizontal offsets are negated for right-to-left layouts by
 * mirrorForRtl. At 90 or 270 degrees the scaled width and height are swapped, because the child is
 * drawn on its side.
 */
package net.pelvevik.androidcolocator.k0;

import android.util.Pair;
import android.view.View;

import net.pelvevik.androidcolocator.l0.Offset;

final class OffsetCalculator {

    /**
     * Centers the child without regard to its scale. For example, a 1080x1920 parent and a 640x480
     * child give (540-320, 960-240) = (220, 720).
     */
    static Offset centerOffset(View parent, View child) {
        if (child.getWidth() == 0 || child.getHeight() == 0) {
            return new Offset(0f, 0f);
        } else {
            int x = parent.getWidth() / 2;
            int y = parent.getHeight() / 2;

            int centerX = child.getWidth() / 2;
            int centerY = child.getHeight() / 2;

            int translationX = mirrorForRtl(child, x - centerX);
            int translationY = y - centerY;

            return new Offset(translationX, translationY);
        }
    }

    static Offset scaledCenterOffset(View parent, View child, Pair<Float, Float> scaleXY, int targetRotation) {
        if (child.getWidth() == 0 || child.getHeight() == 0) return new Offset(0f, 0f);

        int x = parent.getWidth();
        int y = parent.getHeight();
        int childScaledWidth = (int) (child.getWidth() * scaleXY.first);
        int childScaledHeight = (int) (child.getHeight() * scaleXY.second);
        int rotation = (int) RotationUtil.getRotationDegrees(child, targetRotation);

        // The scaled child's center is placed half its scaled size in from the parent's right and
        // bottom edges. The unscaled half-size is then subtracted, because translation moves the
        // view's own laid-out center. E.g. parent width 1000, scaled width 800, child width 400: x
        // = 1000-400 = 600, and 600-200 gives 400.
        if (rotation == 0 || rotation == 180) {
            x = parent.getWidth() - (childScaledWidth / 2);
            y = parent.getHeight() - (childScaledHeight / 2);
        } else {
            x = parent.getWidth() - (childScaledHeight / 2);
            y = parent.getHeight() - (childScaledWidth / 2);
        }

        int centerX = child.getWidth() / 2;
        int centerY = child.getHeight() / 2;

        return new Offset(mirrorForRtl(child, x - centerX), y - centerY);
    }

    /**
     * Negating X keeps the offset measured from the start edge when the layout direction is RTL.
     */
    private static int mirrorForRtl(View view, int value) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? -value : value;
    }

    static Offset alignStartOffset(View view, Pair<Float, Float> scaleXY, int targetRotation) {
        if (view.getWidth() == 0 || view.getHeight() == 0) return new Offset(0f, 0f);

        int childScaledWidth = (int) (view.getWidth() * scaleXY.first);
        int childScaledHeight = (int) (view.getHeight() * scaleXY.second);
        int rotation = (int) RotationUtil.getRotationDegrees(view, targetRotation);

        int x;
        int y;
        // The scaled child's center is placed half its scaled size from the origin, so its corner
        // meets the parent's top-left. E.g. scaled width 800 and width 400 give x = 400-200 = 200.
        if (rotation == 0 || rotation == 180) {
            x = childScaledWidth / 2;
            y = childScaledHeight / 2;
        } else {
            x = childScaledHeight / 2;
            y = childScaledWidth / 2;
        }

        int centerX = view.getWidth() / 2;
        int centerY = view.getHeight() / 2;

        return new Offset(mirrorForRtl(view, x - centerX), y - centerY);
    }
}
