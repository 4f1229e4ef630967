package com.allevan.android.goevent.goframework.widget.detail.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.allevan.android.goevent.goframework.widget.RatingView;

import net.pelvevik.androidcolocator.detail.RatingObject;
import net.pelvevik.androidcolocator.model2.Rating;

/**
 * The rating of an object over five stars the user taps to give their own vote.
 */
public class GORateItemView extends LinearLayout {

    private final RatingView averageView;
    private final RatingBar userRatingBar;
    private RatingObject object;

    /** Inflated from a layout (venue detail). */
    public GORateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        averageView = new RatingView(context);
        addView(averageView);
        userRatingBar = new RatingBar(context);
        userRatingBar.setNumStars(5);
        userRatingBar.setStepSize(1f);
        userRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float value, boolean fromUser) {
                if (fromUser && object != null) {
                    object.rate(Math.round(value));
                    showRating();
                }
            }
        });
        addView(userRatingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setObject(RatingObject object) {
        this.object = object;
        showRating();
    }

    /** The average shows only when the object has a rating; the bar holds the user's own vote. */
    private void showRating() {
        Rating rating = object.getRating();
        averageView.setVisibility(rating == null ? GONE : VISIBLE);
        if (rating != null) {
            averageView.setRating(rating);
        }
        userRatingBar.setRating(rating == null ? Rating.unratedValue : rating.getUserRating());
    }
}
