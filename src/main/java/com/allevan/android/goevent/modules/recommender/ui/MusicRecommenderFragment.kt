package com.allevan.android.goevent.modules.recommender.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.modules.recommender.MusicRecommendations
import com.allevan.android.goevent.modules.recommender.MusicRecommendationsBuilder
import com.allevan.android.goevent.modules.recommender.RecommendationProvider
import com.allevan.android.goevent.modules.recommender.RecommendationsListener
import com.allevan.android.summerfest.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import net.pelvevik.androidcolocator.h7.ServiceConnector
import kotlin.coroutines.CoroutineContext

/**
 * The recommender at work: the user's artist names pass by the festival's while the
 * recommendations are made, then the results screen takes this one's place, in its error state
 * when they failed. The names come from the favourites, from Deezer when it is connected and from
 * Facebook when the arguments ask for it.
 */
class MusicRecommenderFragment : GOBaseFragment(), RecommendationsListener, CoroutineScope {

    // The providers' network calls block, so they run on IO; the listener posts to the view.
    override val coroutineContext: CoroutineContext get() = Dispatchers.IO + job
    private val job = SupervisorJob()

    private var namesView: NamesAnimatedView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.music_recommender, container, false)
        namesView = view.findViewById(R.id.names_animated_view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val providers = arrayListOf(RecommendationProvider.FAVORITES)
        if (ServiceConnector.getInstance(view.context).isConnected()) {
            providers.add(RecommendationProvider.DEEZER)
        }
        if (arguments?.getBoolean("com.allevan.android.goevent.extra.USE_FACEBOOK") == true) {
            providers.add(RecommendationProvider.FACEBOOK)
        }

        val builder = MusicRecommendationsBuilder(this, this, providers, this)
        launch { builder.fetchRecommendations() }
    }

    override fun onArtistTitles(artistNames: List<String>) {
        namesView?.post { namesView?.setComparedNames(artistNames) }
    }

    override fun onRecommendationsReady(artistNames: List<String>) {
        namesView?.post { namesView?.setSourceNames(artistNames) }
    }

    override fun onRecommendationsResult(recommendations: MusicRecommendations) {
        val args = Bundle()
        args.putParcelable("com.allevan.android.goevent.result.RECOMMENDATIONS", recommendations)
        args.putBoolean("com.allevan.android.goevent.extra.ANIMATE_LIST", true)
        replaceFragment(this, RecommenderResultsFragment::class.java, args)
    }

    override fun onRecommendationsFailed() {
        val args = Bundle()
        args.putBoolean("com.allevan.android.goevent.extra.IS_ERROR", true)
        replaceFragment(this, RecommenderResultsFragment::class.java, args)
    }

    override fun onDestroy() {
        super.onDestroy()
        coroutineContext.cancel()
    }
}
