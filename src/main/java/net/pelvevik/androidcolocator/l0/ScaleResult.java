package net.pelvevik.androidcolocator.l0;

/**
 * The same scale on both axes.
 */
public class ScaleResult extends Transformation {

    public ScaleResult(float scale) {
        super(scale, scale, 0f, 0f, 0f);
    }
}
