/*
 * Shows music recommendation results: a list split into sections, buttons to listen to or add them
 * as a Deezer playlist, and a button for an editorial playlist. onCreateView shows an error state,
 * binds a MusicRecommendations parcel through RecommenderResultsBinder, or shows the empty view.
 * Listening plays an existing playlist id or track list. Failing that, it starts the playlist
 * processor, whose result (request 40061) sets playlistId and tracks and then starts playback.
 * Adding first obtains Deezer library permissions through AudioHelper.
 */
package com.allevan.android.goevent.modules.recommender.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.deezer.sdk.model.Track;
import com.allevan.android.goevent.gcframework.util.MessageUtils;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOBaseFragment;
import com.allevan.android.goevent.goframework.GOBlurModalActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.AudioType;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.PartnerType;
import com.allevan.android.goevent.goframework.manager.PlayerManager;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.goevent.goframework.widget.ListItemSize;
import com.allevan.android.goevent.modules.base.audio.AudioCallback;
import com.allevan.android.goevent.modules.base.audio.AudioHelper;
import com.allevan.android.goevent.modules.recommender.MusicRecommendation;
import com.allevan.android.goevent.modules.recommender.MusicRecommendations;
import com.allevan.android.goevent.modules.recommender.RecommendationOrigin;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.navigation.ActivityLauncher;
import net.pelvevik.androidcolocator.navigation.ActivityTypeRegistry;
import net.pelvevik.androidcolocator.player2.PlayerFragment;
import net.pelvevik.androidcolocator.recommender.RecommenderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class RecommenderResultsFragment extends GOBaseFragment
                                    implements AdapterView.OnItemClickListener,
                                                GCToolbar.Listener,
                                                View.OnClickListener {

    /**
     * Only the Allowed state skips the Deezer connect step in onClick. onCreateView resets the
     * state to Unknown on every view creation.
     */
    private enum DeezerPermissionsState {
        DeezerPermissionsStateUnknown,
        DeezerPermissionsStateAsked,
        DeezerPermissionsStateAllowed,
    };

    protected ListView resultsList;
    protected View emptyView;
    protected RecommendationAdapter adapter;
    protected View resultsHeader;

    private StatefulView statefulView;
    private Button listenButton;
    private Button addButton;
    private Button playlistButton;

    /**
     * Limits the fade-in layout animation to one run. Because the instance is retained, the flag
     * survives view recreation.
     */
    private boolean listAnimated = false;
    private DeezerPermissionsState permissionsState;
    /**
     * Set from the processor result. When it is non-empty it takes priority over tracks for
     * playback.
     */
    private String playlistId;
    private RecommenderConfiguration configuration = null;

    /**
     * Used as the quantities in the two section headers.
     */
    protected int likesCount;
    protected int favoritesCount;

    /**
     * artistNames are sent to the processor when non-empty; otherwise defaultArtistNames are sent.
     */
    protected ArrayList<String> artistNames;
    protected ArrayList<String> defaultArtistNames;
    protected ArrayList<Track> tracks;

    @Override
    public void onActionClick(View v, int item) {
        Bundle args = new Bundle();

        // The refresh action replaces this screen with MusicRecommenderFragment through the host
        // activity. The host is cast to GOOneFragmentActivity when the fragment is modal and to
        // MainMobileActivity otherwise.
        switch (item) {
            case R.id.action_bar_refresh:
                if (isFragmentModal()) {
                    ((GOOneFragmentActivity) getActivity()).replaceFragment(MusicRecommenderFragment.class, args);
                } else {
                    ((MainMobileActivity) getActivity()).replaceFragment(MusicRecommenderFragment.class, args);
                }
                break;
        }
    }

    private void openEditorialPlaylist() {
        // Resolves the "playlist" navigation target. If it does not resolve, nothing is started.
        ActivityLauncher.NavigationTarget target = ActivityLauncher.resolveTarget(getActivity(), "playlist");
        Intent intent = target != null ? ActivityLauncher.intentFor(getActivity(), target.targetClass, target.arguments) : null;

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * action is 1 from the listen button and 2 from the add button. The processor screen runs for
     * a result under 40061, which onActivityResult handles.
     */
    private void startPlaylistProcessor(int action) {
        Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.PLAYLIST_PROCESSOR_ACTION", action);
        args.putStringArrayList("com.allevan.android.goevent.extra.RECOMMENDED_ARTISTS_NAMES",
                artistNames.size() > 0 ? artistNames : defaultArtistNames);

        // tracks may still be null here, since onCreateView clears it.
        args.putParcelableArrayList("com.allevan.android.goevent.extra.PROCESSED_TRACKS", tracks);

        Intent intent = ActivityLauncher.intentFor(getActivity(),
                MusicRecommenderPlaylistProcessorFragment.class, args);

        startActivityForResult(intent, 40061);
    }

    /**
     * Returns true only when the player was launched. A playlist id wins: current playback is
     * stopped and the id becomes the audio URL. Otherwise a non-empty track list is passed with
     * "deezerTracks" as the URL. With neither, nothing happens and false lets the caller fall
     * back.
     */
    private boolean playDeezerContent() {
        Bundle args = null;

        if (!TextUtils.isEmpty(playlistId)) {
            PlayerManager.getInstance(getActivity()).stop();

            args = new Bundle();
            args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
            args.putString("com.allevan.android.goevent.args.AUDIO_URL", playlistId);
            args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE",
                    AudioType.AudioTypeDeezerPlaylist);
        }
        else if (tracks != null && tracks.size() > 0) {
            args = new Bundle();
            args.putBoolean("com.allevan.android.goevent.args.PLAYING", false);
            args.putParcelableArrayList("com.allevan.android.goevent.args.DEEZER_TRACKS", tracks);
            args.putString("com.allevan.android.goevent.args.AUDIO_URL", "deezerTracks");
            args.putSerializable("com.allevan.android.goevent.args.AUDIO_TYPE",
                    AudioType.AudioTypeDeezerPlaylist);
        }

        if (args != null) {
            // The player opens in a modal activity with the blur-background extra set.
            Intent intent = ActivityLauncher.intentFor(getActivity(),
                    GOBlurModalActivity.class,
                    PlayerFragment.class, args);

            intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND",
                    true);

            startActivity(intent);

            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);

        // A result with no intent is ignored. Either extra may be missing, in which case the
        // previous value is kept.
        if (requestCode == 40061 && intent != null) {
            if (intent.hasExtra("com.allevan.android.goevent.result.PLAYLIST_ID")) {
                playlistId = intent.getStringExtra("com.allevan.android.goevent.result.PLAYLIST_ID");
            }

            if (intent.hasExtra("com.allevan.android.goevent.result.TRACKS")) {
                tracks = intent.getParcelableArrayListExtra("com.allevan.android.goevent.result.TRACKS");
            }

            // If nothing is playable after the result, the configured message is shown instead.
            if (!playDeezerContent()) {
                ConfigManager s = ConfigManager.getInstance(getActivity());

                MessageUtils.showMessage(getActivity(), s.getString(50704), "DEFAULT_BACKGROUND");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Plays what is already known; otherwise asks the processor to build it with action 1.
        if (v == listenButton) {
            if (!playDeezerContent()) {
                startPlaylistProcessor(1);
            }
        } else if (v == addButton) {
            // Until the state is Allowed, this runs the connect flow by calling the created
            // listener's onClick directly. On success the state becomes Allowed and onClick is
            // re-entered with the same button, which then takes the else branch.
            if (permissionsState != DeezerPermissionsState.DeezerPermissionsStateAllowed) {
                AudioHelper.createConnectClickListener(getActivity(),
                        AudioType.AudioTypeDeezerPlaylist,
                        new AudioCallback() {
                            @Override
                            public void onComplete(Bundle values) {
                                permissionsState = DeezerPermissionsState.DeezerPermissionsStateAllowed;
                                RecommenderResultsFragment.this.onClick(v);
                            }

                            @Override
                            public void onError() {
                                Activity activity = getActivity();
                                // The error message is shown only while the fragment is still
                                // attached to an activity.
                                if (activity != null) {
                                    ConfigManager s = ConfigManager.getInstance(activity);
                                    MessageUtils.showMessage(activity, s.formatText(50707, s.getString(136)), "ERROR_DEFAULT");
                                }
                            }

                            @Override
                            public void onCancel() {
                                // Noop
                            }
                        },
                        new String[] {"manage_library", "delete_library"}).onClick(null);

            } else {
                // With a playlist id already known, add just plays it; otherwise the processor
                // runs with action 2.
                if (!TextUtils.isEmpty(playlistId)) {
                    playDeezerContent();
                } else {
                    startPlaylistProcessor(2);
                }
            }
        } else if (v == playlistButton) {
            openEditorialPlaylist();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The retained instance keeps fields such as listAnimated across recreation. playlistId,
        // tracks and permissionsState are still reset at the end of this method.
        setRetainInstance(true);

        // This configuration styles both Deezer buttons and is applied to the whole root further
        // down.
        configuration = PartnerType.recommenderConfiguration(getContext());

        ConfigManager s = ConfigManager.getInstance(getContext());

        View root = inflater.inflate(R.layout.music_recommender_results, container, false);

        GCToolbar toolbar = new GCToolbar(getActivity(), this);
        toolbar.attach(root);

        TextView titleView = (TextView) root.findViewById(com.facebook.R.id.title);
        titleView.setTextColor(ThemeManager.getInstance(getContext()).getColor("list_cell_title"));
        titleView.setText(s.getString(502318));

        resultsHeader = root.findViewById(R.id.results_header);

        listenButton = (Button) root.findViewById(R.id.button_listen_with_deezer);
        configuration.styleButton(s.getString(502319), listenButton);
        listenButton.setOnClickListener(this);

        addButton = (Button) root.findViewById(R.id.button_add_on_deezer);
        configuration.styleButton(s.getString(502320), addButton);
        addButton.setOnClickListener(this);

        ImageView sponsorImage = (ImageView) root.findViewById(R.id.music_recommender_sponsor_image);
        resultsList = (ListView) root.findViewById(android.R.id.list);
        ThemeManager.getInstance(getContext()).styleListView(resultsList);
        resultsList.setOnItemClickListener(this);
        resultsList.setVisibility(View.GONE);

        statefulView = (StatefulView) root.findViewById(R.id.stateful_view);
        statefulView.setErrorTitle(s.getString(50701));
        statefulView.setErrorSubtitle(s.getString(104602));
        statefulView.setEmptyTitle(s.getString(50704));
        statefulView.setImageResources(null);

        configuration.applyTo(root);

        emptyView = root.findViewById(R.id.empty_view);

        playlistButton = (Button) root.findViewById(R.id.button_editorial_playlist);
        playlistButton.setOnClickListener(this);

        Bundle args = getArguments();

        // Three cases: a true IS_ERROR flag shows the error state and hides the title; a
        // recommendations parcel is bound; with neither, the empty view shows and the header is
        // hidden. A recommendations key holding null changes nothing.
        if (args != null
                && args.containsKey("com.allevan.android.goevent.extra.IS_ERROR")
                && args.getBoolean("com.allevan.android.goevent.extra.IS_ERROR")) {
            statefulView.setState(StatefulView.STATE_ERROR);

            titleView.setVisibility(View.GONE);
        } else if (args != null && args.containsKey("com.allevan.android.goevent.result.RECOMMENDATIONS")) {
            MusicRecommendations recommendations = args.getParcelable("com.allevan.android.goevent.result.RECOMMENDATIONS");

            if (recommendations != null) {
                RecommenderResultsBinder.bind(this, recommendations);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            resultsHeader.setVisibility(View.GONE);
        }

        this.setRetainInstance(true);

        // The layout animation is set only when the arguments ask for it and it has not run for
        // this instance. Otherwise any earlier layout animation is removed.
        if (getArguments() != null
                && getArguments().getBoolean("com.allevan.android.goevent.extra.ANIMATE_LIST", false)
                && !listAnimated) {
            LayoutAnimationController animation =
                    new LayoutAnimationController(AnimationUtils.loadAnimation(getContext(),
                            R.anim.fade_in));
            resultsList.setLayoutAnimation(animation);

            listAnimated = true;
        } else {
            resultsList.setLayoutAnimation(null);
        }

        // The sponsor image is made visible only when a drawable is found on disk.
        Drawable sponsor = GOImageManager.getInstance(getContext()).getDrawableFromDisk("recommender_sponsor");

        if (sponsor != null) {
            sponsorImage.setImageDrawable(sponsor);
            sponsorImage.setVisibility(View.VISIBLE);
        }

        // Each new view starts with no playable content and must pass the Deezer connect step
        // again before adding.
        this.playlistId = null;
        this.tracks = null;
        this.permissionsState = DeezerPermissionsState.DeezerPermissionsStateUnknown;

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped recommendation with the activity type registered for its type. The long
        // id is narrowed to int for the extra.
        MusicRecommendation recommendation = adapter.getItem(position);

        Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", (int) recommendation.getId());
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", recommendation.getType());

        startFragment(this, ActivityTypeRegistry.forType(recommendation.getType()), args);
    }

    @Override
    public void onCreateToolbar(GCToolbar toolbar) {
        // Adds the refresh action, whose id onActionClick handles.
        toolbar.addAction("ic_action_bar_restart", R.id.action_bar_refresh,
                ConfigManager.getInstance(getContext()).getString(104603));
    }

    /**
     * Shows each recommendation as a small list item. A header appears wherever the perfect-match
     * flag differs from the previous item, so each run of equal flags forms one section.
     */
    class RecommendationAdapter extends ArrayAdapter<MusicRecommendation> {

        private String subtitlePrefix;

        RecommendationAdapter(Context context, MusicRecommendations recommendations) {
            super(context, 0, recommendations.getRecommendations());

            subtitlePrefix = ConfigManager.getInstance(context).getString(104601);
        }

        /**
         * Position 0 always starts a section. For example, flags true, true, false give section
         * starts at 0 and 2.
         */
        private boolean isSectionStart(int position) {
            if (position == 0) {
                return true;
            }

            MusicRecommendation currentItem = getItem(position);
            MusicRecommendation previousItem = getItem(position - 1);

            return previousItem.getPerfectMatch() != currentItem.getPerfectMatch();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MusicRecommendation recommendation = getItem(position);

            // Recycled rows are reused as ListItemSize, so every property is set again below.
            ListItemSize listItem =
                    (ListItemSize) (convertView == null
                                    ? new ListItemSize(getContext())
                                    : convertView);

            listItem.setSize(ListItemSize.SizeOption.Small);
            listItem.setTitle(recommendation.getTitle());

            // Perfect matches get no subtitle. Other items show the prefix and the first origin's
            // name, or no subtitle when there is no origin or its name is empty.
            if (recommendation.getPerfectMatch()) {
                listItem.setSubtitle(null);
            } else {
                List<RecommendationOrigin> origins = recommendation.getFrom();
                String originName = origins.isEmpty() ? "" : origins.get(0).getName();

                listItem.setSubtitle(!TextUtils.isEmpty(originName) ? subtitlePrefix + " " + originName
                                                                    : null);
            }

            GOImageManager.getInstance(getContext()).loadThumbnail(
                    listItem.getImageView(),
                    recommendation.getType(),
                    (int) recommendation.getId(),
                    recommendation.getPhotoSuffix());

            // The header is cleared first because a recycled row may still carry one.
            listItem.setHeader("");

            // The perfect-match section header uses likesCount as its quantity; the other section
            // uses favoritesCount.
            if (isSectionStart(position)) {
                if (recommendation.getPerfectMatch()) {
                    ConfigManager s = ConfigManager.getInstance(getContext());
                    listItem.setHeader(s.getQuantityString(20021, likesCount, likesCount));
                } else {
                    ConfigManager s = ConfigManager.getInstance(getContext());
                    listItem.setHeader(s.getQuantityString(20022, favoritesCount, favoritesCount));
                }
            }

            return listItem;
        }
    }
}
