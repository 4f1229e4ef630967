/*
 * Shows a map for either a configured map (mapInfo, found through the ARGS_MAP_ID argument) or a
 * single venue passed as ARGS_VENUE_INFOS, with tappable markers and a footer card that slides up.
 * onCreateView reads the arguments and builds the footer, and onActivityCreated requests the map.
 * The map's ready callback installs the click handlers and calls setupMap, which picks the map
 * type, tile overlays and venue filter before starting loader 768. onLoadFinished rebuilds every
 * venue and user marker from the cursor and the stored user markers, while the first camera
 * placement waits for the first camera change. A marker tap goes through onMarkerClick, which
 * selects the marker, fills bottomCard and animates the footer and the map's bottom padding
 * together; a search result stored in preferences is selected again in onResume.
 */
package net.pelvevik.androidcolocator.maps;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.material.textfield.TextInputLayout;
import com.allevan.android.goevent.gcframework.BitmapMemoryCache;
import com.allevan.android.goevent.gcframework.util.MessageUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOActivityHelper;
import com.allevan.android.goevent.goframework.GOBaseFragment;
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.TagManager;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.LocationTracker;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarHost;
import com.allevan.android.summerfest.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.pelvevik.androidcolocator.metrics.ViewMetric;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.fancam.CursorUtils;
import net.pelvevik.androidcolocator.drawable.ThemedIconDrawable;
import net.pelvevik.androidcolocator.f8.CursorLoader2;
import net.pelvevik.androidcolocator.filter.FilterResult;
import net.pelvevik.androidcolocator.filter.VenueFilter;
import net.pelvevik.androidcolocator.filterui.FilterButton;
import net.pelvevik.androidcolocator.filterui.FilterList;
import net.pelvevik.androidcolocator.filterui.FilterEditorFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import net.pelvevik.androidcolocator.mapmodel.MapInfo;
import net.pelvevik.androidcolocator.mapmodel.MapVenue;
import net.pelvevik.androidcolocator.navigation.ActivityTypeRegistry;
import net.pelvevik.androidcolocator.navigation.ActivityLauncher;
import net.pelvevik.androidcolocator.preferences.PreferenceStore;
import net.pelvevik.androidcolocator.database.EntryType;
import net.pelvevik.androidcolocator.database.RawQueryLoader;
import net.pelvevik.androidcolocator.search.SearchResultItem;
import net.pelvevik.androidcolocator.venuedetails.ShowListFragment;
import net.pelvevik.androidcolocator.tiles.MapTileProvider;
import net.pelvevik.androidcolocator.tiles.TileProjection;

/**
 * Fragment to display a map entry
 */
public class MapFragment extends GOBaseFragment implements GoogleMap.OnMarkerClickListener,
        CursorLoader2.LoadListener, LoaderManager.LoaderCallbacks<Cursor>, MapManager.LocationUpdateListener,
        LocationTracker.LocationCallback2, GoogleMap.OnCameraChangeListener {

    private static final String TAG = MapFragment.class.getSimpleName();

    // tile providers
    private MapTileProvider baseTileProvider;
    /**
     * Built in onActivityCreated from mapInfo. setupMap adds baseTileProvider at z-index 2 on
     * every tiled map, and adds this provider at z-index 1 with transparency 1 only when the map
     * is not a Google map. onCameraChange also asks baseTileProvider whether the camera target
     * lies on a tile.
     */
    private MapTileProvider overlayTileProvider;

    // last location for first zoom to
    private Location lastLocation;

    /**
     * The one marker drawn in its selected state and shown in bottomCard. Whoever replaces it must
     * first call setSelected(false) on the old one, as onMarkerClick does. It is reset to null on
     * map taps, marker deletion, each reload and onDestroy.
     */
    protected MapModels selectedMarker;
    /**
     * Created in setupMap only when mapInfo is set. It is handed to the RawQueryLoader together
     * with a query that keeps a ##TAG_FILTER## placeholder, reports its tags back through
     * onLoaded, and supplies the tag item for each marker in addVenueMarker.
     */
    private VenueFilter venueFilter;
    /**
     * Last tag passed to applyFilter, with null meaning no filter. onCreateLoader pushes it back
     * into venueFilter before building a loader, so a recreated loader keeps the choice.
     */
    private TagManager.Tag selectedFilter;

    /**
     * Null until onMapReady. setupMap, focusCamera, the footer animators, onMarkerClick and
     * openDirections use it without a null check, so they may only run after the map is ready.
     */
    private GoogleMap googleMap;

    private FrameLayout footer;
    private LinearLayout rightFooterView;
    /**
     * Card added as the footer's first child. Its view tag holds the MapModels it currently shows,
     * and the footer click handler reads that tag to decide what to open.
     */
    private MapFooterView bottomCard;

    private ImageView footerClickableIcon;

    /**
     * The button exists only when setupMap found filtering enabled, and applyFilter updates its
     * text only then. filterList is filled by onLoaded and replaced by the list returned from the
     * filter editor.
     */
    private FilterButton filterButton;
    private FilterList filterList;

    private MapModels.VenueInfo venueInfo;
    /**
     * Read from the "map_is_advanced" config flag in setupMap and left null when there is no
     * mapInfo. It decides whether the filter button can appear and whether tiled maps keep the
     * normal base map under their tiles.
     */
    private Boolean advancedMode;
    private MapInfo mapInfo;
    /**
     * Venue named by ARGS_FOCUSED_VENUE_ID, or null. selectMarker sets it briefly to the chosen
     * marker's position so focusCamera centres there, then sets it back to null.
     */
    private MapVenue focusedVenue;
    /**
     * Marker that addVenueMarker built for focusedVenue; the first camera change clicks it and
     * draws it as selected.
     */
    private MapModels focusedMarker;
    private ImageView searchButton;
    private LocationTracker locationManager;

    /**
     * Null until the first focusCamera call stores the zoom reached by the initial placement.
     * After that it is the zoom used for the map centre and the zoom onCameraChange returns to
     * when the user goes below the minimum.
     */
    private Float zoom;
    // Used to centre on a marker found in the search view
    private MapModels savedMarker;

    /**
     * Copy of visibleVenueMarkers taken after the first completed load and not refreshed by later
     * loads, so a filter applied afterwards does not shrink it. The search screen is offered these
     * venues, and restoreSavedSelection compares this map with visibleVenueMarkers to detect a
     * venue hidden by the filter.
     */
    protected HashMap<String, MapModels> allVenueMarkers = null;
    /**
     * Keyed by getMapKey(), while onMarkerClick looks entries up by Marker.getId(), so a tap is
     * only handled when the two values match. The map is emptied and refilled on every load.
     */
    protected final HashMap<String, MapModels> visibleVenueMarkers = new HashMap<>();
    /**
     * Markers placed by a long press or loaded from mapInfo.getUserMarkers(), stored under the
     * same key scheme as visibleVenueMarkers. New and renamed markers are persisted through
     * MapManager.saveMarker.
     */
    protected HashMap<String, UserMarker> userMarkers = new HashMap<>();

    /**
     * True while a camera move started by this fragment runs. onCameraChange skips its zoom and
     * tile-area corrections while it is set, so a correction's own camera changes are not
     * corrected again.
     */
    private Boolean cameraAnimating = false;
    /**
     * Passed to every animateCamera call so cameraAnimating drops back to false whether the
     * animation finishes or is cancelled; moveCamera calls take no callback.
     */
    GoogleMap.CancelableCallback cameraCallback = new GoogleMap.CancelableCallback() {
        @Override
        public void onCancel() {
            cameraAnimating = false;
        }

        @Override
        public void onFinish() {
            cameraAnimating = false;
        }
    };
    /**
     * Collects the positions of loaded venue markers, and of user markers when it exists, for the
     * fit-all camera in focusCamera. onLoadFinished leaves it null when the cursor has no rows,
     * and focusCamera then falls back to the map centre.
     */
    private LatLngBounds.Builder boundsBuilder = null;
    /**
     * Set by the first onCameraChange. Until then onLoadFinished leaves the camera alone, because
     * the first camera change calls focusCamera itself.
     */
    private Boolean cameraInitialized = false;
    private boolean filterEnabled = false;
    /**
     * Makes the fit between the user's location and focusedVenue run at most once, whether
     * focusCamera or onLocationUpdate triggers it.
     */
    private boolean locationCentered = false;
    /**
     * Passed to requestStart as true only on the first onResume.
     */
    private boolean resumedOnce = false;

    /**
     * Child map fragment; this fragment forwards its own onCreate, onResume, onPause, onLowMemory,
     * onSaveInstanceState and onDestroy to it.
     */
    private SupportMapFragment mapFragment;
    private FrameLayout mapContainer;
    private StatefulView statefulView;
    /**
     * Venue id list from MapManager.getVenueIds, inserted as the %3$s argument inside the IN
     * clause of the loader query.
     */
    private String venueIdList;

    /**
     * Wraps a new focusable EditText in a full-width TextInputLayout with the dialog padding on
     * its left and right, installs it as the builder's view, and returns the EditText so callers
     * can prefill it, read it and watch it for changes.
     */
    private EditText createDialogEditText(Context context, AlertDialog.Builder dialogBuilder) {
        EditText dialogEditText = new EditText(context);
        dialogEditText.setFocusable(true);
        TextInputLayout textInputLayout = new TextInputLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textInputLayout.setLayoutParams(layoutParams);
        int padding = getResources().getDimensionPixelOffset(R.dimen.maps_edittext_dialog_padding);
        textInputLayout.setPadding(padding, 0, padding, 0);
        textInputLayout.addView(dialogEditText);
        dialogBuilder.setView(textInputLayout);
        return dialogEditText;
    }

    /**
     * Creates the search button and puts it at the top right of a full-size RelativeLayout laid
     * over the map container; a click runs onSearchRequested. It needs googleMap and mapContainer,
     * and onMapReady calls it only when mapInfo has more than one venue.
     */
    private void addSearchButton() {
        searchButton = new ImageView(getContext());

        final int iconSize = getResources().getDimensionPixelSize(R.dimen.maps_search_button_size);

        GOImageManager imageManager = GOImageManager.getInstance(getContext());
        Drawable searchIcon = imageManager.getDrawableFromDisk("maps_search_icon");
        searchIcon.setColorFilter(ThemeManager.getInstance(getContext()).getColor("master_dark_grey_2"), PorterDuff.Mode.SRC_ATOP);
        searchButton.setImageDrawable(searchIcon);
        searchButton.setScaleType(ImageView.ScaleType.CENTER);
        searchButton.setContentDescription(ConfigManager.getInstance(getContext()).getString(51102));
        searchButton.setBackground(imageManager.getPressableDrawable("mapbutton_normal", "mapbutton_pressed"));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        searchButton.setLayoutParams(layoutParams);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchRequested();
            }
        });

        // New RelativeLayout params are copied from the sized ones so that a parent-alignment rule
        // can be added while the icon keeps its width and height.
        RelativeLayout.LayoutParams adjustedLP = new RelativeLayout.LayoutParams(searchButton.getLayoutParams());
        adjustedLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout dummyLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams dummyParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        dummyLayout.setLayoutParams(dummyParams);

        int margin = getResources().getDimensionPixelSize(R.dimen.maps_search_button_margin);

        // With the my-location layer on, the button moves below the my-location button: for a 48
        // px icon and an 8 px margin the top margin is 48 + 2 * 8 = 64 px, otherwise it is 8 px.
        // updateSearchButtonLayout repeats this rule on every resume.
        int topMargin = googleMap.isMyLocationEnabled() ? iconSize + margin * 2 : margin;
        adjustedLP.setMargins(0, topMargin, margin, 0);

        dummyLayout.addView(searchButton, adjustedLP);
        mapContainer.addView(dummyLayout);
    }

    /**
     * Restores the marker selected in the search screen, if one was saved
     */
    private void restoreSavedSelection() {
        // Reads the stored search result id and its type from the "goevent" preferences; when no
        // id is stored nothing happens. It runs from onResume, so it sees a result stored while
        // the search screen was open.
        PreferenceStore store = new PreferenceStore("goevent", getContext());

        String searchResultId = store.getString(PreferenceKeys.mapSearchResultIdKey(), null);
        int searchResultType = store.getInt(PreferenceKeys.mapSearchResultTypeKey(), -1);

        if (searchResultId != null) {
            // Undo any current selection (only in this function)
            if (selectedMarker != null) {
                selectedMarker.setSelected(getContext(), false);
            }

            // Copy the values to avoid a concurrent modification exception
            ArrayList<MapModels> tempList;
            // Type 2 searches the user markers; any other type searches the visible venue markers.
            if (searchResultType == 2) {
                tempList = new ArrayList<>(userMarkers.values());
            } else {
                tempList = new ArrayList<>(visibleVenueMarkers.values());
            }

            selectedMarker = null;
            // Every marker whose search id matches, ignoring case, goes to selectMarker.
            // selectedMarker is null beforehand, so it ends up non-null only if onMarkerClick
            // accepted a match.
            for (MapModels marker : tempList) {
                if (marker.getSearchId().equalsIgnoreCase(searchResultId)) {
                    selectMarker(marker.getMarker());
                }
            }

            // Venue not among the visible ones: clear the filter and reload so it can be selected
            if (searchResultType == 0
                    && selectedMarker == null && allVenueMarkers != null
                    && !allVenueMarkers.equals(visibleVenueMarkers)) {
                // The venue exists but the current filter hides it. It is kept as savedMarker and
                // the filter is cleared with applyFilter(null); onLoadFinished then finds it among
                // the reloaded markers and selects it.
                for (MapModels marker : allVenueMarkers.values()) {
                    if (marker.getSearchId().equalsIgnoreCase(searchResultId)) {
                        savedMarker = marker;
                        // applyFilter only asks for the loader when venueFilter exists, so without
                        // a filter the loader is started here.
                        if (venueFilter == null) {
                            getLoaderManager().initLoader(768, null, this);
                        }
                        applyFilter(null);
                    }
                }
            }
        }
    }

    /**
     * Offsets the point by radius in the four directions 0, 90, 180 and 270 through
     * GeoMath.offset, then returns the smallest bounds that hold all four results. focusCamera
     * uses this for its first placement.
     */
    private LatLngBounds boundsAround(LatLng point, double radius) {
        LatLng ne = GeoMath.offset(point, radius, 0.0);
        LatLng se = GeoMath.offset(point, radius, 90.0);
        LatLng sw = GeoMath.offset(point, radius, 180.0);
        LatLng nw = GeoMath.offset(point, radius, 270.0);
        return new LatLngBounds.Builder().include(ne).include(se).include(sw).include(nw).build();
    }

    /**
     * Called at the end of onCreateView and again at the end of setupMap; only the second call can
     * see filterEnabled set. The directions button appears in single-venue mode (no mapInfo) or
     * when a venue is passed for a Google map. When filtering is enabled, the filter button
     * replaces the default logo in the centre.
     */
    private void updateMenuBar() {
        if (getActivity() != null && (mapInfo == null || (venueInfo != null && mapInfo.isGoogleMap()))) {
            Context context = getContext();
            ImageView directionsButton = new ImageView(context);
            directionsButton.setImageDrawable(new ThemedIconDrawable(context, "ic_action_bar_itinerary", "menubar_global", "menubar_global"));
            directionsButton.setId(R.id.action_bar_itinerary);
            directionsButton.setContentDescription(ConfigManager.getInstance(context).getString(100602));
            directionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDirections();
                }
            });
            getMenuBar().setRightButtonView(directionsButton);
        }

        if (filterEnabled) {
            filterButton.setPressedMode(FilterButton.PressedMode.TEXT);
            getMenuBar().setCenterView(filterButton);
            setDisplayDefaultLogoInMenubar(false);
        }
    }

    /**
     * Writes a null id and type -1 so restoreSavedSelection finds nothing next time, and forgets
     * savedMarker. apply() writes in the background. Called after each selection and in onDestroy.
     */
    private void clearSavedSelection() {
        PreferenceStore store = new PreferenceStore("goevent", getContext());
        SharedPreferences.Editor edit = store.edit();

        edit.putString(PreferenceKeys.mapSearchResultIdKey(), null);
        edit.putInt(PreferenceKeys.mapSearchResultTypeKey(), -1);

        edit.apply();

        savedMarker = null;
    }

    /**
     * Builds one venue marker from the current cursor row. The venue id must be a key of
     * mapInfo.getVenues(), which supplies the position, and venueFilter must be set because it
     * supplies the tag item. The position also widens boundsBuilder, which onLoadFinished has just
     * created.
     */
    private void addVenueMarker(int venueId, Cursor cursor) {
        MapVenue venue = mapInfo.getVenues().get(venueId);
        LatLng venuePosition = new LatLng(venue.getLatitude(), venue.getLongitude());

        boundsBuilder.include(venuePosition);

        MapModels currentMarker = MapModels.create(googleMap, venuePosition);
        currentMarker.setVenueId(venueId);
        currentMarker.setTitle(CursorUtils.getString(cursor, "Title"));

        String subtitle = CursorUtils.getString(cursor, "Subtitle");
        String description = CursorUtils.getString(cursor, "Description");

        // The subtitle comes from the Subtitle column, or else from Description with its HTML
        // turned into plain text, so "<b>Open</b> daily" becomes "Open daily". When both are empty
        // the marker gets no subtitle.
        if (subtitle != null && !subtitle.isEmpty()) {
            currentMarker.setSubtitle(subtitle);
        } else if (description != null && !description.isEmpty()) {
            currentMarker.setSubtitle(Html.fromHtml(description).toString());
        }

        currentMarker.setPhotoSuffix(CursorUtils.getString(cursor, "PhotoSuffix"));
        currentMarker.setDetailViewType(CursorUtils.getInt(cursor, "DetailViewType"));
        currentMarker.setLandmark(CursorUtils.getInt(cursor, "Landmark") == 1);
        currentMarker.setTagItem(venueFilter.getTagItem(getContext(), cursor));
        currentMarker.setPinImage(CursorUtils.getString(cursor, "PinImage"));
        currentMarker.setPinColor(CursorUtils.getString(cursor, "PinColor"));
        currentMarker.setRateable(CursorUtils.getBoolean(cursor, "Rateable"));
        currentMarker.setVisible(true);

        visibleVenueMarkers.put(currentMarker.getMapKey(), currentMarker);

        // Remembers the marker for the venue named in the arguments, so the first camera change
        // can select it.
        if (focusedVenue != null && focusedVenue.getVenueId() == venueId) {
            focusedMarker = currentMarker;
        }

        // SortOrder is set only when the column is not NULL; otherwise the marker keeps its own
        // default.
        if (!CursorUtils.isNull(cursor, "SortOrder")) {
            currentMarker.setSortOrder(CursorUtils.getInt(cursor, "SortOrder"));
        }

        // New markers start in their unselected look; onMarkerClick switches one of them to
        // selected.
        currentMarker.setSelected(getContext(), false);
    }

    /**
     * The dialog is shown before its window flags change and before getButton can return its
     * buttons. Clearing the not-focusable and alt-focusable-input flags, and asking for an
     * always-visible input state, lets the soft keyboard open for the EditText at once.
     */
    private void showDialog(AlertDialog dialog) {
        dialog.show();
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Open Google Maps navigation to the current venue (or the first venue marker)
     * If no app handles navigation, opens the maps URL instead
     */
    private void openDirections() {
        // The user's position is known only when the my-location layer is enabled; without it the
        // method goes straight to the error message.
        Location myLocation = googleMap.isMyLocationEnabled()
                ? googleMap.getMyLocation() : null;

        boolean showError = true;
        if (myLocation != null) {
            // Locale.US keeps a point as the decimal separator in the coordinates, so 59.9139 is
            // written as 59.913900 and not as 59,913900 under a locale that uses commas.
            Locale codeLocale = Locale.US;

            double latitude;
            double longitude;
            if (mapInfo == null) {
                latitude = venueInfo.getLatitude();
                longitude = venueInfo.getLongitude();
            } else {
                // all venues. directions to the first marker
                if (visibleVenueMarkers.isEmpty()) {
                    return;
                }
                // With a configured map, the destination is whichever entry the HashMap iterator
                // returns first, not a fixed venue. With no markers the method returns without any
                // message.
                MapModels marker = visibleVenueMarkers.values().iterator().next();
                Marker m = marker.getMarker();
                latitude = m.getPosition().latitude;
                longitude = m.getPosition().longitude;
            }

            String mapsUrl = String.format(codeLocale,
                    "http://maps.google.com/maps?f=d&source=s_d&saddr=%f,%f&daddr=%f,%f&hl=%s&mra=ltm&ttype=dep&noexp=0&noal=0&sort=def&ie=UTF8",
                    myLocation.getLatitude(), myLocation.getLongitude(), latitude, longitude,
                    GOLocaleManager.GOLocaleManagerCompanion.obtain(getContext()).getLanguageIndex());

            String urlMarkers = String.format(codeLocale,
                    "google.navigation:q=%f,%f&mode=d", latitude, longitude);

            try {
                // The navigation intent is used when an activity can handle it; otherwise the web
                // directions URL is opened. An ActivityNotFoundException from either one leaves
                // showError true.
                Intent directionsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMarkers));
                if (directionsIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(directionsIntent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl)));
                }

                showError = false;
            } catch (ActivityNotFoundException e) {
                // showError already set to true, so we'll show we can't open maps message.
            }
        }
        if (showError) {
            MessageUtils.showError(getContext(), ConfigManager.getInstance(getContext()).getString(102716), "ERROR_DEFAULT");
        }
    }

    /**
     * Moves the camera in two phases. The first call, while zoom is null, places the camera on the
     * focused venue at the focus zoom, or on bounds around the venue or the map centre, and
     * records the zoom. Each call then aims at the first that applies: a one-time fit between the
     * user and the focused venue, the focused venue, all loaded markers with 100 px padding, or
     * the map centre at the recorded zoom. mapInfo is expected to be set.
     */
    private void focusCamera() {
        // Set first so that the camera changes caused by the moves below are not handled by
        // onCameraChange as user moves.
        cameraAnimating = true;

        if (zoom == null) {
            if (focusedVenue != null && mapInfo != null && mapInfo.hasTiles()) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(focusedVenue.getLatitude(), focusedVenue.getLongitude()), mapInfo.getFocusZoom()), cameraCallback);
            } else if (focusedVenue != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsAround(new LatLng(focusedVenue.getLatitude(), focusedVenue.getLongitude()), mapInfo.getFocusZoom()), 0));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsAround(new LatLng(mapInfo.getLatitude(), mapInfo.getLongitude()), mapInfo.getRadius()), 0));
            }
            // moveCamera applies at once, so after a bounds placement this reads the zoom it
            // reached. After the tiled-map animateCamera above it reads the zoom current at the
            // moment the animation starts.
            zoom = googleMap.getCameraPosition().zoom;
        }

        // zoom to focused marker (or all markers)
        if (focusedVenue != null && lastLocation != null && !locationCentered) {
            zoomToFitIfClose(lastLocation.getLatitude(), lastLocation.getLongitude(), focusedVenue.getLatitude(), focusedVenue.getLongitude());
            locationCentered = true;
        } else if (focusedVenue != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(focusedVenue.getLatitude(), focusedVenue.getLongitude()), mapInfo.getFocusZoom()), cameraCallback);
        } else if (boundsBuilder != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 100), cameraCallback);
        } else if (mapInfo.getLatitude() != 0.0D && mapInfo.getLongitude() != 0.0D) {
            // With no markers the camera falls back to the map centre; this is skipped when the
            // latitude or longitude is exactly 0.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mapInfo.getLatitude(), mapInfo.getLongitude()), zoom), cameraCallback);
        }
    }

    /**
     * Runs only when the footer is VISIBLE. Over 300 ms it slides the footer below the view (y =
     * view height + footer height) while the map's bottom padding shrinks from the footer height
     * to 0, then marks the footer INVISIBLE. INVISIBLE keeps the measured height that showFooter
     * needs, and showFooter only acts on INVISIBLE.
     */
    private void hideFooter() {
        if (footer.getVisibility() == View.VISIBLE) {
            ObjectAnimator o1 = ObjectAnimator.ofFloat(footer, "y", new float[]{
                    getView().getHeight() + footer.getHeight()});
            o1.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    footer.setVisibility(View.INVISIBLE);
                }
            });

            ValueAnimator animator = ValueAnimator.ofInt(footer.getHeight(), 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated Integer becomes the map's bottom padding, keeping the map's
                    // controls and camera centre clear of the footer as it moves.
                    googleMap.setPadding(0, 0, 0,
                            Integer.parseInt(animation.getAnimatedValue().toString()));
                }
            });

            AnimatorSet set = new AnimatorSet();
            set.setDuration(300).play(o1).with(animator);

            set.start();
        }
    }

    /**
     * Opens the filter editor as a modal screen with request code 99 and the current FilterList,
     * turning the colour view off when the list has no colours. onActivityResult picks up the
     * edited list.
     */
    private void openFilterScreen(FilterList filterList) {
        final Bundle args = new Bundle();
        args.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST", filterList);
        args.putBoolean("com.allevan.android.goevent.goframework.args.ARGS_NO_COLOR_VIEW", !filterList.hasColors());
        Intent filterScreenIntent = ActivityLauncher.intentFor(getContext(), FilterEditorFragment.class, args);
        filterScreenIntent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        startActivityForResult(filterScreenIntent, 99);
    }

    /**
     * Selects the marker through onMarkerClick and clears the stored search result. It then
     * centres on the marker by setting focusedVenue to a temporary MapVenue at the marker's
     * position, with venue id 0, for one focusCamera call. focusedVenue is null afterwards, so
     * later loads fit all markers instead.
     */
    private void selectMarker(Marker searchResult) {
        onMarkerClick(searchResult);
        clearSavedSelection();

        // add single venue data
        focusedVenue = new MapVenue(mapInfo.getId(),
                0, searchResult.getPosition().latitude,
                searchResult.getPosition().longitude);
        focusCamera();

        focusedVenue = null;
    }

    /**
     * Shows the stateful empty view in place of the map when showError is true. Callers pass true
     * only for maps with neither tiles nor a Google base map. The footer is hidden in both cases.
     */
    private void setContentVisible(Boolean showError) {
        hideFooter();
        if (showError) {
            statefulView.setVisibility(View.VISIBLE);
            mapContainer.setVisibility(View.GONE);
        } else {
            statefulView.setVisibility(View.GONE);
            mapContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only when the footer is INVISIBLE. The footer is first placed at the view's bottom edge
     * and made visible, then slides up as the padding grows. With a 1000 px view and a 200 px
     * footer, y goes from 1000 to 800 and the padding from 0 to 200 over 300 ms.
     */
    private void showFooter() {
        if (footer.getVisibility() == View.INVISIBLE) {
            ObjectAnimator o1 = ObjectAnimator.ofFloat(footer, "y",
                    new float[]{getView().getHeight() - footer.getHeight()});
            o1.setDuration(300);

            footer.setY(getView().getHeight());
            footer.setVisibility(View.VISIBLE);

            ValueAnimator animator = ValueAnimator.ofInt(0, footer.getHeight());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    googleMap.setPadding(0, 0, 0,
                            Integer.parseInt(animation.getAnimatedValue().toString()));
                }
            });

            AnimatorSet set = new AnimatorSet();
            set.setDuration(300).play(o1).with(animator);
            set.start();
        }
    }

    /**
     * Stores the tag (null for no filter), pushes it into venueFilter and asks for loader 768,
     * whose results replace all markers in onLoadFinished. The filter button shows the tag's name
     * or the list's default title, and that text is tracked as a filter view.
     */
    private void applyFilter(TagManager.Tag tag) {
        selectedFilter = tag;
        if (venueFilter != null) {
            venueFilter.setSelectedItem(tag);
            getLoaderManager().initLoader(768, null, this);
        }

        if (filterButton != null) {
            String text = tag != null ? tag.getName() : filterList.getDefaultTitle();
            filterButton.setText(text);
            GOAnalyticsManager.Companion.from(getContext()).track(ViewMetric.Companion.forFilter(text));
        }
    }

    /**
     * Turns the my-location layer and its button on exactly when fine location permission is
     * granted. This happens only for Google maps or single-venue mode; custom tiled maps keep
     * their setting. It runs from onMapReady and on resume, since the permission can change while
     * the screen is away.
     */
    private void updateMyLocationEnabled() {
        if (googleMap != null && (mapInfo == null || mapInfo.isGoogleMap())) {
            boolean myLocationEnabled =
                    ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED;
            googleMap.getUiSettings().setMyLocationButtonEnabled(myLocationEnabled);
            googleMap.setMyLocationEnabled(myLocationEnabled);
        }
    }

    /**
     * Applies the same top-margin rule as addSearchButton to the existing button, after the
     * my-location state may have changed. searchButton only exists once onMapReady has run, so
     * googleMap is set whenever this passes the null check.
     */
    private void updateSearchButtonLayout() {
        if (searchButton != null) {
            int iconSize = getResources().getDimensionPixelSize(R.dimen.maps_search_button_size);

            RelativeLayout.LayoutParams adjustedLP = new RelativeLayout.LayoutParams(searchButton.getLayoutParams());
            adjustedLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            RelativeLayout dummyLayout = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams dummyParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            dummyLayout.setLayoutParams(dummyParams);

            int margin = getResources().getDimensionPixelSize(R.dimen.maps_search_button_margin);

            int topMargin = googleMap.isMyLocationEnabled() ? iconSize + margin * 2 : margin;
            adjustedLP.setMargins(0, topMargin, margin, 0);
            searchButton.setLayoutParams(adjustedLP);

            searchButton.invalidate();
        }
    }

    /**
     * Receives venueFilter's tag list. A non-empty list gets an extra tag inserted at index 1,
     * right after the first entry, whose first two arguments are -2. The list is then wrapped in a
     * new FilterList with the filter's tag name, and the selected tag is carried over. An empty or
     * null list leaves filterList as it was, which is null before the first result.
     */
    @Override
    public void onLoaded(FilterResult data) {
        List<TagManager.Tag> filters = data.getItems();
        if (filters != null && filters.size() > 0) {
            filters.add(1, new TagManager.Tag(-2, -2, 4,
                    ConfigManager.getInstance(getContext()).getString(51305), 0, 0, true));

            filterList = new FilterList(data.getTagName(getContext()),
                    ConfigManager.getInstance(getContext()).getString(51302), filters);
            if (data.getSelectedItem() != null) {
                filterList.setSelectedFilter(data.getSelectedItem());
            }
        }
    }

    /**
     * Configures the map once it is ready. For a configured map it sets the map type, background,
     * style and tile overlays, builds venueFilter, prepares the empty state and starts loader 768,
     * applying any preselected tag first. In single-venue mode it places one selected marker and
     * clicks it after the map has loaded. It then builds the filter button when filtering is
     * enabled and refreshes the menu bar.
     */
    public void setupMap() {
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        // Marker taps go to onMarkerClick, which returns false for markers it does not hold.
        googleMap.setOnMarkerClickListener(this);

        if (mapInfo != null) {
            advancedMode = ConfigManager2.getInstance(getContext()).getBoolean("map_is_advanced");
            if (mapInfo.isGoogleMap()) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                googleMap.getUiSettings().setCompassEnabled(true);
            } else {
                // Maps without a Google base get map type NONE. A valid hex background colour
                // becomes a 1x1 bitmap, stretched as a ground overlay centred at 0,0 with a very
                // large width, so the colour fills the area around the tiles. A colour that
                // Color.parseColor rejects adds no background overlay.
                String backgroundColor = mapInfo.getBackgroundColor();
                googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                if (backgroundColor != null) {
                    try {
                        int color = Color.parseColor("#" + backgroundColor);
                        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                        b.eraseColor(color);
                        GroundOverlayOptions ground = new GroundOverlayOptions()
                                .image(BitmapDescriptorFactory.fromBitmap(b))
                                .position(new LatLng(0, 0),
                                        2.1474836E9F);
                        googleMap.addGroundOverlay(ground);
                    } catch (IllegalArgumentException e) {
                    }
                }

                googleMap.getUiSettings().setCompassEnabled(false);
            }

            // A markers mode of 0 applies the raw map style resource; other modes keep the default
            // style.
            if ((mapInfo.getGoogleMarkersMode()) == 0) {
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.google_markers_hide));
            }

            // Registers for MapManager location updates, which arrive in onLocationUpdate;
            // onDestroy unregisters.
            MapManager.getInstance(getContext()).addListener(this);

            // Query loader - get venues associated with this map
            venueIdList = MapManager.getInstance(getContext()).getVenueIds(mapInfo);
            // Tag ids in the arguments choose the VenueFilter constructor that also takes the ids
            // excluded from the list; without them the filter is built from the venue ids alone.
            int[] filterTagIds = getArguments().getIntArray("com.allevan.android.goevent.fragment.ARGS_FILTER_TAG_IDS");
            if (filterTagIds != null) {
                int[] excludeFromListFilterTagIds = getArguments().getIntArray("com.allevan.android.goevent.fragment.ARGS_EXCLUDED_FROM_LIST_TAG_IDS");
                venueFilter = new VenueFilter(getContext(), this, filterTagIds, excludeFromListFilterTagIds, venueIdList, advancedMode);
            } else {
                venueFilter = new VenueFilter(getContext(), this, venueIdList, advancedMode);
            }

            // Filtering is offered only in advanced mode and only when the filter has at least one
            // item.
            filterEnabled = advancedMode && venueFilter.getItems().size() != 0;

            if (mapInfo.hasTiles()) {
                // Outside advanced mode the tiles replace the base map entirely; in advanced mode
                // the map type set above stays visible under them.
                if (!advancedMode) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                }
                googleMap.addTileOverlay((new TileOverlayOptions()).tileProvider(baseTileProvider).zIndex(2f));
                if (!mapInfo.isGoogleMap()) {
                    googleMap.addTileOverlay((new TileOverlayOptions()).tileProvider(overlayTileProvider).zIndex(1f).transparency(1f));
                }
            }

            // The empty state is configured here but only shown when the map has neither tiles nor
            // a Google base map.
            statefulView.setState(StatefulView.STATE_EMPTY);
            statefulView.setEmptyTitle(ConfigManager.getInstance(getContext()).getString(50715));
            statefulView.setImageResources("design_general_empty");
            setContentVisible(!mapInfo.hasTiles() && !mapInfo.isGoogleMap());
        } else {
            String message = "Map with id " + getArguments().getInt(
                    "com.allevan.android.goevent.fragment.ARGS_MAP_ID") + " doesn't exist";
        }

        // select specific venue and create it if it's not in db
        if (venueInfo != null && mapInfo == null) {
            // Single-venue mode: the camera jumps to the venue at MapManager's default zoom. One
            // marker with the DETAIL view type is created, selected and stored in
            // visibleVenueMarkers. The footer is filled by onMarkerClick only after the map
            // reports that it has loaded.
            mapContainer.setVisibility(View.VISIBLE);

            CameraPosition viewport = new CameraPosition.Builder()
                    .target(new LatLng(venueInfo.getLatitude(), venueInfo.getLongitude()))
                    .zoom(MapManager.getInstance(getContext()).getDefaultZoom())
                    .build();

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(viewport));

            final MapModels venueMarker = MapModels.createForVenue(googleMap, venueInfo);
            venueMarker.setDetailViewType(EntryType.DETAIL.getType());
            visibleVenueMarkers.put(venueMarker.getMapKey(), venueMarker);

            venueMarker.setSelected(getContext(), true);
            selectedMarker = venueMarker;

            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

                @Override
                public void onMapLoaded() {
                    onMarkerClick(venueMarker.getMarker());
                }

            });
        }
        // restore selected tag
        if (mapInfo != null) {
            // ARGS_SELECTED_TAG_ID defaults to -1, which means no preselected tag.
            int selectedTagId = getArguments()
                    .getInt("com.allevan.android.goevent.fragment.ARGS_SELECTED_TAG_ID", -1);
            // A preselected tag is set on the filter before the loader starts, so the first
            // load is already filtered.
            if (selectedTagId != -1) {
                venueFilter.setSelectedItem(TagManager.getInstance(getContext())
                        .getTag(4, selectedTagId));
            }
            getLoaderManager().initLoader(768, null, this);
        }

        // The button shows the selected tag's name, or a configured default title when no tag is
        // selected.
        String filterText = null;
        if (filterEnabled) {
            if (venueFilter.getSelectedItem() == null) {
                filterText = ConfigManager.getInstance(getContext()).getString(51301);
            } else {
                filterText = venueFilter.getSelectedItem().getName();
            }

            filterButton = new FilterButton(getContext(), "menubar_global",
                    "barcontainer_background", "barcontainer_background_pressed");
            filterButton.setText(filterText);

            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFilterScreen(filterList);
                }
            });
        }

        updateMenuBar();
    }

    /**
     * Rebuilds the markers for each cursor the loader delivers; a closed cursor is ignored. Old
     * venue and user markers are removed from the map, and the selection and bounds are reset,
     * before any rows are read.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (!cursor.isClosed()) {

            // empty existing markers
            for (MapModels m : visibleVenueMarkers.values()) {
                m.remove();
            }

            for (UserMarker m : userMarkers.values()) {
                m.remove();
            }

            userMarkers.clear();
            visibleVenueMarkers.clear();
            selectedMarker = null;
            boundsBuilder = null;

            // With no rows, boundsBuilder stays null and no venue markers exist.
            if (cursor.getCount() > 0) {
                boundsBuilder = new LatLngBounds.Builder();
                cursor.moveToFirst();

                do {
                    // only the requested venue if one is given, otherwise all of them
                    int venueId = CursorUtils.getInt(cursor, "Id");
                    // When a venue id is given, only that venue's row becomes a marker and the
                    // loop stops there; otherwise every row becomes a marker.
                    if (venueInfo != null && venueInfo.getVenueId() != null) {
                        if (venueId == venueInfo.getVenueId()) {
                            addVenueMarker(venueId, cursor);
                            break;
                        }
                    } else {
                        addVenueMarker(venueId, cursor);
                    }
                } while (cursor.moveToNext());

                // The cursor stays open: the loader owns it and hands it again on a redelivery.
            }

            // Stored user markers are recreated on every load. They widen the bounds only when at
            // least one venue row was read, because boundsBuilder is null otherwise.
            if (mapInfo != null) {
                // get saved markers
                for (UserMarker mark : mapInfo.getUserMarkers()) {
                    UserMarker marker = UserMarker.createUserMarker(googleMap,
                            new MapModels.VenueInfo(mark.getLatitude(), mark.getLongitude(),
                                    -1, mark.getTitle(), null, null, null, null, false),
                            mapInfo.getId());

                    userMarkers.put(marker.getMapKey(), marker);
                    marker.setSelected(getContext(), false);

                    if (boundsBuilder != null) {
                        boundsBuilder.include(new LatLng(marker.getLatitude(), marker.getLongitude()));
                    }
                }
            }

            // Before the first camera change the camera is left alone, since onCameraChange calls
            // focusCamera at that point.
            if (cameraInitialized) {
                focusCamera();
            }

            // A single requested venue is shown at once: the footer is made visible directly and
            // the marker is clicked. Any other result hides the footer.
            if (venueInfo != null && venueInfo.getVenueId() != null && visibleVenueMarkers.values().size() > 0) {
                footer.setVisibility(View.VISIBLE);
                onMarkerClick(visibleVenueMarkers.values().iterator().next().getMarker());
            } else {
                hideFooter();
            }

            // Loader 768 is only started when mapInfo is set, so mapInfo is non-null here.
            if (mapContainer.getVisibility() == View.GONE) {
                setContentVisible(!mapInfo.hasTiles() && !mapInfo.isGoogleMap());
            }

            // Only the first load fills allVenueMarkers.
            if (allVenueMarkers == null) {
                allVenueMarkers = new HashMap<>();
                allVenueMarkers.putAll(visibleVenueMarkers);
            }

            // marker restored from the search screen
            if (savedMarker != null) {
                // This load recreated the markers, so savedMarker is swapped for the equal marker
                // from the new set, whose Marker is on the map, before it is selected.
                for (MapModels m : visibleVenueMarkers.values()) {
                    if (m.equals(savedMarker)) {
                        savedMarker = m;
                    }
                }

                selectMarker(savedMarker.getMarker());
            }
        }
    }

    /**
     * Reports the map id, or 0 without a map, for view analytics.
     */
    @Override
    public ViewMetric getViewMetric() {
        return ViewMetric.Companion.forMap(
                Integer.toString(mapInfo != null ? mapInfo.getId() : 0));
    }

    /**
     * Fits both points with 100 px padding only when they are at most 1000 metres apart, as
     * measured by Location.distanceBetween. Points 600 m apart animate to show both; points 1500 m
     * apart leave the camera as it is. Callers mark locationCentered either way, so a distant user
     * is not checked again.
     */
    public void zoomToFitIfClose(double currentLat, double currentLng, double focusLat,
            double focusLng) {
        float[] distanceToVenue = new float[1];
        Location.distanceBetween(currentLat, currentLng, focusLat, focusLng,
                distanceToVenue);
        if (distanceToVenue[0] <= 1000) {
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            bounds.include(new LatLng(currentLat, currentLng));
            bounds.include(new LatLng(focusLat, focusLng));
            googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(bounds.build(), 100),
                    cameraCallback);
        }
    }

    /**
     * Only state 1027 is handled. The location is kept for focusCamera, and the first update that
     * arrives while a focused venue exists and the map is ready runs the one-time fit.
     */
    @Override
    public void onLocationUpdate(int state, Location location) {
        if (state == 1027) {
            lastLocation = location;
            if (!locationCentered && focusedVenue != null && googleMap != null) {
                zoomToFitIfClose(location.getLatitude(), location.getLongitude(),
                        focusedVenue.getLatitude(), focusedVenue.getLongitude());
                locationCentered = true;
            }
        }
    }

    /**
     * Creates both tile providers from mapInfo, which onCreateView has already looked up, and
     * requests the map asynchronously. Everything that needs googleMap starts in onMapReady.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        GOActivityHelper.init(getActivity());

        baseTileProvider = new MapTileProvider(getContext(), false, mapInfo,
                2);
        overlayTileProvider = new MapTileProvider(getContext(), true, mapInfo);

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;

                // A tap on empty map hides the footer and clears the selection; marker taps go to
                // onMarkerClick instead.
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                    @Override
                    public void onMapClick(LatLng point) {

                        hideFooter();

                        /*
                         * if user clicks on the map, then if there was a marker selected, deselects it.
                         */
                        if (selectedMarker != null) {
                            selectedMarker.setSelected(getActivity(), false);
                            selectedMarker = null;
                        }

                    }
                });

                // A long press on a configured map opens a dialog to name a new user marker at the
                // pressed point; in single-venue mode it does nothing.
                googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(final LatLng latLong) {
                        if (mapInfo != null) {
                            ConfigManager config = ConfigManager.getInstance(getContext());

                            AlertDialog.Builder editMarkerDialog = new AlertDialog.Builder(getActivity());
                            final EditText input = createDialogEditText(getActivity(),
                                    editMarkerDialog);

                            editMarkerDialog.setTitle(config.getString(102720));
                            editMarkerDialog.setMessage(config.getString(102721));

                            editMarkerDialog.setPositiveButton(config.getString(100), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming creates the marker with the typed title, selects
                                    // it, stores it in userMarkers and persists it. It then goes
                                    // through onMarkerClick, so the previous selection is cleared
                                    // and the footer is filled.
                                    MapModels.VenueInfo info = new MapModels.VenueInfo(latLong.latitude,
                                            latLong.longitude, -1, input.getText().toString(),
                                            null, null, null, null, false);
                                    UserMarker marker = UserMarker.createUserMarker(googleMap, info,
                                            mapInfo.getId());

                                    marker.setSelected(getActivity(), true);
                                    userMarkers.put(marker.getMapKey(), marker);
                                    MapManager.getInstance(getContext())
                                            .saveMarker(marker, mapInfo.getId());

                                    onMarkerClick(marker.getMarker());
                                    showFooter();
                                }
                            });

                            editMarkerDialog.setNegativeButton(config.getString(101), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            AlertDialog dialog = editMarkerDialog.create();
                            showDialog(dialog);
                            // getButton only returns the button once the dialog has been shown, so
                            // the lookup follows showDialog. The button starts disabled because
                            // the field starts empty.
                            final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            if (button != null) {
                                button.setEnabled(false);
                            }

                            input.addTextChangedListener(new TextWatcher() {

                                @Override
                                public void onTextChanged(CharSequence str, int start, int before, int count) {
                                    // The button is enabled only when the text has at least one
                                    // non-whitespace character, so "   " keeps it disabled.
                                    if (button != null) {
                                        button.setEnabled(!TextUtils.isEmpty(str) &&
                                                !TextUtils.isEmpty(str.toString().trim()));
                                    }
                                }

                                @Override
                                public void beforeTextChanged(CharSequence str, int start, int count, int after) {
                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                }

                            });
                        }
                    }

                });
                // Camera changes go to onCameraChange, which makes the first camera placement and
                // keeps tiled maps within their zoom range and tile area.
                googleMap.setOnCameraChangeListener(MapFragment.this);

                setupMap();
                updateMyLocationEnabled();

                // The search button only appears when the map has more than one venue.
                if (mapInfo != null && mapInfo.getVenues() != null &&
                        mapInfo.getVenues().size() > 1) {
                    addSearchButton();
                }
            }

        });
    }

    /**
     * Only results for request code 99 that carry data are used. The returned FilterList replaces
     * the current one and its selected tag is applied, which reloads the markers. A cancelled
     * screen without data leaves the filter unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99 && data != null) {
            filterList = (FilterList) data.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST");
            applyFilter((TagManager.Tag) filterList.getSelectedFilter());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
    }

    /**
     * On the first camera change of a configured map, the camera is marked initialized, placed
     * through focusCamera, and the focused marker is selected if addVenueMarker found one. Later
     * changes pull the camera back within limits, but only on tiled maps and only when no
     * animation started by the fragment is running.
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        if (mapInfo != null) {
            if (!cameraInitialized) {
                cameraInitialized = true;
                focusCamera();

                // context search
                if (focusedMarker != null) {
                    onMarkerClick(focusedMarker.getMarker());
                    focusedMarker.setSelected(getContext(), true);
                }
            } else
                if (mapInfo.hasTiles() && !cameraAnimating) {
                    // Above the maximum zoom, the camera animates back to it over 1000 ms.
                    if (position.zoom > mapInfo.getMaxZoom()) {
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(mapInfo.getMaxZoom()), 1000, cameraCallback);
                    } else if (!mapInfo.isGoogleMap() && mapInfo.hasTiles()) {

                        // The tile under the camera target is looked up at the truncated zoom, so
                        // a zoom of 15.8 checks tiles at level 15.
                        TileProjection.TilePoint tileXY = new TileProjection()
                                .toTileCoordinates(position.target, (int) position.zoom);

                        Tile tile = baseTileProvider.getTile((int) tileXY.x, (int) tileXY.y, (int) position.zoom);
                        CameraPosition correctedPosition = null;

                        Boolean zoomingBack = false;

                        // Below the minimum zoom, the camera returns to the zoom recorded by
                        // focusCamera and keeps its target. For example, with a minimum of 14, a
                        // pinch to 12.7 restores the recorded zoom.
                        if (position.zoom < mapInfo.getMinZoom()) {
                            zoomingBack = true;
                            correctedPosition = new CameraPosition.Builder().target(position.target).zoom(zoom).build();
                        }

                        // outside the tiled area: move back to the map centre
                        if (tile == baseTileProvider.emptyTile) {
                            // The target's tile is the provider's emptyTile instance, compared by
                            // reference. Setting cameraAnimating here keeps the correcting
                            // animation's own camera changes from being corrected again.
                            cameraAnimating = true;

                            // The target moves to the map centre at the current zoom, or at the
                            // recorded zoom when the minimum-zoom correction also applies.
                            if (!zoomingBack)
                                correctedPosition = new CameraPosition.Builder().target(new LatLng(mapInfo.getLatitude(), mapInfo.getLongitude())).zoom(position.zoom).build();
                            else
                                correctedPosition = new CameraPosition.Builder().target(new LatLng(mapInfo.getLatitude(), mapInfo.getLongitude())).zoom(zoom).build();
                        }

                        // correctedPosition stays null when the zoom is within range and the target is on
                        // a tile, so no correction is made.
                        if (correctedPosition != null)
                            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(correctedPosition), cameraCallback);
                    }
                }
        }
    }

    /**
     * Pushes the last chosen tag into venueFilter before building the loader. The query selects
     * each venue's columns under the aliases addVenueMarker reads and fixes VenueDistance to 0 and
     * Landmark to 1. DetailViewType is 0 when a photo, description or either link exists,
     * otherwise 1 when shows can be associated, otherwise -1.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (selectedFilter != null) {
            venueFilter.setSelectedItem(selectedFilter);
        }
        // Only %3$s appears in the pattern, so venueIdList is the only one of the three arguments
        // used. With "3,7,12" the clause becomes "WHERE Venues._id IN (3,7,12) ##TAG_FILTER##".
        // The placeholder stays in the text, and the loader receives venueFilter alongside it.
        return new RawQueryLoader(getContext(), String.format(Locale.US, "" +
                        "SELECT Venues._id              AS Id, " +
                        "Venues.title            AS Title, " +
                        "Venues.subtitle         AS Subtitle, " +
                        "Venues.description      AS Description, " +
                        "Venues.sort_order       AS SortOrder, " +
                        "Venues.photo_suffix     AS PhotoSuffix, " +
                        "Venues.gps_latitude     AS Latitude, " +
                        "Venues.gps_longitude    AS Longitude, " +
                        "0            AS VenueDistance, " +
                        "Venues.tags AS Tags, " +
                        "1 AS Landmark, " +
                        "Venues.pin_image AS PinImage, " +
                        "Venues.pin_color AS PinColor, " +
                        "Venues.is_rateable AS Rateable, " +
                        "CASE WHEN Venues.photo_suffix IS NOT NULL OR Venues.description IS NOT NULL OR Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL THEN 0 ELSE CASE WHEN Venues.can_associate_shows = 1 THEN 1 ELSE -1 END END AS DetailViewType " +
                        "FROM Venues " +
                        "WHERE Venues._id IN (%3$s)" +
                        " ##TAG_FILTER##",
                0,
                0,
                venueIdList), venueFilter,
                true, null, null
        );
    }

    /**
     * Reads the arguments, resolves mapInfo and focusedVenue, passes saved state to the child map
     * fragment, and builds the footer with its card, distance accessory and click handling. The
     * map itself is not available yet; onActivityCreated requests it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.map_layout, parent, false);
        locationManager = LocationTracker.getInstance(getActivity());

        statefulView = rootView.findViewById(R.id.stateful_view);

        // ARGS_VENUE_INFOS may be absent, which leaves venueInfo null for a configured map.
        venueInfo = (MapModels.VenueInfo) getArguments().getSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS");
        int mapId = getArguments().getInt(
                "com.allevan.android.goevent.fragment.ARGS_MAP_ID", -1);

        if (mapId != -1) {
            mapInfo = MapManager.getInstance(getContext()).getMapInfos().get(mapId);
            if (mapInfo == null) {
                String message = "Map with id " + mapId + " doesn't exist";
            } else {
                // A missing ARGS_FOCUSED_VENUE_ID is looked up as -1; focusedVenue becomes
                // whatever getVenues() returns for that id.
                focusedVenue = mapInfo.getVenues().get(
                        getArguments().getInt(
                                "com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", -1));
            }
        }

        mapContainer = rootView.findViewById(R.id.mapview);

        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map state saved in onSaveInstanceState under "mapStateData" is handed back to the
        // child map fragment.
        Bundle mapViewSavedInstanceState = savedInstanceState != null ? savedInstanceState.getBundle("mapStateData") : null;
        mapFragment.onCreate(mapViewSavedInstanceState);

        footer = rootView.findViewById(R.id.map_footer);

        // swallow touches while the footer is not clickable
        footer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch while the footer is not clickable, so the
                // touch neither triggers the click listener nor reaches the map underneath. A
                // clickable footer lets touches through to its click listener.
                return !footer.isClickable();
            }
        });

        footerClickableIcon = rootView.findViewById(R.id.map_footer_is_clickable);
        Drawable clickableIcon = new ThemedIconDrawable(getContext(), "maps_clickable_icon",
                "list_cell_text_pressed", "list_cell_text");
        footerClickableIcon.setImageDrawable(clickableIcon);

        // Added at index 0, so the card is drawn beneath the footer's other children.
        bottomCard = new MapFooterView(getContext());

        footer.addView(bottomCard, 0);

        LayoutInflater inflater2 = LayoutInflater.from(getContext());
        rightFooterView = (LinearLayout) inflater2.inflate(R.layout.map_right_footer_view, null);

        TextView distanceTime = rightFooterView
                .findViewById(R.id.map_footer_right_distance_time_text);
        distanceTime.setTextColor(ThemeManager.getInstance(getContext()).getColorWithPressed(
                "list_cell_text",
                "list_cell_text_pressed"));

        ImageView distanceIcon = rightFooterView
                .findViewById(
                        R.id.map_footer_right_footer_view_image);
        Drawable distanceIconDrawable = new ThemedIconDrawable(getContext(),
                "map_footer_right_distance_icon",
                "list_cell_text_pressed",
                "list_cell_text");
        distanceIcon.setImageDrawable(distanceIconDrawable);

        bottomCard.setRightAccessoryView(rightFooterView);
        // Hidden until onMarkerClick has a distance to show.
        rightFooterView.setVisibility(View.GONE);

        // The background uses the theme colour at 230/255 opacity, about 90 percent.
        ColorDrawable bgColor = new ColorDrawable(ThemeManager.getInstance(getContext()).getColorWithAlpha(
                "application_general_background", 230 / 255f));
        footer.setBackground(bgColor);

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set by onMarkerClick decides the action. DETAIL-type venues open the
                // detail screen for type 4 with the venue id, and SCHEDULE-type venues open the
                // show list for the venue. User markers open a dialog to rename or delete them.
                // Any other tag does nothing.
                if (bottomCard.getTag() != null) {
                    MapModels venueMarker = ((MapModels) bottomCard.getTag());
                    Intent i = null;
                    final Bundle data = new Bundle();

                    if (venueMarker.getDetailViewType() == EntryType.DETAIL.getType()) {
                        data.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", venueMarker.getVenueId());
                        data.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 4);
                        data.putBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", false);
                        i = ActivityLauncher.intentFor(getContext(), ActivityTypeRegistry.forType(4),
                                data);
                        startActivity(i);
                    } else if (venueMarker.getDetailViewType() == EntryType.SCHEDULE.getType()) {
                        data.putInt(ShowListFragment.Companion.getVenueIdKey(),
                                venueMarker.getVenueId());
                        data.putBoolean(ShowListFragment.Companion.getHasDataKey(),
                                false);
                        data.putBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", true);
                        i = ActivityLauncher.intentFor(getContext(),
                                ShowListFragment.class, data);
                        startActivity(i);
                    } else if (venueMarker instanceof UserMarker) {
                        final UserMarker venue = (UserMarker) bottomCard.getTag();
                        ConfigManager config = ConfigManager.getInstance(getContext());
                        AlertDialog.Builder editMarkerDialog = new AlertDialog.Builder(getActivity());
                        final EditText input = createDialogEditText(getActivity(),
                                editMarkerDialog);
                        // The field is prefilled with the current title, so the save button starts
                        // enabled when that title is not empty.
                        input.setText(venueMarker.getTitle());
                        editMarkerDialog.setTitle(config.getString(102722));
                        editMarkerDialog.setMessage(config.getString(102723));

                        editMarkerDialog.setPositiveButton(config.getString(100), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Renaming removes the stored copy and the userMarkers entry,
                                // changes the title, then puts the marker back in userMarkers and
                                // saves it again before selecting it.
                                MapManager.getInstance(getContext()).deleteMarker(venue,
                                        mapInfo.getId());
                                userMarkers.remove(venue.getMapKey());

                                venue.setTitle(input.getText().toString());
                                venue.setSelected(getActivity(), true);

                                userMarkers.put(venue.getMapKey(), venue);
                                MapManager.getInstance(getContext())
                                        .saveMarker(venue, mapInfo.getId());

                                onMarkerClick(venue.getMarker());
                                showFooter();
                            }
                        });

                        editMarkerDialog.setNegativeButton(config.getString(102), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The negative button deletes the marker from storage, the
                                // selection, userMarkers and the map, and hides the footer.
                                MapManager.getInstance(getContext()).deleteMarker(venue,
                                        mapInfo.getId());
                                venue.setSelected(getContext(), false);
                                selectedMarker = null;
                                userMarkers.remove(venue.getMapKey());
                                hideFooter();
                                venue.remove();
                            }
                        });

                        editMarkerDialog.setNeutralButton(config.getString(101), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        AlertDialog dialog = editMarkerDialog.create();
                        showDialog(dialog);

                        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        if (button != null) {
                            button.setEnabled(!TextUtils.isEmpty(input.getText()));
                        }
                        input.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void afterTextChanged(Editable editable) {
                            }

                            @Override
                            public void beforeTextChanged(CharSequence str, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence str, int start, int before, int count) {
                                if (button != null) {
                                    button.setEnabled(!TextUtils.isEmpty(str) &&
                                            !TextUtils.isEmpty(str.toString().trim()));
                                }
                            }
                        });

                    }
                }
            }
        });

        updateMenuBar();

        return rootView;
    }

    /**
     * Clears the stored search selection, all markers and the shared bitmap cache, stops
     * MapManager updates, forwards onDestroy to the child map fragment, and resets the host's menu
     * bar.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        clearSavedSelection();

        if (googleMap != null) {
            googleMap.clear();
        }

        userMarkers.clear();
        visibleVenueMarkers.clear();

        if (allVenueMarkers != null) {
            allVenueMarkers.clear();
        }

        if (selectedMarker != null) {
            selectedMarker = null;
        }

        BitmapMemoryCache.getInstance().clear();
        MapManager.getInstance(getContext())
                .unregisterListener(this);

        mapFragment.onDestroy();

        if (getActivity() instanceof MenuBarHost) {
            ((MenuBarHost) getActivity()).resetMenuBar();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapFragment.onLowMemory();
    }

    /**
     * Tracks the tap for configured maps and fills the distance accessory. For a known venue or
     * user marker it moves the selection, slides the footer up and fills bottomCard. Returning
     * true marks the tap as handled, so the map skips its default marker behaviour; unknown
     * markers return false.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (mapInfo != null) {
            GOAnalyticsManager.Companion.from(getContext()).track(ViewMetric.Companion.forMarker(
                    marker.getTitle(),
                    null,
                    Integer.toString(mapInfo.getId())));
        }

        // Distance text needs the my-location layer and a known position. An empty text from
        // describeDistance also hides the accessory.
        if (googleMap.isMyLocationEnabled() &&
                googleMap.getMyLocation() != null) {
            TextView distanceTime = rightFooterView.findViewById(R.id.map_footer_right_distance_time_text);
            rightFooterView.setVisibility(View.VISIBLE);
            String distanceString = LocationTracker.getInstance(getContext()).describeDistance(googleMap.getMyLocation(), marker.getPosition(), getActivity());
            if (distanceString.length() != 0) {
                distanceTime.setText(distanceString);
            } else {
                rightFooterView.setVisibility(View.GONE);
            }
        }else{
            rightFooterView.setVisibility(View.GONE);
        }

        if (visibleVenueMarkers.get(marker.getId()) != null
                || userMarkers.get(marker.getId()) != null) {
            MapModels venueView = visibleVenueMarkers.get(marker.getId());
            boolean ratingEnabled = ConfigManager2
                    .getInstance(getContext())
                    .getBoolean("object_rating_enabled");

            // User markers never show the rating view. Venue markers show it only when ratings are
            // enabled in config and the venue is rateable.
            if (venueView == null) {
                venueView = userMarkers.get(marker.getId());
                bottomCard.getRatingView().setVisibility(View.GONE);
            } else if (ratingEnabled && venueView.isRateable()) {
                bottomCard.showRating(4,
                        venueView.getVenueId());
            } else {
                bottomCard.getRatingView().setVisibility(View.GONE);
            }

            // deselect the previously selected marker
            if (selectedMarker != null) {
                selectedMarker.setSelected(getContext(), false);
            }

            // venueView is non-null here because the check above found it in one of the two maps.
            selectedMarker = venueView;
            selectedMarker.setSelected(getContext(), true);
            showFooter();

            bottomCard.setTitle(venueView.getTitle());
            bottomCard.setSubtitle(venueView.getSubtitle());
            bottomCard.setTag(venueView);
            bottomCard.setImageMode(MapFooterView.ImageMode.Photo);

            // The image is the venue photo thumbnail when a suffix exists, otherwise the marker's
            // tag icon, otherwise a default image from disk.
            if (!TextUtils.isEmpty(venueView.getPhotoSuffix())) {
                GOImageManager.getInstance(getContext()).
                        loadThumbnail(bottomCard.getImageView(),
                                4,
                                venueView.getVenueId(),
                                venueView.getPhotoSuffix());
            } else {
                Drawable iconDrawable = venueView.getIcon(getContext());
                if (iconDrawable != null) {
                    bottomCard.setImageMode(MapFooterView.ImageMode.Tag);
                    bottomCard.getImageView().setImageDrawable(iconDrawable);
                } else {
                    bottomCard.getImageView().setImageDrawable(GOImageManager.getInstance(getContext())
                            .getDrawableFromDisk("maps_footer_venue_default_image"));
                }
            }

            // The clickable hint is hidden for markers with the NONE view type and always in
            // single-venue mode. The footer stays clickable for user markers even with the NONE
            // type, so they can be edited.
            footerClickableIcon.setVisibility(
                    venueView.getDetailViewType() == EntryType.NONE.getType()
                            || venueInfo != null ? View.GONE : View.VISIBLE
            );
            footer.setClickable(
                    venueView.getDetailViewType() != EntryType.NONE.getType() || venueView instanceof UserMarker);

            return true;
        }

        return false;
    }

    /**
     * Stops location updates while paused and forwards the pause to the child map fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        locationManager.stopListening(this);
        mapFragment.onPause();
    }

    /**
     * The child map fragment resumes first. Location tracking then restarts with the first-resume
     * flag, the my-location layer and search button margin are refreshed, and any stored search
     * result is selected last, among the markers of the latest load.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapFragment.onResume();
        updateMyLocationEnabled();
        locationManager.requestStart(this, !resumedOnce, getActivity());
        resumedOnce = true;
        updateMyLocationEnabled();
        updateSearchButtonLayout();
        restoreSavedSelection();
    }

    /**
     * The child map's state is saved in its own bundle under "mapStateData", which onCreateView
     * reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle mapViewSaveState = new Bundle();
        mapFragment.onSaveInstanceState(mapViewSaveState);
        outState.putBundle("mapStateData", mapViewSaveState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Gives the search screen every marker from the first load (allVenueMarkers), the current user
     * markers, the search type and the map id, and always reports the request as handled.
     * restoreSavedSelection in onResume reads any result stored under the map search preference
     * keys.
     */
    @Override
    public boolean onSearchRequested() {
        Bundle args = new Bundle();
        args.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1284);
        ArrayList<SearchResultItem<MapModels>> mapVenues = new ArrayList<>();
        if (allVenueMarkers != null) {
            for (MapModels m : allVenueMarkers.values()) {
                mapVenues.add(new SearchResultItem<MapModels>(m));
            }
        }
        if (userMarkers != null) {
            for (UserMarker m : userMarkers.values()) {
                mapVenues.add(new SearchResultItem<MapModels>(m));
            }
        }
        if (mapInfo != null) {
            args.putInt("com.allevan.android.goevent.extra.MAP_ID", mapInfo.getId());
        }

        args.putSerializable("com.allevan.android.goevent.extra.MAP_VENUES", mapVenues);
        getActivity().startSearch(null, false, args, false);
        return true;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
