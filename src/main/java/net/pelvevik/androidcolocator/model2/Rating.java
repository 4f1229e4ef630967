/*
 * JSON-mapped rating that holds an average, a voter count, the user's own rating and whether that
 * rating was submitted. getAverageRating and getTotalVoters fold in a user rating that is set but
 * not yet submitted, and getRatingState compares the voter count with a configured minimum.
 */
package net.pelvevik.androidcolocator.model2;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;

import net.pelvevik.androidcolocator.rating.state.RatingState;

public class Rating {
    public static int unratedValue = 0;

    @SerializedName("average_rating")
    private float averageRating = 0f;

    @SerializedName("voter_count")
    private int voterCount = 0;

    @SerializedName("user_rating")
    public int userRating = unratedValue;

    @SerializedName("submitted")
    public boolean submitted = false;

    public Rating(int userRating) {
        super();
        this.userRating = userRating;
    }

    public Rating(float rating, int voterCount) {
        this.averageRating = rating;
        this.voterCount = voterCount;
    }

    public float getAverageRating() {
        if (submitted || userRating == unratedValue) {
            return averageRating;
        }
        // With an average of 4.0 from 3 voters and an unsubmitted user rating of 2, this gives (12
        // + 2) / 4 = 3.5, which getRoundedRating rounds to 4 and getTotalVoters counts as 4
        // voters.
        return ((averageRating * voterCount) + userRating) / (voterCount + 1);
    }

    public RatingState getRatingState(Context context) {
        if (voterCount > 0) {
            // The minimum is read from the config key object_rating_minimum on every call; a
            // voterCount of 0 returns NO_RATING without reading it.
            if (voterCount >= ConfigManager2.getInstance(context).getInt("object_rating_minimum")) {
                return RatingState.RATING;
            }
            return RatingState.NOT_ENOUGH_RATING;
        }
        return RatingState.NO_RATING;
    }

    public int getRoundedRating() {
        return Math.round(getAverageRating());
    }

    public int getUserRating() {
        return userRating;
    }

    public int getTotalVoters() {
        int toAdd = submitted || userRating == unratedValue ? 0 : 1;

        return voterCount + toAdd;
    }

    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    public void setVoterCount(int voterCount) {
        this.voterCount = voterCount;
    }
}
