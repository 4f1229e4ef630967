/*
 * Shows the photos of one album as a thumbnail grid and opens a pager on the tapped photo. A sync
 * service is started with the album id and event id, and a CursorLoader then reads the album's
 * rows from MultimediaContract. The base class reports sync progress through the
 * onNewItemsChanged, onLoadingChanged and onCreatedChanged callbacks. These callbacks and
 * onLoadFinished share the loading flag and switch the StatefulView between its loading, content,
 * empty and error states. The instance is retained, so the album fields and photoPath survive a
 * configuration change while the views are rebuilt.
 */
package com.allevan.android.goevent.modules.photos;


import com.allevan.android.goevent.gcframework.util.MessageUtils;
import com.allevan.android.goevent.gcframework.util.GCDetachableResultReceiver;
import com.allevan.android.goevent.gcframework.widget.GCToolbar;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOSwipeRefreshFragment;
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.allevan.android.goevent.modules.photobooth.PhotoboothHelper;
import com.allevan.android.summerfest.R;

import java.io.File;

import net.pelvevik.androidcolocator.common.PermissionManager;
import net.pelvevik.androidcolocator.metrics.ViewMetric;
import net.pelvevik.androidcolocator.navigation.ActivityLauncher;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

public class PhotosFragment extends GOSwipeRefreshFragment implements GCDetachableResultReceiver.Receiver, LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, GCToolbar.Listener {

	private PhotosAdapter adapter;
	private StatefulView statefulView;
	private GridView gridView;
	/**
	 * Path of the file the camera is asked to write into; it is saved in onSaveInstanceState and
	 * restored in onCreate so onActivityResult can still find it.
	 */
	private String photoPath;
	private BroadcastReceiver sentReceiver;
	/**
	 * Set once new items trigger a loader restart, so later loading callbacks no longer cover the
	 * grid with the progress state.
	 */
	private boolean loading = false;
	private String goeventId;
	private String albumTitle;
	/**
	 * Stays -1 when the arguments carry no album id, and onNewItemsChanged then skips the loader
	 * restart.
	 */
	private int albumId;

	@Override
	protected Intent createSyncIntent() {
		// Both ids are read in onCreate, so they must be set before the base class asks for this
		// intent.
		Intent intent = new Intent(getContext(), PhotosService.class);
		intent.putExtra("com.allevan.android.goevent.extra.ALBUM_ID", albumId);
		intent.putExtra("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID", goeventId);
		return intent;
	}

	@Override
	protected void onNewItemsChanged(boolean hasNewItems, Bundle arguments) {
		super.onNewItemsChanged(hasNewItems, arguments);

		// Nothing to reload when the sync found nothing new or no album was given.
		if (!hasNewItems || albumId == -1) {
			return;
		}

		if (getActivity() == null) {
			return;
		}

		// Raised before the restart so an onLoadingChanged arriving during the reload keeps the
		// grid visible.
		loading = true;

		// On new items, we show the grid and restart loader
		if (hasNewItems && gridView != null) {
			gridView.setVisibility(View.VISIBLE);
			// restartLoader rather than initLoader, so the query runs again over the freshly
			// synced rows instead of reusing an old cursor.
			getActivity().getLoaderManager().restartLoader(258, Bundle.EMPTY, this);
		}
	}

	@Override
	protected void onCreatedChanged(boolean isCreated, Bundle arguments) {
		super.onCreatedChanged(isCreated, arguments);

		// Hide the grid and force error state
		if (isCreated && statefulView != null && gridView != null) {
			loading = false;
			gridView.setVisibility(View.GONE);
			statefulView.setState(StatefulView.STATE_ERROR);
		}
	}

	@Override
	protected void onLoadingChanged(boolean isLoading, Bundle arguments) {
		super.onLoadingChanged(isLoading, arguments);

		// When loading starts before any items arrived, force progress state
		if (!loading && isLoading && statefulView != null && gridView != null) {
			statefulView.setState(StatefulView.STATE_LOADING);
			gridView.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean shouldRetainInstance() {
		return true;
	}

	@Override
	protected boolean shouldSyncOnCreate() {
		return true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader id is ignored because only loader 258 is used here, and rows come back
		// ordered by sort_order ascending.
		return new CursorLoader(getActivity(),
			MultimediaContract.PhotoColumns.albumPhotosUri(albumId),
			PhotosColumns.projection, null, null,
			"sort_order ASC"
		);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (statefulView != null && gridView != null) {
			// A null cursor and a cursor with zero rows both show the empty state.
			if (data == null || data.getCount() == 0) {
				statefulView.setState(StatefulView.STATE_EMPTY);
				gridView.setVisibility(View.GONE);
			} else {
				statefulView.setState(StatefulView.STATE_CONTENT);
				gridView.setVisibility(View.VISIBLE);
			}
		}

		// The adapter takes the cursor even when the views are gone, so it is ready when
		// onCreateView builds a new grid around it.
		adapter.swapCursor(data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflate(inflater, R.layout.photos_list, container);

		adapter = new PhotosAdapter(getActivity());

		gridView = (GridView) rootView.findViewById(R.id.photos_gridview);
		gridView.setEmptyView(rootView.findViewById(android.R.id.empty));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		ConfigManager config = ConfigManager.getInstance(getContext());
		statefulView = (StatefulView) rootView.findViewById(R.id.stateful_view);
		statefulView.setLoadingText(config.getString(110));
		statefulView.setErrorTitle(config.getString(112));
		statefulView.setErrorSubtitle(config.getString(50702));
		statefulView.setEmptyTitle(config.getString(50705));
		statefulView.setImageResources("design_general_empty");
		// The view starts in the loading state until the loader or a sync callback changes it.
		statefulView.setState(StatefulView.STATE_LOADING);

		if (isPhotoSharingEnabled()) {
			GCToolbar gcToolbar = new GCToolbar(getActivity(), this);

			gcToolbar.attach(rootView);

		}

		if (isPhotoSharingEnabled()) {
			sentReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					MessageUtils.showMessage(getActivity(),
						intent.getStringExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_SENT_FEEDBACK_TEXT"),
						"DEFAULT_BACKGROUND");
				}
			};

			getActivity().registerReceiver(sentReceiver,
				new IntentFilter("com.allevan.android.goevent.modules.photos.actions.ACTION_PHOTO_SEND"));
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (isPhotoSharingEnabled()) {
			// This uses the same check as the registration in onCreateView, so only a receiver
			// that was registered is unregistered.
			getActivity().unregisterReceiver(sentReceiver);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// These are cleared because the instance outlives its views, and every callback that
		// touches them checks for null first.
		gridView = null;
		statefulView = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = adapter.getCursor();

		// Taps are ignored until the cursor has rows.
		if (cursor != null && cursor.getCount() != 0) {
			Bundle args = new Bundle();
			args.putString("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID", goeventId);
			// The clicked grid position is the row index used by the pager.
			args.putInt("com.allevan.android.goevent.extra.EXTRA_PHOTO_POSITION", position);
			args.putInt("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", albumId);

			Intent intent = ActivityLauncher.intentFor(getActivity(), PhotoPagerFragment.class, args);

			startActivity(intent);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera file path in case the activity is destroyed while the camera
		// app is open.
		outState.putString("com.allevan.android.goevent.extra.EXTRA_PENDING_PHOTO_PATH", photoPath);
	}

	@Override
	public void onCreateToolbar(GCToolbar gcToolbar) {
		if (isPhotoSharingEnabled()) {
			ConfigManager config = ConfigManager.getInstance(getContext());

			gcToolbar.addAction("gd_action_bar_take_photo",
				R.id.action_bar_export,
				config.getString(102103));
		}
	}

	@Override
	public void onActionClick(View clickedView, int itemId) {
		if (itemId == R.id.action_bar_export) {
			PermissionManager.getInstance(getActivity()).requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				new PermissionManager.SimplePermissionCallback(PermissionManager.PermissionType.EXTERNAL_STORE) {
					@Override
					public void onRequestPermissions() {
						// The current time is passed to PhotoboothHelper to build the file path.
						// The file is created empty if it is missing, and its Uri is handed to the
						// camera as EXTRA_OUTPUT, so the picture lands at photoPath. Any exception
						// during file creation or launch shows an error message instead.
						long timeInMillis = System.currentTimeMillis();

						photoPath = PhotoboothHelper.getPhotoFilePath(getContext(), timeInMillis);
						File photoFile = new File(photoPath);
						try {
							if (!photoFile.exists()) {
								photoFile.getParentFile();
								photoFile.getParentFile().mkdirs();
								photoFile.createNewFile();
							}

							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

							startActivityForResult(cameraIntent, 65278);
						} catch (Exception e) {
							MessageUtils.showMessage(getContext(), ConfigManager.getInstance(getContext()).getString(106105), "ERROR_DEFAULT");
						}
					}
				});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 65278 matches the request code used when launching the camera; a cancelled capture does
		// nothing.
		if (requestCode == 65278) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle params = new Bundle();
				params.putString("event_type", "photo");
				GOAnalyticsManager.Companion.from(getContext()).logEvent("photo_taken", params);

				ConfigManager config = ConfigManager.getInstance(getContext());

				Intent intent = new Intent(getContext(), PhotoSendActivity.class);
				intent.putExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE", albumTitle);
				// The send screen receives the saved photoPath together with the album title and
				// event id.
				intent.putExtra("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", goeventId);
				intent.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH", photoPath);
				intent.putExtra("com.allevan.android.goevent.extra.EXTRA_SHOW_TOAST", false);

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException exception) {
					MessageUtils.showMessage(getContext(), config.getString(51602),
						"ERROR_DEFAULT");
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments and the pending photo path are read before super.onCreate, so they are already
		// set if the base class starts a sync during its own onCreate.
		albumId = getArguments().getInt("com.allevan.android.goevent.extra.ALBUM_ID", -1);
		goeventId = getArguments().getString("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID");

		albumTitle = getArguments().getString("com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE");

		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("com.allevan.android.goevent.extra.EXTRA_PENDING_PHOTO_PATH");
		}

		super.onCreate(savedInstanceState);
	}

	// Photo sharing is turned off
	private boolean isPhotoSharingEnabled() {
		return false;
	}

	@Override
	public ViewMetric getViewMetric() {
		return ViewMetric.Photos.album(goeventId, albumTitle);
	}

	/**
	 * Binds each cursor row to one thumbnail view; the cursor is always supplied later by
	 * onLoadFinished and removed by onLoaderReset.
	 */
	private class PhotosAdapter extends CursorAdapter {

		private LayoutInflater inflater;

		public PhotosAdapter(Context context) {
			// It starts with no cursor, and the false flag turns off automatic requery, leaving
			// data changes to the loader.
			super(context, null, false);

			inflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return inflater.inflate(R.layout.photos_thumbnail, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The layout photos_thumbnail must have an ImageView as its root for this cast to
			// succeed.
			ImageView imageView = (ImageView) view;

			ThemeManager theme = ThemeManager.getInstance(context);
			imageView.setBackgroundColor(theme.getColor("button_background_disabled"));
			// Index 2 is thumbnail_url in PhotosColumns.projection; the themed background shows
			// until the image arrives.
			GOImageManager.getInstance(getContext()).loadImageByName(cursor.getString(2), imageView);

		}
	}

	/**
	 * bindView reads columns by position, so reordering this array changes which value is loaded
	 * as the thumbnail.
	 */
	private interface PhotosColumns {
		String[] projection = new String[]{
			BaseColumns._ID,
			"goevent_id",
			"thumbnail_url",
			"image_url",
			"title",
			"datetime",
			"author",
		};
	}

}
