package com.allevan.android.goevent.goframework.search;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the queries typed in the search for the search box's suggestions.
 */
public class GOSearchRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = "com.allevan.android.goevent.goframework.search.GOSearchRecentSuggestionsProvider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public GOSearchRecentSuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
