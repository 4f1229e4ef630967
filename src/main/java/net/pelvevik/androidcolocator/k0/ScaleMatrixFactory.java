/*
 * Computes one uniform scale from the child's current on-screen size, accounting for the rotation
 * and for the scale already set on it. Fill takes the larger ratio so the child covers the parent;
 * fit takes the smaller ratio so it fits inside.
 */
package net.pelvevik.androidcolocator.k0;

import android.view.View;

import net.pelvevik.androidcolocator.l0.ScaleResult;

final class ScaleMatrixFactory {

    private static ScaleResult computeScale(View parent, View child, ScaleCombiner scaleCombiner, int targetRotation) {
        // Any zero size returns a scale of 1 instead of dividing by zero.
        if (parent.getWidth() == 0 || parent.getHeight() == 0 || child.getWidth() == 0 || child.getHeight() == 0) {
            return new ScaleResult(1f);
        } else {
            float childWidth;
            float childHeight;

            int rotationDegrees = (int) RotationUtil.getRotationDegrees(child, targetRotation);
            // At 90 or 270 degrees the child's scaled width lies along the parent's height, so the
            // two are swapped before the ratios are taken.
            if (rotationDegrees == 0 || rotationDegrees == 180) {
                childWidth = child.getWidth() * child.getScaleX();
                childHeight = child.getHeight() * child.getScaleY();
            } else {
                childWidth = child.getHeight() * child.getScaleY();
                childHeight = child.getWidth() * child.getScaleX();
            }

            // E.g. a 1000x2000 parent and a child drawn at 500x500 give ratios of 2 and 4. Fill
            // picks 4 and fit picks 2.
            float scaleX = parent.getWidth() / childWidth;
            float scaleY = parent.getHeight() / childHeight;

            float scale = scaleCombiner.combine(scaleX, scaleY);
            return new ScaleResult(scale);
        }
    }

    static ScaleResult computeFillScale(View parent, View child, int targetRotation) {
        return computeScale(parent, child, Math::max, targetRotation);
    }

    static ScaleResult computeFitScale(View parent, View child, int targetRotation) {
        return computeScale(parent, child, Math::min, targetRotation);
    }

    private interface ScaleCombiner {
        float combine(float scaleX, float scaleY);
    }
}
