package net.pelvevik.androidcolocator.ratings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.model2.Rating;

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
        String json = preferences.getString(PreferenceKeys.ratingKey(), null);
        if (json == null) {
            return null;
        }
        try {
            Map<String, Rating> ratings = new Gson().fromJson(json, new TypeToken<Map<String, Rating>>() {}.getType());
            return ratings == null ? null : ratings.get(type + "_" + id);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }
}
