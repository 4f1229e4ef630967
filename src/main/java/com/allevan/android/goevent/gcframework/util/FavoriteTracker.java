package com.allevan.android.goevent.gcframework.util;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Records each favourite added or removed as an analytics event named after its state.
 */
public final class FavoriteTracker {

    public enum FavoriteState {
        FavoritesIn,
        FavoritesOut
    }

    private FavoriteTracker() {
    }

    public static void log(Context context, FavoriteState state) {
        FirebaseAnalytics.getInstance(context).logEvent(state.name(), null);
    }
}
