/*
 * Fits a child view that shows a camera buffer into its parent by setting the child's scale,
 * translation and rotation properties. updateTransform runs three steps in order. First it resets
 * the child to a default Transformation. Next it applies ScaleCalculator's buffer-to-view scale
 * and counter-rotation. Finally it combines the transform read from the child with
 * TransformCalculator's scale-type fit and offset. The order matters because TransformCalculator
 * reads the child's scale that the second step set. The last transformation applied is kept for
 * getTransformation.
 */
package net.pelvevik.androidcolocator.k0;

import android.util.Size;
import android.view.View;

import androidx.camera.view.PreviewView;

import net.pelvevik.androidcolocator.l0.Transformation;

public final class PreviewTransformer {

    private static final PreviewView.ScaleType DEFAULT_SCALE_TYPE = PreviewView.ScaleType.FILL_CENTER;

    private PreviewView.ScaleType scaleType = DEFAULT_SCALE_TYPE;
    /**
     * When true, computeScale swaps the buffer's width and height before dividing by the child's
     * size.
     */
    private boolean swapDimensions = true;
    /**
     * -1 means follow the display's rotation; other values go through
     * CameraOrientationUtil.surfaceRotationToDegrees.
     */
    private int rotation = -1;

    private Transformation transformation;

    private void applyScaleType(View parent, View child, PreviewView.ScaleType scaleType, int sourceRotation) {
        applyTransformation(child, Transformation.fromView(child).combine(TransformCalculator.computeTransformation(parent, child, scaleType, sourceRotation)));
    }

    private void applyTransformation(View child, Transformation transformation) {
        // X and Y are zeroed so the child's position comes only from translation, which the
        // offsets from OffsetCalculator are measured against.
        child.setX(0);
        child.setY(0);
        child.setScaleX(transformation.getScaleX());
        child.setScaleY(transformation.getScaleY());
        child.setTranslationX(transformation.getTranslationX());
        child.setTranslationY(transformation.getTranslationY());
        child.setRotation(transformation.getRotation());

        // Recorded after every step, so after updateTransform this holds the combined result of
        // the final step.
        this.transformation = transformation;
    }

    private void applySize(View parent, View child, Size bufferSize) {
        applyTransformation(child, ScaleCalculator.computeTransform(parent, child, bufferSize, swapDimensions, rotation));
    }

    private void resetTransform(View child) {
        applyTransformation(child, new Transformation());
    }

    public void updateTransform(View parent, View child, Size bufferSize) {
        resetTransform(child);
        applySize(parent, child, bufferSize);
        applyScaleType(parent, child, scaleType, rotation);
    }

    public Transformation getTransformation() {
        return transformation;
    }

    public int getRotation() {
        return rotation;
    }

    public PreviewView.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * The setters only store values; they take effect on the next updateTransform call.
     */
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setScaleType(PreviewView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setSwapDimensions(boolean swapDimensions) {
        this.swapDimensions = swapDimensions;
    }
}
