package net.pelvevik.androidcolocator.ratings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.model2.Rating;

import java.util.HashMap;
import java.util.Map;

/**
 * The ratings of rateable objects, kept as JSON under the project's rating key: one Rating per
 * "type_id".
 */
public class RatingManager {

    private static RatingManager instance;

    private final SharedPreferences preferences;

    private RatingManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized RatingManager getInstance(Context context) {
        if (instance == null) {
            instance = new RatingManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null when the object has no stored rating, or when the stored JSON can't be read.
     */
    public Rating getRating(int type, int id) {
        return getRatings().get(type + "_" + id);
    }

    /**
     * Keeps the user's vote on the object, not yet submitted, beside its stored average.
     */
    public void setUserRating(int type, int id, int userRating) {
        Map<String, Rating> ratings = getRatings();
        Rating rating = ratings.get(type + "_" + id);
        if (rating == null) {
            rating = new Rating(userRating);
            ratings.put(type + "_" + id, rating);
        }
        rating.userRating = userRating;
        rating.submitted = false;
        preferences.edit().putString(PreferenceKeys.ratingKey(), new Gson().toJson(ratings)).apply();
    }

    /**
     * Empty when nothing is stored, or when the stored JSON can't be read.
     */
    private Map<String, Rating> getRatings() {
        String json = preferences.getString(PreferenceKeys.ratingKey(), null);
        try {
            Map<String, Rating> ratings = json == null ? null : new Gson().<Map<String, Rating>>fromJson(json, new TypeToken<Map<String, Rating>>() {}.getType());
            return ratings == null ? new HashMap<>() : ratings;
        } catch (JsonSyntaxException e) {
            return new HashMap<>();
        }
    }
}
