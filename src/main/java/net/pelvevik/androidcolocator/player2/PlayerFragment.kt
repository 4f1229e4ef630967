/*
 * Runs an audio player screen. It reads the URL, type and track extras from its arguments and
 * picks a provider object for the streaming service, which builds the view and list and shows
 * playback state, while playback goes through audioController(). Track-loading results arrive in
 * onTracksLoaded and onTracksError, which fill the list and start playback when the controller is
 * on another source or a reload is pending. Player state and progress events are passed to the
 * provider only when their sourceType matches this screen's. For Spotify, onStart connects first,
 * and a successful connection reloads through startPlayback.
 */
package net.pelvevik.androidcolocator.player2

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.deezer.sdk.model.Track
import com.allevan.android.goevent.gcframework.util.MessageUtils
import com.allevan.android.goevent.goframework.audio.AudioType
import com.allevan.android.goevent.goframework.audio.AudioUtils
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.manager.PlayerManager
import com.allevan.android.goevent.modules.base.audio.AudioCallback
import com.allevan.android.goevent.modules.base.audio.AudioServiceIntents
import com.allevan.android.goevent.modules.base.audio.BaseAudioFragment
import com.allevan.android.goevent.modules.base.audio.player.PlayerState
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicPlayerItem
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerAudioProvider
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerPartnerAudioProvider
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzAudioProvider
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudAudioProvider
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyStreamingService
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyStreamingServiceView
import com.allevan.android.goevent.modules.base.audio.streamingservice.tidal.TidalStreamingController
import com.spotify.android.appremote.api.SpotifyAppRemote
import net.pelvevik.androidcolocator.common.LinkResolver
import net.pelvevik.androidcolocator.errors.PlaybackException
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.connector.SpotifyConnector
import kotlin.math.abs

class PlayerFragment : BaseAudioFragment(), AudioCallback {

    /**
     * Created with no Looper argument, so it posts to the thread that built the fragment; onError
     * and onComplete defer their work through it.
     */
    private val handler = Handler()

    private var audioUrl: String? = null
    private var audioType: AudioType? = null
    /**
     * Items from the latest successful load; null or empty until then, which also affects the
     * click listener and the event filters below.
     */
    private var tracks: ArrayList<GOAudioTrackItem>? = null
    private var deezerTracks: ArrayList<Track>? = null
    private var trackAdapter: TrackAdapter? = null
    /**
     * Derived from audioUrl in onCreate and compared with the sourceType of events and of the
     * controller's current track to decide whether they belong to this screen.
     */
    private var sourceType: Int = 0
    private var wasPlaying: Boolean = false
    /**
     * Set by startPlayback for non-Spotify types so the next onTracksLoaded restarts playback even
     * when the controller is already on this source; cleared there after use.
     */
    private var pendingReload: Boolean = false

    /**
     * Null until createProvider runs, and stays null if there is no activity or no service kind,
     * so every use goes through a null-safe call.
     */
    private var provider: AudioProvider? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before the merge below, so the caller's flag alone decides whether the saved
        // arguments are applied.
        wasPlaying = arguments?.getBoolean("com.allevan.android.goevent.args.PLAYING", false) ?: false

        // While already playing, merge the stored player arguments into this fragment's arguments
        if (wasPlaying) {
            // Bundle.putAll replaces keys present in both, so saved values win over the ones
            // passed in.
            PlayerManager.savedArguments()?.let {
                arguments?.putAll(it)
            }
        }

        audioUrl = arguments?.getString("com.allevan.android.goevent.args.AUDIO_URL")
        deezerTracks = arguments?.getParcelableArrayList("com.allevan.android.goevent.args.DEEZER_TRACKS")

        // Computed from the possibly merged URL, so a resumed screen matches the source already
        // playing.
        sourceType = AudioUtils.getSourceType(audioUrl)
        audioType = arguments?.getSerializable("com.allevan.android.goevent.args.AUDIO_TYPE") as AudioType

        activity?.run {
            GOAnalyticsManager.from(this).track(viewMetric, this)
        }

        // All fields are set before the base class's onCreate runs.
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        // Connection starts before the base onStart; playback for Spotify begins only once
        // handleConnected fires.
        if (audioType == AudioType.AudioTypeSpotify) {
            connectSpotify()
        }

        super.onStart()

        // -1 when the controller has no current track.
        val currentSourceType = audioController().currentTrack()?.sourceType() ?: -1

        // Only types with no service intent get a single track prepared here; service-backed types
        // receive their list later in onTracksLoaded.
        if (currentSourceType != sourceType && !hasActiveIntent()) {
            val track = GOAudioTrackItem(audioType, audioUrl).apply {
                setSourceUrl(audioUrl)
            }

            audioController().prepare(track, arguments)
        }

        // Replays the controller's current status so the display matches what is already playing;
        // Spotify waits for its connection instead.
        if (audioType != AudioType.AudioTypeSpotify) {
            val state = PlayerState(audioController().status(), "", currentSourceType, Bundle.EMPTY)
            onPlayerStateChanged(state)
            refreshPlayerState(state)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With neither a type nor a URL there is nothing to play, so the activity closes and no
        // view is built.
        if (audioType == null && audioUrl == null) {
            activity?.finish()
            return null
        }

        // The provider must exist before the view, list and click handling below can be wired.
        createProvider()

        val root: View? = provider?.createView(inflater, container, savedInstanceState)
        // One detector is kept for the view, so it carries gesture state between events; onDown
        // returning true keeps the event stream coming so a fling can be seen.
        val flingDetector = GestureDetector(
                activity,
                FlingDismissListener()
        )
        // Returns the detector's result, so the touch counts as handled whenever the detector
        // reports it consumed.
        root?.setOnTouchListener { _, event ->
            flingDetector.onTouchEvent(event)
        }

        val listView = provider?.listView()
        // Plays the whole loaded list starting at the tapped row; tracks is still null if loading
        // has not finished.
        listView?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            audioController().playTracks(
                    tracks,
                    position,
                    arguments
            )
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a URL no connection message is shown.
        if (audioUrl.isNullOrEmpty()) {
            return
        }

        val command = Bundle()

        when (provider?.getStreamingProvider()) {
            StreamingProvider.Spotify -> {
                // Only Spotify in playlist mode shows a message: installed but not connected gives
                // the connect strings, not installed gives the install strings, and installed and
                // connected passes an empty bundle.
                if (provider?.playerMode() == PlayerMode.Playlist) {
                    if (SpotifyAppRemote.isSpotifyInstalled(context)) {
                        if (provider?.isConnected() != true) {
                            command.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE", ConfigManager.getInstance(activity).getString(106303))
                            command.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE", ConfigManager.getInstance(activity).getString(106304))
                        }
                    } else {
                        command.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE", ConfigManager.getInstance(activity).getString(106330))
                        command.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE", ConfigManager.getInstance(activity).getString(106331))
                    }

                    provider?.showMessage(command)
                }
            }
            // Every other provider needs no message here.
            StreamingProvider.Qobuz -> {}
            StreamingProvider.NoProvider, null -> {}
            StreamingProvider.Applemusic -> {}
            StreamingProvider.Soundcloud -> {}
            StreamingProvider.Tidal -> {}
            StreamingProvider.Deezer -> {}
        }
    }

    /**
     * Called from onCreate, so the type is read from the already merged arguments.
     */
    override val viewMetric: ViewMetric
        get() {
            val audioType = arguments?.getSerializable("com.allevan.android.goevent.args.AUDIO_TYPE") as AudioType

            // A TOP_TRACKS extra of true on the activity intent selects the top-tracks metric; a
            // missing activity or extra gives the player metric.
            val topTracks = activity?.let {
                it.intent?.getBooleanExtra("com.allevan.android.goevent.args.TOP_TRACKS", false)
            }

            val indicator = AudioUtils.getMetricsType(audioType)

            return if (topTracks == true)
                ViewMetric.MetricsType.forTopTracks(indicator)
            else
                ViewMetric.MetricsType.forPlayer(indicator)
        }

    override fun createServiceIntent(): Intent? {
        return AudioServiceIntents.create(context, audioType, audioUrl, deezerTracks)
    }

    /**
     * Spotify never uses the service, whatever the base class allows.
     */
    override fun isServiceEnabled(): Boolean {
        return audioType != AudioType.AudioTypeSpotify && super.isServiceEnabled()
    }

    /**
     * Acts only on success, while attached, and when the RESULT key is present.
     */
    override fun onTracksLoaded(resultCode: Boolean, resultData: Bundle) {
        super.onTracksLoaded(resultCode, resultData)

        if (resultCode && activity != null) {
            if (resultData.containsKey("com.allevan.android.goevent.service.RESULT")) {
                val items = resultData.getParcelableArrayList<GOAudioTrackItem>("com.allevan.android.goevent.service.RESULT")

                tracks = items

                // The adapter is attached before the emptiness check, so the list always reflects
                // the latest result.
                trackAdapter = provider?.createAdapter(items!!)

                val listView = provider?.listView()
                listView?.adapter = trackAdapter

                // An empty result shows the provider's message and stops the controller.
                if (tracks == null || tracks!!.isEmpty()) {
                    dispatchResult(Bundle.EMPTY)
                } else {
                    provider?.showContent()

                    // Example: if the controller is on another source, the list restarts at index
                    // 0; on the same source with no pending reload, playback continues and only
                    // the display refreshes.
                    val trackType = audioController().currentTrack()?.sourceType() ?: -1
                    val playerStatus = audioController().status()

                    if (trackType != sourceType || pendingReload) {
                        audioController().playTracks(
                            tracks,
                            0,
                            arguments
                        )

                        pendingReload = false
                    }

                    // Status was read before any restart, so this reflects the controller as it
                    // was when loading finished.
                    val state = PlayerState(playerStatus, "", trackType, Bundle.EMPTY)
                    onPlayerStateChanged(state)
                    refreshPlayerState(state)

                    // Scrolls the list to the track the controller is on.
                    listView?.setSelection(audioController().currentIndex())
                }
            }
        }
    }

    /**
     * A failed load reports the error bundle and stops the controller.
     */
    override fun onTracksError(resultCode: Boolean, resultData: Bundle) {
        super.onTracksError(resultCode, resultData)

        if (resultCode && activity != null) {
            dispatchResult(resultData)
        }
    }

    override fun onLoadStarted(show: Boolean, command: Bundle) {
        super.onLoadStarted(show, command)

        if (show) {
            provider?.showStopped()
        }
    }

    override fun onPlayerStateChanged(event: PlayerState) {
        val activity = activity ?: return

        // && binds tighter than ||, so this is true when tracks is non-empty or no service intent
        // exists; a service type with no tracks yet ignores events.
        val hasActiveTracklist = tracks != null && !(tracks!!.isEmpty()) || !hasActiveIntent()

        if (hasActiveTracklist) {
            val eventSourceType = event.sourceType()

            // Events from another source leave this screen showing stopped.
            if (eventSourceType == sourceType) {
                // Status 0 to 3 map to buffering, playing, stopped and error; any other value
                // changes only the track shown below.
                when (event.status()) {
                    0 -> {
                        provider?.showBuffering()
                    }
                    1 -> {
                        provider?.showPlaying()
                    }
                    2 -> {
                        provider?.showStopped()
                    }
                    3 -> {
                        // A login failure reconnects Spotify instead of showing an error.
                        val needLogin = event.extras().getBoolean("needLoginKey", false)

                        if (needLogin) {
                            connectSpotify()
                        } else {
                            MessageUtils.showError(activity, ConfigManager.getInstance(activity).getString(101105), "ERROR_DEFAULT")

                            // Types without a service also show the provider message and stop the
                            // controller.
                            if (!hasActiveIntent()) {
                                dispatchResult(Bundle.EMPTY)
                            }
                        }
                    }
                }

                // Runs after every matching event, so the current track stays on display.
                audioController().currentTrack()?.let {
                    provider?.showTrack(it)
                }
            } else {
                provider?.showStopped()
            }
        }
    }

    override fun onPlayerProgress(event: PlayerState) {
        // Progress needs a view as well, since it updates the display directly.
        if (activity == null || view == null) {
            return
        }

        val hasActiveTracklist = tracks != null && !(tracks!!.isEmpty()) || !hasActiveIntent()

        if (hasActiveTracklist) {
            val eventSourceType = event.sourceType()

            if (eventSourceType == sourceType) {
                audioController().currentTrack()?.let {
                    // Example: progress 30 with duration 120 shows 25 percent; duration 0 or less
                    // skips the update and avoids division by zero.
                    val progress = event.extras().getInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", 0)

                    val duration = it.duration()
                    if (duration > 0) {
                        provider?.showProgress((progress * 100 / duration).toInt())
                    }
                }
            }
        }
    }

    /**
     * Only redraws the list rows; the state argument is not used.
     */
    override fun refreshPlayerState(playerState: PlayerState) {
        trackAdapter?.notifyDataSetChanged()
    }

    override fun onError() {
        handler.post { showError() }
    }

    override fun onCancel() {

    }

    override fun onComplete(extras: Bundle?) {
        // A completed step restarts loading on the handler's thread.
        handler.post { startPlayback() }
    }

    /**
     * Any throwable that is not a PlaybackException, including null, shows the generic error; a
     * PlaybackException shows nothing.
     */
    private fun handleThrowable(throwable: Throwable?) {
        when (throwable) {
            !is PlaybackException -> { onError() }
        }
    }

    /**
     * Guards the asynchronous connect callback, which may fire after the fragment is detached.
     */
    private fun startPlaybackIfAttached() {
        if (activity != null) {
            startPlayback()
        }
    }

    /**
     * Shows stopped, then for non-Spotify types stops the controller and marks a reload so the
     * next onTracksLoaded restarts from the first track, then reloads and tells the provider.
     */
    private fun startPlayback() {
        onLoadStarted(true, Bundle.EMPTY)

        if (audioType != AudioType.AudioTypeSpotify) {
            audioController().stop()
            pendingReload = true
        }

        loadTracks()
        provider?.onLoginComplete()
    }

    /**
     * True whenever a service intent can be built for the current type and URL.
     */
    private fun hasActiveIntent(): Boolean {
        return createServiceIntent() != null
    }

    /**
     * Maps the argument's type to a service kind; with no activity or kind the provider field
     * keeps its earlier value.
     */
    private fun createProvider() {
        var streamType = arguments?.getSerializable("com.allevan.android.goevent.args.AUDIO_TYPE") as AudioType

        val serviceKind = LinkResolver.toServiceKind(streamType)
        val activity = activity

        if (activity != null && serviceKind != null) {
            this.provider = when (serviceKind) {
                LinkResolver.ServiceKind.Direct -> {
                    DirectAudioProvider(activity, audioController())
                }
                LinkResolver.ServiceKind.AppleMusic -> {
                    AppleMusicPlayerItem(activity, audioController())
                }
                LinkResolver.ServiceKind.Deezer -> {
                    DeezerAudioProvider(activity, this, audioController())
                }
                LinkResolver.ServiceKind.DeezerPartner -> {
                    DeezerPartnerAudioProvider(activity, this, arguments, audioController())
                }
                LinkResolver.ServiceKind.Qobuz -> {
                    QobuzAudioProvider(streamType, activity, audioController())
                }
                LinkResolver.ServiceKind.Soundcloud -> {
                    SoundcloudAudioProvider(streamType, activity, audioController())
                }
                LinkResolver.ServiceKind.Spotify -> {
                    SpotifyStreamingService(activity, audioController())
                }
                LinkResolver.ServiceKind.SpotifyPartner -> {
                    SpotifyStreamingServiceView(activity, audioController())
                }
                LinkResolver.ServiceKind.Tidal -> {
                    TidalStreamingController(activity, audioController())
                }
            }
        }

        // The player mode comes from the stream type whichever provider was chosen.
        this.provider?.run {
            setPlayerMode(streamType.playerMode)
        }
    }

    /**
     * Shows the message before stopping, so the provider's display is set even for an empty
     * bundle.
     */
    private fun dispatchResult(command: Bundle) {
        provider?.showMessage(command)
        audioController().stop()
    }

    private inner class FlingDismissListener : GestureDetector.SimpleOnGestureListener() {

        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Example: velocityY 1200 and velocityX 300 is a downward vertical fling and closes
            // the activity; velocityY -1200 is upward and does not.
            if (abs(velocityY) > abs(velocityX) && velocityY > 0) {
                activity?.finish()
            }

            return super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onDown(e: MotionEvent?): Boolean {
            return true
        }
    }

    private fun showError() {
        MessageUtils.showError(context, ConfigManager.getInstance(context).getString(50701), "ERROR_DEFAULT")
    }

    /**
     * With no activity nothing is attempted and neither callback runs.
     */
    private fun connectSpotify() {
        activity?.let {
            SpotifyConnector.connect(
                    it,
                    { handleConnected() },
                    { handleConnectError(it) }
            )
        }
    }

    private fun handleConnected() {
        startPlaybackIfAttached()
    }

    private fun handleConnectError(error: Throwable?) {
        handleThrowable(error)
    }


}
