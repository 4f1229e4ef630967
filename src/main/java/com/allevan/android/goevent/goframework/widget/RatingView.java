package com.allevan.android.goevent.goframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

import net.pelvevik.androidcolocator.model2.Rating;

/**
 * Five stars showing an object's average rating; it takes no touch input.
 */
public class RatingView extends RatingBar {

    public RatingView(Context context) {
        super(context, null, android.R.attr.ratingBarStyleSmall);
        setNumStars(5);
        setStepSize(0.5f);
        setIsIndicator(true);
    }

    /** Inflated from a layout (venue detail). */
    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setNumStars(5);
        setStepSize(0.5f);
        setIsIndicator(true);
    }

    public void setRating(Rating rating) {
        setRating(rating.getAverageRating());
    }
}
