package net.pelvevik.androidcolocator.l0;

import android.view.View;

/**
 * Scale, translation and rotation of a view. combine multiplies the scales and adds the
 * translations and rotations.
 */
public class Transformation {

    private final float scaleX;
    private final float scaleY;
    private final float translationX;
    private final float translationY;
    private final float rotation;

    public Transformation() {
        this(1f, 1f, 0f, 0f, 0f);
    }

    public Transformation(float scaleX, float scaleY, float translationX, float translationY, float rotation) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translationX = translationX;
        this.translationY = translationY;
        this.rotation = rotation;
    }

    public static Transformation fromView(View view) {
        return new Transformation(view.getScaleX(), view.getScaleY(), view.getTranslationX(), view.getTranslationY(), view.getRotation());
    }

    public Transformation combine(Transformation other) {
        return new Transformation(scaleX * other.scaleX, scaleY * other.scaleY, translationX + other.translationX, translationY + other.translationY, rotation + other.rotation);
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public float getRotation() {
        return rotation;
    }
}
