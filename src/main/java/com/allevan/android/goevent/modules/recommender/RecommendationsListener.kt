/*
 * Receives random artist titles, merged source names, the service's recommendations, or failure
 * from MusicRecommendationsBuilder.
 */
package com.allevan.android.goevent.modules.recommender

interface RecommendationsListener {
    fun onArtistTitles(artistNames: List<String>)
    fun onRecommendationsReady(artistNames: List<String>)
    fun onRecommendationsResult(recommendations: MusicRecommendations)
    fun onRecommendationsFailed()
}
