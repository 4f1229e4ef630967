package com.allevan.android.goevent.modules.recommender.ui;

import android.view.View;

import com.allevan.android.goevent.modules.recommender.MusicRecommendation;
import com.allevan.android.goevent.modules.recommender.MusicRecommendations;

import java.util.ArrayList;

/**
 * Puts the recommendations into the results screen: the list with its two sections (liked
 * artists, then the others) and their counts, and the artist names the playlist is made from.
 */
class RecommenderResultsBinder {

    static void bind(RecommenderResultsFragment fragment, MusicRecommendations recommendations) {
        fragment.likesCount = 0;
        fragment.favoritesCount = 0;
        fragment.artistNames = new ArrayList<>();

        for (MusicRecommendation recommendation : recommendations.getRecommendations()) {
            if (recommendation.getPerfectMatch()) {
                fragment.likesCount++;
            } else {
                fragment.favoritesCount++;
            }
            fragment.artistNames.add(recommendation.getTitle());
        }

        fragment.adapter = fragment.new RecommendationAdapter(fragment.getContext(), recommendations);
        fragment.resultsList.setAdapter(fragment.adapter);

        boolean empty = recommendations.getRecommendations().isEmpty();
        fragment.resultsList.setVisibility(empty ? View.GONE : View.VISIBLE);
        fragment.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
