package com.allevan.android.goevent.goframework.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URIs for the multimedia content provider.
 */
public class MultimediaContract {

	public static final String multimediaAuthority;

	private static final Uri baseUri;

	static {
		// Must match the authority the multimedia provider registers.
		multimediaAuthority = "com.allevan.android.summerfest" + ".multimedia";
		baseUri = Uri.parse("content://" + multimediaAuthority);
	}

	public static class AlbumColumns implements BaseColumns {
		
		public static final Uri albumsUri = baseUri.buildUpon().appendPath("albums").build();

		/**
		 * @return The URI to access an Album. In case of an invalid ID, returns null.
		 */
		public static Uri albumUri(long albumId) {
			// Negative IDs return null; zero is accepted, unlike the user data contract, which
			// also rejects zero.
			if (albumId < 0) return null;

			return albumsUri.buildUpon().appendPath(Long.toString(albumId)).build();
		}
	}
	
	public static class PhotoColumns implements BaseColumns {

		public static final Uri photosUri = baseUri.buildUpon().appendPath("photos").build();

		/**
		 * @return The URI to access a Photo. In case of an invalid ID, returns null.
		 */
		public static Uri photoUri(long photoId) {
			if (photoId < 0) return null;

			return photosUri.buildUpon().appendPath(Long.toString(photoId)).build();
		}

		/**
		 * @return The URI to access the Photos of an Album. In case of an invalid ID, returns null.
		 */
		public static Uri albumPhotosUri(long albumId) {
			if (albumId < 0) return null;

			return AlbumColumns.albumsUri.buildUpon().appendPath(Long.toString(albumId)).appendPath("photos").build();
		}
	}

	/**
	 * Constants related to the VIDEO table
	 */
	public static class VideoColumns implements BaseColumns {

		public static final Uri videosUri = baseUri.buildUpon().appendPath("videos").build();

		/**
		 * @return The URI to access a Video. In case of an invalid ID, returns null.
		 */
		public static Uri videoUri(long videoId) {
			if (videoId < 0) return null;

			return videosUri.buildUpon().appendPath(Long.toString(videoId)).build();
		}
	}
}
