/*
 * Gathers artist names from the requested sources (Deezer, Facebook likes fetched over HTTP, and
 * stored favorites), counting each finished source in completedSources. When that count equals the
 * number of requested providers, it hands the merged names to the listener and starts
 * MusicRecommenderService with the per-source lists as intent extras. A ten-second timer, armed in
 * fetchRecommendations, stops the service and reports failure unless onReceiveResult disarms it
 * first. A separate loader supplies up to 50 random artist titles to the listener and does not
 * count toward completion.
 */
package com.allevan.android.goevent.modules.recommender

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.facebook.AccessToken
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver
import com.allevan.android.goevent.goframework.RequestParams
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.goevent.goframework.manager.SessionManager
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerArtistFetcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import net.pelvevik.androidcolocator.common.ApiUrls
import net.pelvevik.androidcolocator.config.AppConfig
import net.pelvevik.androidcolocator.config.ContentTypes.ContentType
import net.pelvevik.androidcolocator.database.RawQueryLoader
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.Locale

class MusicRecommendationsBuilder(
    private val fragment: Fragment,
    private val coroutineScope: CoroutineScope,
    private val providers: List<RecommendationProvider>,
    private val listener: RecommendationsListener
) : LoaderManager.LoaderCallbacks<Cursor>, GCDetachableResultReceiver.Receiver {

    /**
     * 10 * 1000 ms, so the service has ten seconds from the start of the fetch to report back.
     */
    private val timeoutInMilliseconds = 1000 * 10L
    /**
     * Caps the Deezer list, so 300 fetched artists become the first 250 names.
     */
    private val maxRecommendationsCount = 250

    private val tag = MusicRecommendationsBuilder::class.java.simpleName

    /**
     * Handler() binds to the looper of the constructing thread, so the timeout and the receiver
     * callbacks run on that thread.
     */
    private val handler = Handler()
    /**
     * Results sent by the service are delivered through this handler to onReceiveResult.
     */
    private val statusReceiver = GCDetachableResultReceiver(handler)
    private val httpClient = OkHttpClient()

    /**
     * Number of providers finished so far; advanceProgress compares it with providers.size.
     */
    private var completedSources = 0
    /**
     * Favorite ids as strings, taken from GOFavoriteManager for ArtistEvent content or from the
     * favorites cursor otherwise.
     */
    private var favoriteIds: ArrayList<String> = ArrayList()
    /**
     * Every provider starts with an empty list, so a source that fails or is not requested adds
     * nothing to the merged result.
     */
    private val recommendations =
        hashMapOf<RecommendationProvider, ArrayList<String>>(
            RecommendationProvider.DEEZER to ArrayList(),
            RecommendationProvider.FAVORITES to ArrayList(),
            RecommendationProvider.FACEBOOK to ArrayList()
        )

    private val timeoutRunnable = Runnable { stopRecommenderService() }

    init {
        // Registers this object so that results posted to statusReceiver reach onReceiveResult.
        statusReceiver.setReceiver(this)
    }

    /**
     * Returns without arming the timer when no provider is requested. Deezer and Facebook run as
     * coroutines, and favorites are read directly or through a loader. Each of them calls
     * advanceProgress once. Loaders are started through runOnUiThread because the loader manager
     * is used from the main thread.
     */
    suspend fun fetchRecommendations() {
        if (providers.isEmpty()) return

        // Armed before any source starts, so the timeout covers both the source fetches and the
        // service run.
        handler.postDelayed(timeoutRunnable, timeoutInMilliseconds)

        if (providers.contains(RecommendationProvider.DEEZER)) {
            coroutineScope.launch { fetchDeezerArtists() }
        }

        if (providers.contains(RecommendationProvider.FACEBOOK)) {
            coroutineScope.launch { fetchFacebookLikes() }
        }

        if (providers.contains(RecommendationProvider.FAVORITES)) {
            if (AppConfig.contentType == ContentType.ArtistEvent) {
                fragment.context?.let {
                    val favoritesManager = GOFavoriteManager.getInstance(it)
                    favoriteIds = ArrayList(favoritesManager.getArtists())
                    // The direct favorites read finishes synchronously and counts as one completed
                    // source.
                    advanceProgress(completedSources + 1)
                }
            } else {
                fragment.activity?.runOnUiThread {
                    startFavoritesLoader(LOADER_ID_FAVORITES)
                }
            }
        }

        // The titles loader only feeds onArtistTitles and never advances completedSources.
        fragment.activity?.runOnUiThread {
            startTitlesLoader(LOADER_ID_TITLES)
        }
    }

    private suspend fun fetchDeezerArtists() {
        // A null result is treated as an empty list.
        val artists = DeezerArtistFetcher.Default().getArtistsFromDeezer(fragment.context)
        val titles = artists.orEmpty().map { it.name }.take(maxRecommendationsCount)

        recommendations[RecommendationProvider.DEEZER] = ArrayList(titles)

        advanceProgress(completedSources + 1)
    }

    /**
     * Runs a blocking HTTP call on the coroutine's thread. With no logged-in user (userId 0 or
     * less), it skips the request and only advances progress.
     */
    private fun fetchFacebookLikes() {
        val sessionManager = SessionManager.getInstance(fragment.context)

        sessionManager.userId.takeIf { it > 0 }?.let { userId ->
            val bodyBuilder = FormBody.Builder()
            fragment.context?.let { RequestParams.addCommonParams(bodyBuilder, it) }

            val accessToken = AccessToken.getCurrentAccessToken()
            // The current access token is inserted into a JSON object that is sent as the single
            // form field named by REQUEST_TOKEN_KEY.
            val requestBody = String.format(
                Locale.US,
                TOKEN_REQUEST_BODY_TEMPLATE,
                accessToken?.token
            )
            bodyBuilder.addEncoded(REQUEST_TOKEN_KEY, requestBody)

            // The user id is substituted into the likes URL template.
            val url = String.format(Locale.US, ApiUrls.likesUrl, userId)
            val request = Request.Builder()
                .url(url)
                .post(bodyBuilder.build())
                .build()

            // A non-2xx status is turned into an exception. That exception, network errors and
            // JSON errors thrown by parseFacebookLikes are all caught here, so the Facebook list
            // stays as it was.
            try {
                val response = httpClient.newCall(request).execute()
                if (response.isSuccessful) {
                    val responseBody = response.body?.string().orEmpty()
                    recommendations[RecommendationProvider.FACEBOOK] =
                        ArrayList(parseFacebookLikes(responseBody))
                } else {
                    throw RuntimeException(
                        "Http error ${response.code} ${response.message}"
                    )
                }
            } catch (e: Exception) {
                // Ignored: the Facebook likes stay empty
            }
        }

        // Progress advances whether or not the request succeeded, so a failing source cannot hold
        // back completion.
        advanceProgress(completedSources + 1)
    }

    /**
     * An empty body yields an empty list. Otherwise it expects an object holding an array under
     * dataKey and collects each element's name. Non-object elements are skipped, and a missing
     * name key throws to the caller's catch.
     */
    private fun parseFacebookLikes(rawJson: String): List<String> {
        if (rawJson.isEmpty()) return emptyList()

        val jsonObject = JSONObject(rawJson)
        val jsonArray = jsonObject.getJSONArray(LikesJsonKeys.dataKey())

        val names = mutableListOf<String>()
        for (i in 0 until jsonArray.length()) {
            val item = jsonArray[i] as? JSONObject
            item?.getString(LikesJsonKeys.nameKey())?.let { names.add(it) }
        }

        return names
    }

    /**
     * Completion needs exact equality. For example, with providers [DEEZER, FAVORITES], the second
     * call sets the count to 2, which equals the size, so the listener and the service are
     * triggered once.
     */
    private fun advanceProgress(nextStep: Int) {
        completedSources = nextStep

        if (nextStep == providers.size) {
            // Concatenates the per-provider lists in HashMap iteration order, so the order of the
            // sources in the merged list is not fixed.
            listener.onRecommendationsReady(recommendations.values.flatten())
            fragment.context?.let { startRecommenderService(it) }
        }
    }

    /**
     * Packs the per-source lists into the fetch intent. The status receiver lets the service
     * report back to onReceiveResult.
     */
    private fun startRecommenderService(context: Context) {
        val intent = Intent().apply {
            setClass(context, MusicRecommenderService::class.java)
            action = ACTION_FETCH

            putExtra(
                EXTRA_USE_FACEBOOK,
                fragment.arguments?.getBoolean(EXTRA_USE_FACEBOOK)
            )
            putExtra(EXTRA_STATUS_RECEIVER, statusReceiver)

            putStringArrayListExtra(
                EXTRA_FACEBOOK_LIKES,
                recommendations[RecommendationProvider.FACEBOOK]
            )

            putStringArrayListExtra(
                EXTRA_DEEZER_ARTISTS,
                recommendations[RecommendationProvider.DEEZER]
            )

            // Favorite ids are attached only when content is not Disabled and FAVORITES was
            // requested. ArtistEvent rereads them from the manager; other content types use the
            // ids read from the cursor.
            val contentType = AppConfig.contentType
            if (contentType != ContentType.Disabled &&
                RecommendationProvider.FAVORITES in providers
            ) {
                val favIds = if (contentType == ContentType.ArtistEvent) {
                    val manager = GOFavoriteManager.getInstance(context)
                    ArrayList(manager.getArtists())
                } else {
                    favoriteIds
                }
                putStringArrayListExtra(EXTRA_FAVORITE_IDS, favIds)
            }
        }

        fragment.activity?.startService(intent)
    }

    /**
     * Called by the timeout. If the activity or the context is gone, nothing is stopped and the
     * listener is not told.
     */
    private fun stopRecommenderService() {
        fragment.activity?.let { activity ->
            fragment.context?.let { ctx ->
                activity.stopService(Intent(ctx, MusicRecommenderService::class.java))
                listener.onRecommendationsFailed()
            }
        }
    }

    /**
     * Reads the Title column from each row and closes the cursor through mapCursor's default.
     */
    private fun readTitles(cursor: Cursor): List<String> {
        val colIndex = cursor.getColumnIndex("Title")
        return mapCursor(cursor) { getString(colIndex) }
    }

    // Leaves the cursor open so the titles can be read from it afterwards
    private fun readIds(cursor: Cursor): List<String> {
        val colIndex = cursor.getColumnIndex("Id")
        // Ids are stored as integers and converted to strings for the intent extra.
        return mapCursor(cursor, closeAfter = false) { getInt(colIndex).toString() }
    }

    private fun startFavoritesLoader(loaderId: Int) {
        // initLoader reuses an existing loader with the same id instead of creating a new one.
        fragment.loaderManager.initLoader(loaderId, null, this)
    }

    private fun startTitlesLoader(loaderId: Int) {
        fragment.loaderManager.initLoader(loaderId, null, this)
    }

    /**
     * Applies the extractor to each row from the first one on. A closed cursor returns an empty
     * list untouched, and an empty cursor yields an empty list but is still closed when closeAfter
     * is true.
     */
    private fun mapCursor(
        cursor: Cursor,
        closeAfter: Boolean = true,
        extractor: Cursor.() -> String
    ): List<String> {
        val results = mutableListOf<String>()

        if (cursor.isClosed) return results

        if (cursor.moveToFirst()) {
            do {
                results.add(cursor.extractor())
            } while (cursor.moveToNext())
        }

        if (closeAfter) cursor.close()
        return results
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        val cursor = data ?: return

        when (loader.id) {
            LOADER_ID_TITLES -> listener.onArtistTitles(readTitles(cursor))

            // The order matters here: readIds leaves the cursor open, then readTitles walks the
            // same rows again from the first one and closes the cursor.
            LOADER_ID_FAVORITES -> {
                favoriteIds = ArrayList(readIds(cursor))
                recommendations[RecommendationProvider.FAVORITES] =
                    ArrayList(readTitles(cursor))
                advanceProgress(completedSources + 1)
            }

            else -> println("No op")
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
    }

    /**
     * The titles id selects 50 random titles, and the favorites id builds an IN clause from the
     * manager's artist ids. Any other id passes null SQL to the loader.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val manager = GOFavoriteManager.getInstance(fragment.requireContext())
        val genresSql = when (id) {
            LOADER_ID_TITLES -> USUAL_SUSPECTS_SQL
            LOADER_ID_FAVORITES -> {
                String.format(
                    Locale.US,
                    FAVORITES_SQL,
                    SqlFormatter.joinIds(manager.getArtists())
                )
            }

            else -> null
        }

        return RawQueryLoader(fragment.context, genresSql, null)
    }

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        // Any result, including an error, disarms the timeout first.
        handler.removeCallbacks(timeoutRunnable)

        // Results arriving after the activity is gone are dropped.
        fragment.activity ?: return

        when (resultCode) {
            // A finished status with a null bundle produces no callback. A payload that is not
            // MusicRecommendations is reported as a failure.
            STATUS_FINISHED -> if (resultData != null) {
                val recommendations =
                    resultData.getParcelable<Parcelable>(EXTRA_RESULT) as? MusicRecommendations

                if (recommendations != null) {
                    listener.onRecommendationsResult(recommendations)
                } else {
                    listener.onRecommendationsFailed()
                }
            }

            STATUS_ERROR -> listener.onRecommendationsFailed()
            // Cancellation ends the request without notifying the listener.
            STATUS_CANCELLED -> handler.removeCallbacks(timeoutRunnable)
            else -> listener.onRecommendationsFailed()
        }
    }

    companion object {
        /**
         * These ids tell the two loaders apart in onCreateLoader and onLoadFinished.
         */
        private const val LOADER_ID_FAVORITES = 266
        private const val LOADER_ID_TITLES = 267

        /**
         * Result codes that onReceiveResult expects from the service.
         */
        private const val STATUS_ERROR = 0
        private const val STATUS_FINISHED = 1
        private const val STATUS_CANCELLED = 2

        private const val REQUEST_TOKEN_KEY = "data"
        /**
         * The %s placeholder receives the Facebook access token.
         */
        private const val TOKEN_REQUEST_BODY_TEMPLATE =
            "{\"facebook_user\":{\"access_token\":\"%s\"}}"

        private const val ACTION_FETCH =
            "com.allevan.android.goevent.action.FETCH_RECOMMENDATIONS"
        private const val EXTRA_USE_FACEBOOK =
            "com.allevan.android.goevent.extra.USE_FACEBOOK"
        private const val EXTRA_STATUS_RECEIVER =
            "com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER"
        private const val EXTRA_FACEBOOK_LIKES =
            "com.allevan.android.goevent.extra.LIKES"
        private const val EXTRA_DEEZER_ARTISTS =
            "com.allevan.android.goevent.extra.DEEZER_LIKES"
        private const val EXTRA_FAVORITE_IDS =
            "com.allevan.android.goevent.extra.FAVORITES"
        private const val EXTRA_RESULT =
            "com.allevan.android.goevent.result.RECOMMENDATIONS"

        private const val USUAL_SUSPECTS_SQL =
            "SELECT Artists.title AS Title FROM Artists ORDER BY RANDOM() LIMIT 50"
        /**
         * The %1$s placeholder receives the output of SqlFormatter.joinIds. Rows come back in
         * sort_order and provide both Title and Id.
         */
        private const val FAVORITES_SQL =
            "SELECT Artists.title AS Title, Artists._id AS Id FROM Artists WHERE Artists._id IN (%1\$s) ORDER BY Artists.sort_order"
    }
}
