/*
 * Computes the scale that maps a child view to the camera buffer's size, plus a counter-rotation
 * by the resolved rotation, and packages both as a ViewTransform.
 */
package net.pelvevik.androidcolocator.k0;

import android.util.Pair;
import android.util.Size;
import android.view.View;

import net.pelvevik.androidcolocator.l0.ViewTransform;

final class ScaleCalculator {

    private static Pair<Float, Float> computeScale(View parent, View child, Size bufferSize, boolean swapDimensions) {
        // Any zero dimension returns (1, 1), which avoids division by zero and leaves the view
        // unscaled until layout gives it a size.
        if (parent.getWidth() == 0 || parent.getHeight() == 0 || child.getWidth() == 0 || child.getHeight() == 0 || bufferSize.getWidth() == 0 || bufferSize.getHeight() == 0) {
            return new Pair<>(1.0f, 1.0f);
        } else {
            float sourceWidth = swapDimensions ? bufferSize.getHeight() : bufferSize.getWidth();
            float sourceHeight = swapDimensions ? bufferSize.getWidth() : bufferSize.getHeight();

            // E.g. a 1920x1080 buffer with swapping gives a source of 1080x1920, so a 540x960
            // child scales by 2.0 and 2.0.
            float scaleX = sourceWidth / child.getWidth();
            float scaleY = sourceHeight / child.getHeight();

            return new Pair<>(scaleX, scaleY);
        }
    }

    static ViewTransform computeTransform(View parent, View child, Size bufferSize, boolean swapDimensions, int targetRotation) {
        int rotationDegrees = (int) RotationUtil.getRotationDegrees(child, targetRotation);
        Pair<Float, Float> scale = computeScale(parent, child, bufferSize, swapDimensions);
        return new ViewTransform(scale.first, scale.second, -rotationDegrees);
    }
}
