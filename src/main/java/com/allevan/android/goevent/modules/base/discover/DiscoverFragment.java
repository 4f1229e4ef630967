/*
 * Shows a two-column grid of discover items and lets the user play their audio or open their
 * detail screen. A DiscoverProvider runs as a Runnable posted on a shared Handler and calls back
 * through DiscoverDataListener. Each load result updates the grid or the stateful placeholder,
 * then calls retryLoad, which keeps reloading every minute during the event. onPause drops pending
 * loader runs and saves the scroll state, onStop detaches the listener, and onResume reattaches it
 * and posts a load again. Player state reaches the adapter from a lifecycle-bound LiveData and
 * from the AudioBaseFragment service and sync callbacks.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOBlurModalActivity;
import com.allevan.android.goevent.goframework.audio.AudioBaseFragment;
import com.allevan.android.goevent.goframework.audio.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.goframework.manager.PlayerManager;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.base.audio.player.PlayerState;
import com.allevan.android.goevent.modules.base.audio.player.PlayerStateLiveData;
import com.allevan.android.summerfest.R;

import java.util.ArrayList;

import net.pelvevik.androidcolocator.common.LinkResolver;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.common.TimeConstants;
import net.pelvevik.androidcolocator.config.ContentTypes;
import net.pelvevik.androidcolocator.content.AudioItem;
import net.pelvevik.androidcolocator.content.ContentItem;
import net.pelvevik.androidcolocator.metrics.ViewMetric;
import net.pelvevik.androidcolocator.navigation.ActivityLauncher;
import net.pelvevik.androidcolocator.navigation.ActivityTypeRegistry;
import net.pelvevik.androidcolocator.player2.PlayerFragment;

/**
 * Registers itself as the provider's data listener and as the adapter's playback and click
 * listener, so loading, playing and navigation all route back into this class.
 */
public class DiscoverFragment extends AudioBaseFragment implements
        DiscoverProvider.DiscoverDataListener,
        DiscoverAdapter.OnPlaybackListener,
        DiscoverAdapter.OnItemClickListener
{
    private static final String TAG = DiscoverFragment.class.getSimpleName();
    /**
     * Delay shared by every rescheduled loader run and by every event-state recheck in retryLoad,
     * and used again by onResume.
     */
    private static final long RETRY_DELAY_MS = TimeConstants.ONE_MINUTE_MILLIS;

    /**
     * Every loader run and retry is posted here, so removeCallbacksAndMessages(null) clears all
     * pending loads and state rechecks in one call.
     */
    private Handler handler = new Handler();
    /**
     * Layout manager state captured in onPause. It stays null until the first pause, and until
     * then restoreScrollState does nothing.
     */
    private Bundle savedState;
    private StatefulView statefulView;
    private RecyclerView recyclerView;

    private DiscoverAdapter adapter;
    private DiscoverProvider loader;
    private PlayerManager playerManager;
    /**
     * Set in saveScrollState to the first completely visible position, which is -1 when no item is
     * fully shown. onDiscoverDataReady also sets it to the requested scroll position. onResume
     * reads it to choose between a fresh load and a delayed rerun.
     */
    int firstVisiblePosition;

    // [ Fragment life cycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflate(inflater, R.layout.discover, container);

        // Find subviews
        recyclerView = v.findViewById(R.id.grid);
        statefulView = v.findViewById(R.id.stateful_view);
        // The lookup must be installed after the layout manager, because configureSpanSizeLookup
        // reads the manager back from the RecyclerView.
        recyclerView.setLayoutManager(new DiscoverGridLayoutManager(getContext(), spanCount));
        configureSpanSizeLookup();
        // The adapter was built in onCreate, which the fragment lifecycle runs before
        // onCreateView.
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Turns off cross-fade change animations, so frequent updatePlayingState redraws and full
        // dataset refreshes don't flicker.
        if (recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        
        // Empty and error texts come from ConfigManager by numeric key. The placeholder stays
        // hidden until the first load result decides which state to show.
        statefulView.setEmptyTitle(ConfigManager.getInstance(getContext()).getString(50710));
        statefulView.setErrorTitle(ConfigManager.getInstance(getContext()).getString(112));
        statefulView.setImageResources("design_general_empty");
        statefulView.setVisibility(View.GONE);
        return v;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getContext() != null)
        {
            // The observer is bound to this fragment's lifecycle, so onPlaybackStateChanged runs
            // only while the fragment is active.
            new PlayerStateLiveData(getContext()).observe(this, this::onPlaybackStateChanged);
            adapter = new DiscoverAdapter(getContext(), useWideImages(), useWideHeadlinerImages(), getHeaderLinkKey(), getHeaderVisibleKey(), getDiscoverCategory());
            adapter.setPlaybackListener(this);
            adapter.setOnItemClickListener(this);
            // The provider comes from the overridable createLoader, so subclasses can supply their
            // own source. The same instance is later posted on the handler as a Runnable.
            loader = createLoader();
            GOSortOrderView.SortOrder sortOrder = loader.getSortOrder();
            loader.setSortOrder(sortOrder);
            // Posts the first load so that it runs immediately, on the next pass of the handler's
            // message loop.
            scheduleRefresh();
        }
        // Get references to various managers:
        playerManager = getPlayerManager();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // firstVisiblePosition is negative when no item was fully visible at the last pause, for
        // example when the list was empty or in error, so a fresh load is requested; otherwise,
        // during the event, the loader run dropped in onPause is posted again with the listener
        // that onStop removed.
        if (firstVisiblePosition < 0)
        {
            scheduleRefresh();
        }
        else if (loader.getEventState() == ContentTypes.FestivalState.During)
        {
            loader.setListener(this);
            handler.postDelayed(loader, RETRY_DELAY_MS);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stop the scheduled loading while the fragment isn't visible.
        handler.removeCallbacks(loader);
        // Also records firstVisiblePosition, which the next onResume uses to decide whether to
        // reload.
        saveScrollState();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Results that arrive after this point no longer reach the fragment. onResume or
        // scheduleRefresh attach the listener again.
        loader.removeListener(this);
    }
    
    // ]
    // [ Restoring state
    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        // Restores from the Bundle this fragment kept itself in onPause, not from
        // savedInstanceState, so the position survives only within this instance.
        restoreScrollState();
    }
    
    @Override
    public void refreshAfterOTA()
    {
        super.refreshAfterOTA();
        // After an OTA update the span lookup is installed again and a full reload is posted at
        // once.
        configureSpanSizeLookup();
        scheduleRefresh();
    }
    
    // ]
    // [ AudioBaseFragment
    @Override
    public void onStopPlayback()
    {
        playerManager.stop();
        if (getActivity() != null)
        {
            // Makes the activity rebuild its options menu now that playback has stopped.
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    protected void onServiceResult(boolean finished, Bundle resultData)
    {
        super.onServiceResult(finished, resultData);
        // The track list sent by the service under this key. It may be missing, in which case the
        // else branch below sets state 0.
        ArrayList<Parcelable> audioTracks = resultData.getParcelableArrayList("com.allevan.android.goevent.service.RESULT");

        if (finished) {
            if ((audioTracks != null) && !audioTracks.isEmpty())
            {
                // there's audio to play
                GOAudioTrackItem trackItem = (GOAudioTrackItem) audioTracks.get(0);
                Bundle metadata = new Bundle();
                metadata.putString("com.allevan.android.goevent.args.AUDIO_URL", trackItem.getUrl());
                metadata.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", trackItem.getType());

                // Switch the player to the new playlist and begin playback
                PlayerManager.getInstance(getContext()).setPlaylist(audioTracks, 0, metadata);
                adapter.updatePlayingState(2);

                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
            else adapter.updatePlayingState(0);
        }
    }
    
    @Override
    protected void onSyncComplete(boolean finished, Bundle resultData)
    {
        super.onSyncComplete(finished, resultData);
        
        // The playing highlight is cleared only while the fragment is still attached to an
        // activity.
        if (finished && getActivity() != null)
        {
            adapter.updatePlayingState(3);
            adapter.clearPlayingPosition();
        }
    }

    @Override
    protected void onSyncCancelled(boolean finished, Bundle resultData)
    {
        super.onSyncCancelled(finished, resultData);
        adapter.updatePlayingState(2);
    }

    @Override
    protected Intent createShareIntent()
    {
        if(this.adapter != null)
        {
            // Sharing reflects the adapter's currently playing item. Without an adapter there is
            // nothing to share, so null is returned.
            return this.adapter.getPlayingIntent();
        }
        return null;
    }

    @Override
    public void onSyncErrorReceived(int errorCode, Bundle errorData)
    {
        super.onSyncErrorReceived(errorCode, errorData);
        FragmentActivity activity = getActivity();
        
        // The dialog appears only when both title and subtitle are present. The neutral button has
        // no listener, so it just dismisses the dialog.
        if (activity != null && errorData.containsKey("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE") && errorData.containsKey("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE"))
        {
            new AlertDialog.Builder(activity)
                    .setTitle(errorData.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE"))
                    .setMessage(errorData.getString("com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE"))
                    .setNeutralButton(ConfigManager.getInstance(getContext()).getString(105), null)
                    .create()
                    .show();
        }
    }
    
    // ]

    protected DiscoverCategory getDiscoverCategory() { return DiscoverCategory.Artists; }

    // [ DiscoverProvider.DiscoverDataListener
    @Override
    public void onDataLoaded(ArrayList<PreferenceKeys.IdProvider> newData)
    {
        // Do nothing here
    }

    @Override
    public void onDiscoverDataReady(ArrayList<ContentItem> data, Integer scrollToPosition)
    {
        // Before onCreateView, or after the views are gone, the result is ignored and retryLoad
        // isn't called.
        if (statefulView != null && recyclerView != null)
        {
            if (!data.isEmpty())
            {
                if(getContext() != null)
                {
                    adapter.setPlaybackState(loader.getEventState());
                }

                adapter.setItems(data);
                adapter.notifyDataSetChanged();
                statefulView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // If no position is currently visible, scroll to the given position
                LinearLayoutManager rvManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                // A jump to scrollToPosition happens only when no item is fully visible, such as
                // on the first fill, so it never overrides where the user has scrolled. The cast
                // holds because the grid manager extends LinearLayoutManager.
                if(rvManager != null && rvManager.findFirstCompletelyVisibleItemPosition()<0)
                {
                    if (scrollToPosition != null) {
                        firstVisiblePosition = scrollToPosition;
                        rvManager.scrollToPositionWithOffset(firstVisiblePosition, 0);
                    }
                }
            }
            else
            {
                statefulView.setVisibility(View.VISIBLE);
                // empty state
                statefulView.setState(StatefulView.STATE_EMPTY);
                recyclerView.setVisibility(View.GONE);
            }
            // Both filled and empty results schedule the next reload through retryLoad.
            retryLoad();
        }
    }
    
    @Override
    public void onDataLoadedWithError()
    {
        if (statefulView != null && recyclerView != null)
        {
            statefulView.setVisibility(View.VISIBLE);
            // error state
            statefulView.setState(StatefulView.STATE_ERROR);
            recyclerView.setVisibility(View.GONE);
            // Errors retry on the same one-minute schedule as successful loads.
            retryLoad();
        }
    }
    // ]

    // [ DiscoverAdapter listeners
    @Override
    public void onPlay(AudioItem audioItem)
    {
        // Radio streams play directly, Spotify links open the player in a blurred modal
        // activity, and any other item starts the player's own playback. In every case the
        // adapter is then set to state 2.
        if (audioItem.getAudio().isRadio())
        {
            // A radio stream uses its link as the URL and as the track title, and playback starts
            // straight away.
            Bundle metaData = new Bundle();
            metaData.putString("com.allevan.android.goevent.args.AUDIO_URL", audioItem.getLink());
            metaData.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", audioItem.getAudio());
            GOAudioTrackItem audioTrack = new GOAudioTrackItem(audioItem.getAudio(), audioItem.getLink());
            audioTrack.setTitle(audioItem.getLink());
            playerManager.playTrack(audioTrack, metaData);
        }
        else if (LinkResolver.detectStreamingService(audioItem.getLink()) == LinkResolver.LinkType.SPOTIFY)
        {
            Bundle metaData = new Bundle();
            metaData.putString("com.allevan.android.goevent.args.AUDIO_URL", audioItem.getLink());
            metaData.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE", AudioType.AudioTypeSpotify);
            // Opens the player fragment inside a modal activity with the blurred-background extra,
            // passing the Spotify link as metadata.
            Intent intent = ActivityLauncher.intentFor(getActivity(), GOBlurModalActivity.class, PlayerFragment.class, metaData);
            intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true);
            startActivity(intent);
        }
        else
        {
            // Any other item resumes the player manager's own playback and notifies the base class
            // that playback started.
            playerManager.startPlayback(getActivity());
            onPlaybackStarted();
        }
        adapter.updatePlayingState(2);
        
        if (getActivity() != null)
        {
            getActivity().invalidateOptionsMenu();
        }
    }


    @Override
    public void onItemClick(AudioItem audioItem)
    {
        // Target screen arguments: the item's object type and its id.
        Bundle bundle = new Bundle();
        bundle.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", audioItem.getObjectType());
        bundle.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", audioItem.getId());

        // The registry maps the object type to a screen class. When it has no entry, the click is
        // ignored.
        Class newFragmentClazz = ActivityTypeRegistry.forType(audioItem.getObjectType());
        if (newFragmentClazz != null) {
            replaceFragment(this, newFragmentClazz, bundle);
        }
    }

    // ]

    @Override
    public ViewMetric getViewMetric() { return ViewMetric.AudioProvider.fromName("Discover_" + getDiscoverCategory().getName()); }
    /**
     * Returns null when the fragment isn't attached to an activity.
     */
    protected DiscoverProvider createLoader()           { return getActivity() != null ? new DiscoverProvider(getActivity(), this): null; }

    protected String getHeaderLinkKey()                 { return "discover_header_link"; }
    protected String getHeaderVisibleKey()              { return "discover_header_visible"; }
    /**
     * Both flags are read from ConfigManager2 on every call. The span lookup calls them per
     * position, so a changed setting applies on the next layout pass.
     */
    protected boolean useWideImages()                   { return ConfigManager2.getInstance(getContext()).getBoolean("discover_use_wide_images"); }
    protected boolean useWideHeadlinerImages()          { return ConfigManager2.getInstance(getContext()).getBoolean("discover_use_wide_headliner_images"); }

    // [ Data loading
    private void onPlaybackStateChanged(PlayerState state)
    {
        // Only broadcasts of the playback-state-changed action forward their status to the
        // adapter. Other actions and null states are ignored.
        if (state != null && "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED".equals(state.getAction()))
        {
            adapter.updatePlayingState(state.status());
        }
    }

    /**
     * Attaches the listener, clears every pending loader run and retry, then posts the loader to
     * run on the next message loop pass. It is used for the first load, OTA refreshes and resumes
     * after an empty or error state.
     */
    private void scheduleRefresh()
    {
        loader.setListener(this);
        handler.removeCallbacksAndMessages(null);
        handler.post(loader);
    }
    
    /**
     * During the event, the single queued loader run is replaced by one a minute later. Otherwise
     * only the event state is rechecked each minute, without loading. Example: while the state is
     * not During, a check fires every 60000 ms. Once a check sees During, the loader runs 60000 ms
     * after that. The chain stops once the fragment has no context.
     */
    private void retryLoad()
    {
        if (getContext() != null)
        {
            if (loader.getEventState() == ContentTypes.FestivalState.During)
            {
                loader.setListener(this);
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(loader, RETRY_DELAY_MS);
            }
            else
            {
                handler.postDelayed(this::retryLoad, RETRY_DELAY_MS);
            }
        }
    }
    // ]
    // [ Layout / Span Size configuration
    private static int spanCount = 2;

    private void configureSpanSizeLookup()
    {
        if (recyclerView != null && recyclerView.getLayoutManager() != null)
        {
            ((GridLayoutManager)recyclerView.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public int getSpanSize(int position)
                {
                    // View types 1 and 3 take the full width only when wide images are enabled
                    switch (adapter.getItemViewType(position))
                    {
                        case 1:
                            return useWideImages() ? spanCount : 1;
                        case 3:
                            return useWideHeadlinerImages() ? spanCount : 1;
                        case 0:
                        case 2:
                        case 8:
                        case 9:
                            return spanCount;
                        default:
                            return 0;
                    }
                }
            });
        }
    }
    // ]
    // [ Recycler view scroll position restore
    private void restoreScrollState()
    {
        if (savedState != null)
        {
            // The key must match the one used in saveScrollState.
            Parcelable recyclerViewState = savedState.getParcelable("goevent:recyclerViewState");
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            
            if (layoutManager != null)
            {
                layoutManager.onRestoreInstanceState(recyclerViewState);
            }
        }
    }
    
    private void saveScrollState()
    {
        // A new Bundle on each pause, so only the latest state is kept.
        savedState = new Bundle();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null)
        {
            // Yields -1 when nothing is fully visible, for example with an empty or error screen.
            // That value makes onResume request a fresh load.
            firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            Parcelable recyclerViewState = layoutManager.onSaveInstanceState();
            savedState.putParcelable("goevent:recyclerViewState", recyclerViewState);
        }
    }
    // ]
    
    public enum DiscoverCategory
    {
        /**
         * The label becomes part of the view metric name, for example "Discover_artist" for
         * Artists.
         */
        Artists("artist"), Venues("venue");
        String label;
        DiscoverCategory(String label) { this.label =  label; }
        public String getName() { return this.label; }
    }
}
