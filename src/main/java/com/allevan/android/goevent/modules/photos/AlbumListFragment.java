/*
 * Shows the list of photo albums from the multimedia content provider and keeps a stateful
 * placeholder (loading, empty, error or content) in step with sync and loader events. The
 * swipe-refresh base class runs a sync through AlbumsService. When that sync reports new items,
 * loader 257 is restarted and its cursor is swapped into a CursorAdapter that draws each album as
 * a large ListItemSize row. The loading flag records that a reload is under way, and tapping a row
 * opens PhotosFragment with that album's columns as arguments.
 */
package com.allevan.android.goevent.modules.photos;


import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOSwipeRefreshFragment;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.allevan.android.goevent.goframework.widget.ListItemSize;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.metrics.ViewMetric;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;

public class AlbumListFragment extends GOSwipeRefreshFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	private AlbumsAdapter albumsAdapter;

	private StatefulView stateView;
	private ListView listView;

	private boolean loading = false;

	@Override
	protected Intent createSyncIntent() {
		return new Intent(getContext(), AlbumsService.class);
	}

	@Override
	protected boolean shouldRetainInstance() {
		return true;
	}

	@Override
	protected boolean shouldSyncOnCreate() {
		// Skip the initial sync while a PhotosFragment is registered under its class-name tag; a
		// sync runs on create only when that lookup returns null.
		return (getFragmentManager().findFragmentByTag(PhotosFragment.class.getName()) == null);
	}

	@Override
	protected void onNewItemsChanged(boolean hasNewItems, Bundle data) {
		super.onNewItemsChanged(hasNewItems, data);
		if (hasNewItems && getActivity() != null) {
			loading = true;
			// restartLoader reruns the query even if loader 257 already holds a cursor. The flag
			// is set first, so onLoadingChanged no longer switches the screen to the loading state
			// over the current list.
			getActivity().getLoaderManager().restartLoader(257, Bundle.EMPTY, AlbumListFragment.this);
		}
	}

	@Override
	protected void onCreatedChanged(boolean created, Bundle data) {
		super.onCreatedChanged(created, data);
		// A created signal of true is shown as the error state. The views are null-checked because
		// they are cleared in onDestroyView while this retained fragment can still get callbacks.
		if (created && stateView != null && listView != null) {
			loading = false;
			listView.setVisibility(View.GONE);
			stateView.setState(StatefulView.STATE_ERROR);
		}
	}

	@Override
	protected void onLoadingChanged(boolean loading, Bundle data) {
		super.onLoadingChanged(loading, data);
		// Show the loading state only when no reload is marked as under way.
		if (!this.loading && loading && stateView != null && listView != null) {
			stateView.setState(StatefulView.STATE_LOADING);
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (stateView != null && listView != null) {
			// A null cursor or one with zero rows shows the empty state instead of the list.
			if (data == null || data.getCount() == 0) {
				stateView.setState(StatefulView.STATE_EMPTY);
				listView.setVisibility(View.GONE);
			} else {
				stateView.setState(StatefulView.STATE_CONTENT);
				listView.setVisibility(View.VISIBLE);
			}
		}

		if (albumsAdapter != null) {
			albumsAdapter.swapCursor(data);
		}
	}

	@Override
	public ViewMetric getViewMetric() {
		return ViewMetric.Photos.albumList();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Loads every album, with no selection, in ascending sort_order; the projection order
		// fixes the column indexes read below.
		return new CursorLoader(
				getActivity(),
				MultimediaContract.AlbumColumns.albumsUri,
				AlbumProjection.projection,
				null,
				null,
				"sort_order ASC");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		ConfigManager cManager = ConfigManager.getInstance(getContext());

		View view = inflate(inflater,
				R.layout.go_list_with_refresh,
				container);

		// The adapter starts with no cursor, so rows appear only once onLoadFinished swaps one in.
		albumsAdapter = new AlbumsAdapter(getActivity());
		listView = (ListView) view.findViewById(android.R.id.list);
		ThemeManager.getInstance(getContext()).styleListView(listView);
		listView.setAdapter(albumsAdapter);
		listView.setOnItemClickListener(this);

		stateView = (StatefulView) view.findViewById(R.id.stateful_view);
		stateView.setLoadingText(cManager.getString(110));
		stateView.setErrorTitle(cManager.getString(112));
		stateView.setErrorSubtitle(cManager.getString(50702));
		stateView.setEmptyTitle(cManager.getString(50705));
		stateView.setImageResources("design_general_empty");
		// Stays in the loading state until the first load finishes or a sync signal changes it.
		stateView.setState(StatefulView.STATE_LOADING);

		// syncStarted comes from the base class; a sync is started here only while it is false.
		if (!syncStarted) {
			startSync();
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Clearing the views makes the null checks in the callbacks skip UI updates while no view
		// exists; the adapter is kept.
		listView = null;
		stateView = null;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The list position maps directly to the cursor row, so the cursor must be loaded before
		// clicks arrive. Column 0 is _id, 1 is goevent_id and 2 is title; can_upload (7) is stored
		// as an int and any nonzero value becomes true.
		Cursor cursor = albumsAdapter.getCursor();
		cursor.moveToPosition(position);
		String title = cursor.getString(2);

		Bundle arguments = new Bundle();
		arguments.putString("com.allevan.android.goevent.extra.EXTRA_ALBUM_TITLE", title);
		arguments.putInt("com.allevan.android.goevent.extra.ALBUM_ID", cursor.getInt(0));
		arguments.putString("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID", cursor.getString(1));
		arguments.putBoolean("com.allevan.android.goevent.extra.EXTRA_ALBUM_CAN_UPLOAD", cursor.getInt(7) != 0);

		startFragment(this, PhotosFragment.class, arguments);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (albumsAdapter != null) {
			albumsAdapter.swapCursor(null);
		}
	}

	/**
	 * The array order defines the numeric column indexes used by onItemClick and bindView.
	 */
	private interface AlbumProjection {
		String[] projection = new String[]{
				"_id",
				"goevent_id", // 1
				"title", // 2
				"subtitle", // 3
				"image_url", // 4

				"nb_photos", // 5
				"can_comment", // 6
				"can_upload", // 7
		};
	}

	/**
	 * Each row view owns one StringBuilder, which is reused on every bind instead of building a
	 * new string.
	 */
	private static class AlbumViewHolder {
		StringBuilder subtitleBuilder = new StringBuilder();
	}

	private class AlbumsAdapter extends CursorAdapter {

		public AlbumsAdapter(Context context) {
			super(context, null, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ListItemSize itemView = (ListItemSize) view;
			AlbumViewHolder viewHolder = (AlbumViewHolder) itemView.getTag();

			itemView.setTitle(cursor.getString(2));

			// Builds the subtitle as the album subtitle, a newline, then the photo count. For
			// example, "Main stage" with nb_photos 3 gives "Main stage\n" followed by the plural
			// string for 3. An empty subtitle gives just the count, with no leading newline.
			viewHolder.subtitleBuilder.setLength(0);
			viewHolder.subtitleBuilder.append(cursor.getString(3));

			if (!TextUtils.isEmpty(viewHolder.subtitleBuilder)) {
				viewHolder.subtitleBuilder.append("\n");
			}

			int nbPhotos = cursor.getInt(5);

			// nbPhotos is passed twice: once to choose the plural form and once as the format
			// argument.
			String photosNumberString = ConfigManager.getInstance(getContext()).getQuantityString(20000, nbPhotos, nbPhotos);

			viewHolder.subtitleBuilder.append(photosNumberString);

			itemView.setSubtitle(viewHolder.subtitleBuilder);

			GOImageManager.getInstance(getContext()).loadImageByName(cursor.getString(4),
					itemView.getImageView());
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Rows are built in code, not inflated; the holder set as tag is required by the cast
			// in bindView.
			ListItemSize itemView = new ListItemSize(context);
			itemView.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);

			itemView.setSize(ListItemSize.SizeOption.Large);
			itemView.setTag(new AlbumViewHolder());

			return itemView;
		}

	}

}
