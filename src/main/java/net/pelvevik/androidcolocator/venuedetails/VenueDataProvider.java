/*
 * Builds the SQL that lists venues, then reshapes the loaded rows before handing them on to the
 * base loader. getRequest produces one query whose TitleOrder, NbObjects and DetailViewType
 * columns feed later steps. onDataReady branches on the sort order's label id. For 50902 it drops
 * rows without coordinates and sorts the rest by distance from the tracker's last location. For
 * 50903 it gives a section title to the first row of each initial letter. Every path ends in
 * super.onDataReady, so the base class receives the changed list.
 */
package net.pelvevik.androidcolocator.venuedetails;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.gcframework.util.CharUtils;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.LocationTracker;
import com.allevan.android.goevent.goframework.provider.CursorLoaderBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import net.pelvevik.androidcolocator.ads.Ad;
import net.pelvevik.androidcolocator.ads.AdsHelper;
import net.pelvevik.androidcolocator.content.ContentKinds;
import net.pelvevik.androidcolocator.common.PreferenceKeys.IdProvider;
import net.pelvevik.androidcolocator.model.TypedMap;

public class VenueDataProvider extends CursorLoaderBase {

	/**
	 * Inserted right after "FROM Venues" through the %3$s argument; the constructor sets it to the
	 * empty string, so the FROM clause stays bare unless it is changed.
	 */
	private String filterClause;

	private Location lastLocation = null;

	public VenueDataProvider(FragmentActivity context, CursorLoaderBase.LoaderListener listener) {
		super(context, listener);

		filterClause = "";
	}

	public ContentKinds.ContentKind getContentKind() {
		return ContentKinds.ContentKind.Venues;
	}

	@Override
	public int getDefaultObjectType() {
		return 4;
	}

	@Override
	public int getAdsInterval(Context context) {
		// Integer.parseInt throws NumberFormatException unless the configured text is a plain
		// integer.
		return Integer.parseInt(ConfigManager.getInstance(context).getString(501504));
	}

	@Override
	public int getLoaderId() {
		return 4;
	}

	@Override
	public boolean isAdsEnabled(Context context) {
		return AdsHelper.isEnabled(context, Ad.Place.Venues);
	}

	@Override
	public String getRequest() {

		Double latitude = (lastLocation != null ? lastLocation.getLatitude() : 0);
		Double longitude = (lastLocation != null ? lastLocation.getLongitude() : 0);

		// "%%" yields a literal "%" for the LIKE pattern, and ##TAG_FILTER## and ##SORT_ORDER##
		// stay in the returned text as literal tokens. VenueDistance is a constant 0, so it cannot
		// order rows by distance; onDataReady does that in memory. TitleOrder lowercases the title
		// and removes "the ", so "The Arena" orders as "arena".
		return String.format(Locale.US,
							 "SELECT Venues._id                 AS Id, " +
							 "Venues.title             AS Title, " +
							 "Venues.subtitle         AS Subtitle, " +
							 "Venues.photo_suffix AS PhotoSuffix, " +
							 "Venues.gps_latitude     AS Latitude, " +
							 "Venues.gps_longitude    AS Longitude, " +
							 "Venues.pin_image     AS PinImage, " +
							 "Venues.pin_color     AS PinColor, " +
							 "Venues.is_rateable AS Rateable, " +
							 "CASE " +
							 "WHEN LOWER(Venues.title) LIKE 'the %%' THEN REPLACE(LOWER(Venues.title), 'the ', '') " +
							 "ELSE LOWER(Venues.title) " +
							 "END AS TitleOrder, " +
							 "(SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, " +
							 "0    AS VenueDistance, " +
							 "Venues.tags AS Tags, " +
							 "CASE " +
							 "WHEN Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL OR Venues.description IS NOT NULL OR Venues.photo_suffix IS NOT NULL THEN 0 " +
							 "ELSE 1 " +
							 "END AS DetailViewType " +
							 "FROM Venues %3$s " +
							 "##TAG_FILTER## " +
							 "ORDER BY ##SORT_ORDER##", latitude, longitude, filterClause);
	}

	@Override
	public void onDataReady(final ArrayList<IdProvider> dataSet) {

		LocationTracker locationTracker = LocationTracker.getInstance(
			activity);

		if (dataSet != null && dataSet.size() > 0) {

			// 50902 is the label id of VenueListFragment's distance sort order.
			if (getSortOrder().labelId == 50902) {
				final Location location = locationTracker.getLastLocation();

				if (location == null) {
					// Without a location nothing can be ordered, so an empty list is delivered;
					// VenueListFragment turns an empty result under the distance sort into its
					// error state.
					dataSet.clear();
				} else {
					final ArrayList<IdProvider> toRemove = new ArrayList<>();

					for (IdProvider dataset : dataSet) {
						if (dataset instanceof TypedMap) {
							// drop entries without coordinates
							TypedMap map = (TypedMap) dataset;
							Object lat = map.get("Latitude");
							Object lon = map.get("Longitude");
							if (lat == null || lon == null) {
								toRemove.add(dataset);
							}
						}
					}

					// Removing after the loop avoids changing the list while iterating it, and the
					// comparator's getDouble calls rely on both coordinates being present.
					dataSet.removeAll(toRemove);

					// Distances in meters are recomputed in every comparison and truncated to int
					// before subtracting, so 10.2 m and 10.9 m both become 10 and compare as
					// equal. A pair in which either item is not a TypedMap also compares as equal.
					Collections.sort(dataSet, (o1, o2) -> {
						if (o1 instanceof TypedMap && o2 instanceof TypedMap) {

							TypedMap venue1 = (TypedMap) o1;
							TypedMap venue2 = (TypedMap) o2;

							float[] distance = new float[2];

							Location.distanceBetween(location.getLatitude(), location.getLongitude(), venue1.getDouble("Latitude"),
													 venue1.getDouble("Longitude"), distance);

							int distanceToVenue1 = (int) distance[0];

							Location.distanceBetween(location.getLatitude(), location.getLongitude(), venue2.getDouble("Latitude"),
													 venue2.getDouble("Longitude"), distance);

							int distanceToVenue2 = (int) distance[0];

							return distanceToVenue1 - distanceToVenue2;
						}

						return 0;
					});

				}
			} else if (getSortOrder().labelId == 50903) {
				for (IdProvider dataset : dataSet) {
					if (dataset instanceof TypedMap) {
						TypedMap venueModel = (TypedMap) dataset;
						String title = venueModel.getString("TitleOrder");

						boolean titleSection = true;
						char[] newSectionTitle;

						// An empty or null TitleOrder gets section '#', and so does any initial
						// that is not in A–Z or '#' after CharUtils.normalize.
						if (!TextUtils.isEmpty(title)) {
							newSectionTitle = new char[] { CharUtils.normalize(title.charAt(0)) };
						} else {
							newSectionTitle = new char[] { '#' };
						}

						int charIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(newSectionTitle[0]);

						if (charIndex < 0) {
							newSectionTitle[0] = '#';
						}

						// indexOf returns the first equal element; 0 means the first row, which
						// always gets a title, and -1 leaves the row untitled.
						int currentTypedModelIndex = dataSet.indexOf(venueModel);

						if (!(currentTypedModelIndex == 0)) {
							if (currentTypedModelIndex > 0) {

								// Walks back past non-TypedMap items; if no earlier TypedMap
								// exists, the row keeps its section title.
								int traverse = currentTypedModelIndex;
								TypedMap previousTypedModel = null;
								do {
									--traverse;
									IdProvider previousDataSet = dataSet.get(traverse);
									if (previousDataSet instanceof TypedMap) {
										previousTypedModel = (TypedMap) previousDataSet;
									}
								} while (traverse > 0 && previousTypedModel == null);

								char[] previousSectionTitle = new char[0];

								if (previousTypedModel != null) {
									String previousTitle = previousTypedModel.getString("TitleOrder");

									if (!TextUtils.isEmpty(previousTitle)) {
										previousSectionTitle = new char[] { CharUtils.normalize(previousTitle.charAt(0)) };
									} else {
										previousSectionTitle = new char[] { '#' };
									}

									charIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(previousSectionTitle[0]);

									if (charIndex < 0) {
										previousSectionTitle[0] = '#';
									}

									// For consecutive rows "arena", "avenue", "bar", "avenue" gets
									// no title because its initial matches that of "arena", while
									// "bar" gets one only if its normalized initial differs.
									if (previousSectionTitle != null && (new String(previousSectionTitle)).equals(new String(newSectionTitle))) {
										titleSection = false;
									}
								}
							} else {
								titleSection = false;
							}
						}
						if (titleSection) {
							venueModel.setTitle(new String(newSectionTitle));
						}
					}
				}
			}
		}
		super.onDataReady(dataSet);
	}

}
