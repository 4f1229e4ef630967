/*
 * Looks up each of up to 25 recommended artist names on Deezer in parallel, collects up to two top
 * tracks per artist found, and shows a processed/total counter while it works. Once every lookup
 * has finished, it either hands the tracks back to the host activity as a parcelable list or, for
 * action 2, reuses or creates a user playlist with a configured title, fills it, and returns its
 * link. All work runs in the fragment's own scope on the IO dispatcher with a supervisor job, and
 * onDestroy cancels it. retainInstance and processingStarted stop a recreated view from starting
 * the work again.
 */
package com.allevan.android.goevent.modules.recommender.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.deezer.sdk.model.Artist
import com.deezer.sdk.model.Playlist
import com.deezer.sdk.model.Track
import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.goframework.audio.AudioType
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.ThemeManager
import com.allevan.android.goevent.modules.base.audio.AudioHelper
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerArtistFetcher
import com.allevan.android.summerfest.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.pelvevik.androidcolocator.common.AppInfo

class MusicRecommenderPlaylistProcessorFragment : GOBaseFragment(), net.pelvevik.androidcolocator.metrics.ViewMetricProvider,
    CoroutineScope {

    /**
     * The getter rebuilds the context on each access from the IO dispatcher and the single job, so
     * every launch from this scope is a child of that job and is cancelled with it.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.IO + job
    private val job = SupervisorJob()

    private var artistNames: List<String>? = null

    /**
     * Counts only artists whose top tracks were fetched; names with no Deezer match are never
     * counted, so the counter can stop below the total.
     */
    private var processedCount = 0

    /**
     * Persists across view recreation because the instance is retained, so onCreateView launches
     * processing at most once.
     */
    private var processingStarted = false

    private var playlistAction = 0

    /**
     * Starts from the arguments, but addOnDeezer replaces it before fillPlaylist reads it.
     */
    private var processedTracks: ArrayList<Track>? = null

    private var processedArtistsView: TextView? = null

    private suspend fun addOnDeezer(tracks: ArrayList<Track>) {
        // Must be set before fillPlaylist, which reads the tracks from this field rather than from
        // a parameter.
        processedTracks = tracks

        val activity = activity ?: return

        val configManager = ConfigManager.getInstance(activity)
        val appName = AppInfo.appName(activity)

        // User playlist title format
        val title = configManager.getString(502325)
        // The configured format string receives the app name as its only argument.
        val playlistTitle = String.format(title, appName)
        val playlist = clearOrCreatePlaylist(playlistTitle)

        // If no playlist could be found or created, this returns without finishing the activity.
        val filledPlaylist = fillPlaylist(playlist ?: return)

        finishWithPlaylist(filledPlaylist)
    }

    private suspend fun clearOrCreatePlaylist(title: String): Playlist? {
        val deferred = coroutineScope {
            async {
                // An existing playlist with exactly this title is emptied and reused; if the
                // search yields null for any reason, such as no current user id, a new playlist is
                // created.
                searchCurrentUserPlaylist(title)?.let { emptyUserPlaylist(it) } ?: createUserPlaylist(title)
            }
        }

        return deferred.await()
    }

    private suspend fun createPlaylist(names: List<String>): ArrayList<Track> {
        return withContext(Dispatchers.IO) {
            val tracks = ArrayList<Track>()

            // One child coroutine per name runs concurrently, so the shared list is synchronized;
            // join returns only after every child completes. Tracks land in completion order, not
            // name order: three names with one unmatched give at most four tracks.
            val topTracksJob = launch(Dispatchers.IO) {
                names.forEach {
                    launch {
                        val artistTracks = topTracksForArtist(it)
                        synchronized(tracks) { tracks.addAll(artistTracks) }
                    }
                }
            }
            topTracksJob.join()

            tracks
        }
    }

    private suspend fun createUserPlaylist(title: String): Playlist? {
        val deferred = coroutineScope {
            async {
                // Null if creation returns no id or the new playlist cannot be fetched by that id.
                DeezerArtistFetcher.CreatePlaylist(title).execute(context)?.let { id ->
                    return@let DeezerArtistFetcher.PlaylistById(id).execute(context)
                }
            }
        }

        return deferred.await()
    }

    private suspend fun emptyUserPlaylist(playlist: Playlist): Playlist {
        // If the current tracks cannot be fetched, the playlist is returned unchanged.
        DeezerArtistFetcher.PlaylistTracks(playlist.id).execute(context)?.let { tracks ->
            val trackIds = tracks.map { it.id }
            DeezerArtistFetcher.RemoveTracksFromPlaylist(playlist.id, trackIds).execute(context)
        }
        return playlist
    }

    private suspend fun fetchDeezerTopTracks(artist: Artist): List<Track> {
        return withContext(Dispatchers.IO) {
            // Keeps at most the first two tracks, with null treated as none; progress is counted
            // even when zero tracks come back.
            val tracks = DeezerArtistFetcher.ArtistTopTracks(artist.id).execute(context)?.take(2) ?: listOf()
            incrementProgress()
            tracks
        }
    }

    private suspend fun fillPlaylist(playlist: Playlist): Playlist? {
        val deferred = coroutineScope {
            async {
                // Yields null when processedTracks is null; an empty list leaves the playlist
                // untouched and still returns it.
                processedTracks?.let { tracks ->
                    if (tracks.isNotEmpty()) {
                        val trackIds = tracks.map { it.id }
                        DeezerArtistFetcher.AddTracksToPlaylist(playlist.id, trackIds).execute(context)
                        DeezerArtistFetcher.SetPlaylistTracks(playlist.id, trackIds).execute(context)
                    }
                    playlist
                }
            }
        }

        return deferred.await()
    }

    private fun finishWithPlaylist(playlist: Playlist?) {
        val activity = activity ?: return

        val intent = Intent()
        // The extra carries the playlist's link; with no playlist the intent has no extras.
        playlist?.let { intent.putExtra("com.allevan.android.goevent.result.PLAYLIST_ID", it.link) }

        activity.setResult(Activity.RESULT_CANCELED, intent)
        activity.finish()
    }

    private fun finishWithTracks(tracks: ArrayList<Track>) {
        val activity = activity ?: return

        val intent = Intent()
        intent.putParcelableArrayListExtra("com.allevan.android.goevent.result.TRACKS", tracks)

        activity.setResult(Activity.RESULT_CANCELED, intent)
        activity.finish()
    }

    private fun incrementProgress() {
        processedCount += 1

        // Called from IO threads, so the text update is posted to the view's thread; without a
        // view nothing is shown.
        processedArtistsView?.post { updateProgressText() }
    }

    private suspend fun processPlaylist(names: List<String>) {
        val tracks = createPlaylist(names)

        // Only action 2 puts the tracks into a Deezer playlist
        if (playlistAction != 2) {
            // Non-Deezer actions return the collected tracks directly to the activity.
            finishWithTracks(tracks)
            return
        }

        addOnDeezer(tracks)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Extract artists list from arguments
        val arguments = arguments ?: return
        // Caps the lookups at 25 names; a missing list leaves artistNames null and nothing is
        // launched.
        artistNames = arguments.getStringArrayList("com.allevan.android.goevent.extra.RECOMMENDED_ARTISTS_NAMES")?.take(25)
        processedTracks = arguments.getParcelableArrayList("com.allevan.android.goevent.extra.PROCESSED_TRACKS")
        playlistAction = arguments.getInt("com.allevan.android.goevent.extra.PLAYLIST_PROCESSOR_ACTION")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Keeps this instance, and thus its job and flags, across configuration changes.
        retainInstance = true

        val configManager = ConfigManager.getInstance(context)

        // Inflate fragment view
        val view = inflater.inflate(R.layout.music_recommender_playlist_processor, container, false)

        processedArtistsView = view.findViewById(R.id.processed_artists)
        processedArtistsView?.setTextColor(ThemeManager.getInstance(context).getColor("list_cell_title"))

        // Shows the starting counter, for example 0/25, before any lookup completes.
        updateProgressText()

        // Put Deezer logo
        val logoDeezer = view.findViewById<View>(R.id.deezer_logo) as ImageView
        logoDeezer.setImageDrawable(AudioHelper.getLogo(inflater.context, AudioType.AudioTypeDeezerPlaylist))

        // Put progress text
        val progressText = view.findViewById<View>(R.id.playlist_processor_info) as TextView
        progressText.text = configManager.getString(502324)
        val progressTextColor = ThemeManager.getInstance(context).getColor("list_cell_text")
        progressText.setTextColor(progressTextColor)

        // Starts processing only on the first view creation and only when names were supplied.
        artistNames?.takeIf { !processingStarted }?.let { names ->
            processingStarted = true
            launch {
                processPlaylist(names)
            }
        }

        // Return fragment view
        return view
    }

    private suspend fun searchCurrentUserPlaylist(title: String): Playlist? {
        val deferred = coroutineScope {
            async {
                return@async DeezerArtistFetcher.CurrentUserId().execute(context)?.let {
                    DeezerArtistFetcher.UserPlaylists(it).execute(context)?.let { playlists ->
                        return@let playlists.find { playlist -> playlist.title == title }
                    }
                }
            }
        }

        return deferred.await()
    }

    private suspend fun searchDeezerArtist(name: String): Artist? {
        return withContext(Dispatchers.IO) {
            DeezerArtistFetcher.SearchArtist(name).execute(context)
        }
    }

    private suspend fun topTracksForArtist(name: String): List<Track> {
        searchDeezerArtist(name)?.let {
            return fetchDeezerTopTracks(it)
        }

        return ArrayList()
    }

    private fun updateProgressText() {
        val namesCount = artistNames?.count()
        // Formats as processed over total, so 3 of 25 artists reads 3/25.
        processedArtistsView?.text = String.format("%d/%d", processedCount, namesCount)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the job, stopping lookups and playlist calls still in flight, so the activity is
        // not finished from here.
        coroutineContext.cancel()
    }
}
