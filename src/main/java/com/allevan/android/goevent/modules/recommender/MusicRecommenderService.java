/*
 * Handles background intents that fetch music recommendations. It reads the likes, favourites and
 * Deezer likes passed in the intent and gives them to RecommendationFetcher along with the
 * caller's ResultReceiver. When the intent's Facebook flag is set, it first runs an account sync
 * if the Facebook session is logged in.
 */
package com.allevan.android.goevent.modules.recommender;

import android.content.Intent;
import android.os.ResultReceiver;

import com.allevan.android.goevent.goframework.GOAccountService;
import com.allevan.android.goevent.goframework.facebook.FacebookManager;

import java.util.ArrayList;

public class MusicRecommenderService extends GOAccountService {

    /**
     * The simple class name, passed to the superclass constructor.
     */
    protected static final String TAG = MusicRecommenderService.class.getSimpleName();

    boolean useFacebook = false;

    public MusicRecommenderService() {
        super(TAG);
    }
    
    /**
     * Runs syncAccount only when FacebookManager reports a logged-in session; otherwise nothing
     * happens.
     */
    private void fetchFacebookLikes() {
        if (FacebookManager.INSTANCE.isLoggedIn()) {
            syncAccount();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver statusReceiver = intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");
        // Without a status receiver the intent is dropped entirely, so neither the sync nor the
        // fetch runs.
        if (statusReceiver == null) {
            return;
        }

        this.useFacebook  = intent.getBooleanExtra("com.allevan.android.goevent.extra.USE_FACEBOOK", false);

        if (useFacebook) {
            fetchFacebookLikes();
        }

        // Only the fetch-recommendations action does any work beyond the optional sync.
        String action = intent.getAction();
        if (action.equals("com.allevan.android.goevent.action.FETCH_RECOMMENDATIONS")) {
            ArrayList<String> localLikes = new ArrayList<String>();
            // Each list extra is optional. A missing one is replaced by an empty list before the
            // lists go to the fetcher.
            if (intent.hasExtra("com.allevan.android.goevent.extra.LIKES")) {
                localLikes = intent.getStringArrayListExtra("com.allevan.android.goevent.extra.LIKES");
            }
            
            ArrayList<String> localFavorites = new ArrayList<String>();
            if (intent.hasExtra("com.allevan.android.goevent.extra.FAVORITES")) {
                localFavorites = intent.getStringArrayListExtra("com.allevan.android.goevent.extra.FAVORITES");
            }

            ArrayList<String> deezerLikes = new ArrayList<String>();
            if (intent.hasExtra("com.allevan.android.goevent.extra.DEEZER_LIKES")) {
                deezerLikes = intent.getStringArrayListExtra("com.allevan.android.goevent.extra.DEEZER_LIKES");
            }

            RecommendationFetcher.fetch(this, statusReceiver, localLikes, localFavorites, deezerLikes);
        }
    }
}
