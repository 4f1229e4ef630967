/*
 * Turns a PreviewView scale type into a Transformation. The FILL_ variants use the larger
 * parent-to-child ratio and the FIT_ variants the smaller. START, CENTER and END choose how the
 * scaled child is translated within the parent. computeTransformation is the entry point and
 * combines the uniform scale with the matching offset.
 */
package net.pelvevik.androidcolocator.k0;

import android.util.Pair;
import android.view.View;

import androidx.camera.view.PreviewView;

import net.pelvevik.androidcolocator.l0.Offset;
import net.pelvevik.androidcolocator.l0.ScaleResult;
import net.pelvevik.androidcolocator.l0.Transformation;

final class TransformCalculator {

    private static ScaleResult computeBaseScale(View parent, View child, PreviewView.ScaleType scaleType, int targetRotation) {
        switch (scaleType) {
            case FILL_START:
            case FILL_CENTER:
            case FILL_END:
                return ScaleMatrixFactory.computeFillScale(parent, child, targetRotation);
            case FIT_START:
            case FIT_CENTER:
            case FIT_END:
                return ScaleMatrixFactory.computeFitScale(parent, child, targetRotation);
            // Any scale type not listed above throws.
            default:
                throw new IllegalArgumentException("Unknown scale type " + scaleType);
        }
    }

    private static Offset computeOffset(View parent, View child, PreviewView.ScaleType scaleType, Pair<Float, Float> scaleXY, int targetRotation) {
        switch (scaleType) {
            case FILL_START:
            case FIT_START:
                return OffsetCalculator.alignStartOffset(child, scaleXY, targetRotation);
            case FILL_CENTER:
            case FIT_CENTER:
                // Centering does not depend on scale, so scaleXY is not passed here.
                return OffsetCalculator.centerOffset(parent, child);
            case FILL_END:
            case FIT_END:
                return OffsetCalculator.scaledCenterOffset(parent, child, scaleXY, targetRotation);
            default:
                throw new IllegalArgumentException("Unknown scale type " + scaleType);
        }
    }

    static Transformation computeTransformation(View parent, View child, PreviewView.ScaleType scaleType, int targetRotation) {
        ScaleResult baseScale = computeBaseScale(parent, child, scaleType, targetRotation);
        // The offset calculators receive the final scale, which is the child's existing scale
        // times the base scale, so START and END placement use the size the child will have after
        // this transform. E.g. a child scale of 2 and a base scale of 1.5 give 3.
        return baseScale.combine(computeOffset(parent, child, scaleType, new Pair<>(child.getScaleX() * baseScale.getScaleX(), child.getScaleY() * baseScale.getScaleY()), targetRotation));
    }
}
