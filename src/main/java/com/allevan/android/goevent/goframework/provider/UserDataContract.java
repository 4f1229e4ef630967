package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URIs for the user data content provider.
 */
public class UserDataContract {

	public static final String userdataAuthority;

	private static final Uri baseUri;

	static {
		// Must match the authority the user data provider registers.
		userdataAuthority = "com.allevan.android.summerfest" + ".userdata";
		baseUri = Uri.parse("content://" + userdataAuthority);
	}

	public static class MarkerColumns implements BaseColumns {

		public static final Uri markersUri = baseUri.buildUpon().appendPath("markers").build();

		/**
		 * @return The URI to access a marker. In case of an invalid ID, returns null.
		 */
		public static Uri markerUri(long markerId) {
			// Zero is rejected along with negatives, so the smallest valid ID is 1.
			if (markerId <= 0) return null;

			return markersUri.buildUpon().appendPath(Long.toString(markerId)).build();
		}
	}
	
	/**
	 * Unlike the other column classes, this one does not implement BaseColumns.
	 */
	public static class ValueColumns {

		public static final Uri valuesUri = baseUri.buildUpon().appendPath("values").build();

		/**
		 * @return The URI to access a value. In case of an invalid ID, returns null.
		 */
		public static Uri valueUri(long valueId) {
			if (valueId <= 0) return null;

			return valuesUri.buildUpon().appendPath(Long.toString(valueId)).build();
		}
	}
	
	public static class FavoriteActionColumns implements BaseColumns {
		public static final Uri favoriteActionsUri = baseUri.buildUpon().appendPath("favorite_actions").build();
	}
}
