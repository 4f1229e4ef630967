package net.pelvevik.androidcolocator.l0;

/**
 * A scale per axis and a rotation, with no translation.
 */
public class ViewTransform extends Transformation {

    public ViewTransform(float scaleX, float scaleY, float rotation) {
        super(scaleX, scaleY, 0f, 0f, rotation);
    }
}
