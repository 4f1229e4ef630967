/*
 * Shows venues in a list sorted by title or, when configuration allows, by distance from the
 * device. onCreateView installs a VenueDataProvider as dataLoader and, under the distance sort,
 * registers for location updates. onLocationUpdate then shows a loading or error state or runs the
 * loader, and setSortOrder2 switches between these paths. Loaded rows reach the inner adapter
 * through onDataLoaded and showVenues, which reuses the adapter unless onFilterChanged dropped it.
 * A tap opens a venue detail screen or the venue's show list, depending on the row's
 * DetailViewType.
 */
package net.pelvevik.androidcolocator.venuedetails;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.FilterListFragment;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.LocationTracker;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.goframework.provider.CursorLoaderBase;
import com.allevan.android.goevent.goframework.widget.ListItemSize;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView.SortOrder;
import com.allevan.android.summerfest.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.pelvevik.androidcolocator.adapter.BaseListAdapter;
import net.pelvevik.androidcolocator.content.ContentKinds;
import net.pelvevik.androidcolocator.common.PreferenceKeys.IdProvider;
import net.pelvevik.androidcolocator.database.EntryType;
import net.pelvevik.androidcolocator.f8.CursorLoader2;
import net.pelvevik.androidcolocator.filter.FilterResult;
import net.pelvevik.androidcolocator.metrics.ViewMetric;
import net.pelvevik.androidcolocator.model.TypedMap;
import net.pelvevik.androidcolocator.navigation.ActivityTypeRegistry;
import net.pelvevik.androidcolocator.restrictedtag.RestrictedTagCursorLoader;
import net.pelvevik.androidcolocator.h8.TagFilterBase;

public class VenueListFragment extends FilterListFragment implements AdapterView.OnItemClickListener,
																	 LocationTracker.LocationCallback2,
																	 CursorLoaderBase.LoaderListener {

	/**
	 * VenueDataProvider checks label id 50903 to add section titles; the third argument orders by
	 * TitleOrder, then by Subtitle.
	 */
	private static final SortOrder titleSortOrder = new SortOrder(
		50903, 50911, "TitleOrder COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC");

	/**
	 * Label id 50902 triggers VenueDataProvider's in-memory distance sort, because "VenueDistance"
	 * is a constant column in its query.
	 */
	private static final SortOrder venueDistanceSortOrder = new SortOrder(
		50902, 50910, "VenueDistance");

	private LocationTracker locationManager;

	private Handler handler = new Handler();

	/**
	 * Holds the last state passed to onLocationUpdate and starts at 1026, the waiting state.
	 */
	private int currentState = 1026;

	/**
	 * Set once a filter result arrives and not reset in this class, so every list update after
	 * that runs without animation.
	 */
	private boolean activityResultReceived = false;

	private boolean shouldAnimate() {
		return !activityResultReceived;
	}

	@Override
	protected CursorLoader2 createDataProvider(Context context, CursorLoader2.LoadListener listener) {

		CursorLoader2 dataProvider;

		Bundle arguments = getArguments();

		// Keys are checked in order: restricted tag ids win over exclude ids, and exclude ids win
		// over filter ids alone. In the exclude branch the filter array may be absent, and
		// Bundle.getIntArray then passes null.
		if (arguments != null && arguments.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS")) {
			dataProvider = new RestrictedTagCursorLoader(context, listener, arguments.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"), 4, 51301);
		} else if (arguments != null && arguments.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS")) {
			dataProvider = new TagFilterBase(context, listener, arguments.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"), arguments.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"), 4, 51301);
		} else if (arguments != null && arguments.containsKey("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS")) {
			dataProvider = new TagFilterBase(context, listener, (arguments != null ? arguments.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null), 4, 51301);
		} else {
			dataProvider = new TagFilterBase(context, listener, null, 4, 51301);
		}

		return dataProvider;
	}

	@Override
	protected SortOrder[] getSortOrders(Context context) {
		ConfigManager2 cm = ConfigManager2.getInstance(context);

		// Without this flag only the title sort is offered, so the distance path and location
		// listening are never chosen from this list.
		if (!cm.getBoolean("schedule_venue_with_coordinates")) {
			return new SortOrder[] {
				titleSortOrder
			};
		} else {
			return new SortOrder[] {
				titleSortOrder,
				venueDistanceSortOrder
			};
		}
	}

	@Override
	public void onFilterChanged() {
		// Dropping the adapter makes the next showVenues build a new one with
		// updateContentWithSelection instead of refilling the old one.
		adapter = null;

		// A distance sort with no known location cannot load, so only the view state is refreshed.
		// A stale 1027 becomes 1025, which falls to the error branch instead of running the
		// loader, while 1026 keeps the loading view.
		if (getSortOrder2() == venueDistanceSortOrder && locationManager.getLastLocation() == null) {

			if (currentState == 1027) {
				currentState = 1025;
			}

			onLocationUpdate(currentState, null);
		} else {
			dataLoader.run();
		}
	}

	@Override
	public void handleFilterResult(int requestCode, int resultCode, Intent data) {
		activityResultReceived = true;
		super.handleFilterResult(requestCode, resultCode, data);
	}


	@Override
	protected void initFilters(FilterResult dataProvider, View rootView) {
		super.initFilters(dataProvider, rootView);
		setupListView(rootView, (CursorLoader2) dataProvider, adapter, true);
	}

	@Override
	public void setSortOrder2(SortOrder sortOrder) {
		super.setSortOrder2(sortOrder);

		View containerView = getView();

		// The loader gets the new order before any reload, because VenueDataProvider branches on
		// it.
		dataLoader.setSortOrder(sortOrder);

		// Under the distance sort no load starts here; it begins when the tracker reports 1027.
		// The title sort stops listening and loads at once. Before the view exists the texts are
		// skipped, but listening and loading still change.
		if (sortOrder.labelId == venueDistanceSortOrder.labelId) {
			if (containerView != null) {
				StatefulView statefulView = containerView.findViewById(R.id.stateful_view);
				statefulView.setErrorTitle(ConfigManager.getInstance(containerView.getContext()).getString(50703));
				statefulView.setLoadingText(ConfigManager.getInstance(containerView.getContext()).getString(101300));
			}

			locationManager.startListening(this);
		} else {
			if (containerView != null) {
				StatefulView statefulView = containerView.findViewById(R.id.stateful_view);
				statefulView.setErrorTitle(ConfigManager.getInstance(containerView.getContext()).getString(112));
				statefulView.setLoadingText(ConfigManager.getInstance(containerView.getContext()).getString(110));
			}

			locationManager.stopListening(this);

			dataLoader.run();
		}
	}

	@Override
	public ViewMetric getViewMetric() {
		return ViewMetric.AnalyticsEvents.venueList();
	}

	@Override
	public void onLocationUpdate(int state, Location location) {

		View containerView = getView();

		// A callback that arrives after the view is gone is ignored and does not update
		// currentState.
		if (containerView == null) {
			return;
		}

		// 1026: still waiting for a location, 1027: location available, anything else: error
		switch (state) {
			case 1026: {
				ListView contentView = containerView.findViewById(android.R.id.list);
				StatefulView statefulView = containerView.findViewById(R.id.stateful_view);
				contentView.setVisibility(View.GONE);
				statefulView.setVisibility(View.VISIBLE);
				statefulView.setState(StatefulView.STATE_LOADING);
			}
			break;
			case 1027: {
				dataLoader.run();
			}
			break;
			default: {
				ListView contentView = containerView.findViewById(android.R.id.list);
				StatefulView statefulView = containerView.findViewById(R.id.stateful_view);
				contentView.setVisibility(View.GONE);
				statefulView.setVisibility(View.VISIBLE);
				statefulView.setErrorTitle(ConfigManager.getInstance(containerView.getContext()).getString(50703));
				statefulView.setState(StatefulView.STATE_ERROR);
			}
			break;
		}

		this.currentState = state;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vw = super.onCreateView(inflater, container, savedInstanceState);
		setEmptyTitle(ConfigManager.getInstance(getContext()).getString(50714));
		// locationManager is assigned here and is used later by onFilterChanged, setSortOrder2 and
		// onDestroyView.
		locationManager = LocationTracker.getInstance(getActivity());
		if (getSortOrder2() == venueDistanceSortOrder) locationManager.startListening(this);
		// Each view gets a new loader, which onDestroyView releases.
		dataLoader = new VenueDataProvider(getActivity(), this);
		return vw;
	}

	@Override
	public void onDataLoaded(ArrayList<IdProvider> dataSet) {
		// VenueDataProvider delivers an empty list under the distance sort when no location is
		// known, so the error state is shown; the empty list still reaches showVenues.
		if (getSortOrder2().labelId == venueDistanceSortOrder.labelId && dataSet != null && dataSet.size() == 0) {
			onLocationUpdate(1025, null);
		}
		showVenues(dataSet);
	}

	@Override
	public void onDataLoadedWithError() {
		// Passing null to showVenues leaves the adapter empty.
		showVenues(null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Listening is stopped only if it was registered, since under the title sort it may never
		// have started.
		if (locationManager.hasListener(this)) {
			locationManager.stopListening(this);
		}

		// Detaching and dropping the loader keeps late results from calling back into a fragment
		// that has no view.
		dataLoader.removeListener(this);
		dataLoader = null;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		if (adapter != null) {
			// Position 0 is the search row, and other positions shift by one into the adapter, so
			// position 3 reads adapter item 2.
			if (position == 0) {
				onSearchRequested();
			} else if (adapter.isEnabled(position - 1)) {
				TypedMap itemData = (TypedMap) adapter.getItem(position - 1);
				Bundle args = new Bundle();
				if (itemData != null) {
					// DetailViewType comes from VenueDataProvider's query; a value that matches
					// neither entry type does nothing.
					if (itemData.getInt("DetailViewType") == EntryType.DETAIL.getType()) {
						args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", itemData.getInt("Id"));
						args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 4);
						startFragment(this, ActivityTypeRegistry.forType(4), args);
					} else if (itemData.getInt("DetailViewType") == EntryType.SCHEDULE.getType()) {
						args.putInt(ShowListFragment.Companion.getVenueIdKey(), itemData.getInt("Id"));
						// NbObjects counts the shows at this venue, so the flag tells the show
						// list whether any exist.
						args.putBoolean(ShowListFragment.Companion.getHasDataKey(), itemData.getInt("NbObjects") > 0);
						startFragment(this, ShowListFragment.class, args);
					}
				}
			}
		}
	}

	@Override
	public boolean onSearchRequested() {
		Bundle appSearchData = new Bundle();
		appSearchData.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1285);
		// The data provider travels as a Serializable in the search bundle; startSearch gets no
		// initial query, does not select it, and is not a global search.
		appSearchData.putSerializable("com.allevan.android.goevent.extra.TAG_FORMATTER", getDataProvider());

		getActivity().startSearch(null, false, appSearchData, false);
		return true;
	}

	private void showVenues(ArrayList<IdProvider> venueList) {
		// The first call, or the first after onFilterChanged, creates the adapter; later calls
		// clear and refill it, and a null list leaves it empty.
		if (adapter == null) {
			adapter = new VenueListAdapter(getContext(), venueList, handler);
			updateContentWithSelection(getView(), venueList, adapter, null, shouldAnimate());
		} else {
			((VenueListAdapter) adapter).clear();
			if (venueList != null) {
				((VenueListAdapter) adapter).addAll(venueList);
			}
			updateContentWithFlag(getView(), venueList, null, shouldAnimate());
			adapter.notifyDataSetChanged();
		}

	}

	private class VenueListAdapter extends BaseListAdapter {

		public VenueListAdapter(Context activity, List<IdProvider> objList, Handler handler) {
			super(activity, objList, handler);
		}

		@Override
		public void bindView(Context context, View sourceView, int position, int viewType) {
			super.bindView(context, sourceView, position, viewType);

			Object dataModel = getItem(position);
			ConfigManager2 cm = ConfigManager2.getInstance(context);
			// Rating is handled only when the flag is on, the view is a ListItemSize and the item
			// is a TypedMap; otherwise the rating view keeps the state the base class gave it.
			if (cm.getBoolean("object_rating_enabled") && sourceView instanceof ListItemSize && dataModel instanceof TypedMap) {
				ListItemSize listItemSize = (ListItemSize) sourceView;
				TypedMap dataMap = (TypedMap) dataModel;
				if (dataMap.getInt("Rateable") == 1) {
					listItemSize.showRating(4, dataMap.getInt("Id"));
				} else {
					listItemSize.getRatingView().setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected String getDistanceLabel(TypedMap itemData) {
			// The distance label replaces the base label only under the distance sort, and a row
			// gets no label while no location is known.
			if (VenueListFragment.this.getSortOrder2() == venueDistanceSortOrder) {
				Location currentLocation = locationManager.getLastLocation();

				if (currentLocation == null) {
					return null;
				}

				double targetLatitude = itemData.getDouble("Latitude");
				double targetLongitude = itemData.getDouble("Longitude");

				float[] distance = new float[2];

				Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(), targetLatitude, targetLongitude, distance);

				int distanceInMeters = (int) distance[0];

				// A US device locale uses imperial units. The bounds are strict, so exactly 1000 m
				// falls in the short-distance branch and exactly 50000 m in the middle one.
				// Example: 2500 m is 2.5 km, shown as 1.553 miles; 800 m gives round(874.888) =
				// 875 yards.
				if (GOLocaleManager.GOLocaleManagerCompanion.getDeviceLocale().getISO3Country().equalsIgnoreCase(Locale.US.getISO3Country())) {
					if (distanceInMeters > 50000) {
						return ConfigManager.getInstance(getContext()).getString(51705);
					} else if (distanceInMeters > 1000) {
						// Locale.US keeps '.' as the decimal point whatever the device language.
						return String.format(Locale.US, ConfigManager.getInstance(getContext()).getString(51703), 0.62137f * (distanceInMeters / 1000f));
					} else {
						return String.format(Locale.US, ConfigManager.getInstance(getContext()).getString(51704), Math.round(distanceInMeters * 1.09361f));
					}
				} else {
					// Other locales get a fixed text beyond 50 km, then kilometers as a float,
					// then whole meters, so 2500 m formats as 2.5 and 800 m as 800.
					if (distanceInMeters > 50000) {
						return ConfigManager.getInstance(getContext()).getString(51700);
					} else if (distanceInMeters > 1000) {
						return String.format(Locale.US, ConfigManager.getInstance(getContext()).getString(51701), (distanceInMeters / 1000f));
					} else {
						return String.format(Locale.US, ConfigManager.getInstance(getContext()).getString(51702), distanceInMeters);
					}
				}
			}

			return super.getDistanceLabel(itemData);
		}

		@Override
		public ContentKinds.ContentKind getContentKind() {
			return ContentKinds.ContentKind.Venues;
		}
	}
}
