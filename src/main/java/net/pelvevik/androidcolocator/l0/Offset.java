package net.pelvevik.androidcolocator.l0;

/**
 * A translation only.
 */
public class Offset extends Transformation {

    public Offset(float translationX, float translationY) {
        super(1f, 1f, translationX, translationY, 0f);
    }
}
