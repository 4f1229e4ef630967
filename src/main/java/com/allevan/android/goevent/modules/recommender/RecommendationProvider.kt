package com.allevan.android.goevent.modules.recommender

/**
 * Where the artist names that the recommender starts from are taken.
 */
enum class RecommendationProvider {
    DEEZER,
    FAVORITES,
    FACEBOOK
}
