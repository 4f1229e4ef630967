/*
 * Full-screen pager for one album's photos. A CursorLoader with id album id + 512 loads the
 * album's photo rows. On each load a new cursor adapter is wrapped in a PagerAdapter that recycles
 * page views and loads each full image through GOImageManager into a Glide target. An overlay
 * shows the current photo's title, author and formatted date; it is refreshed when a page is
 * selected, hidden after 5 seconds and toggled by taps. The starting page comes from the arguments
 * or from saved state and is applied once data arrives.
 */
package com.allevan.android.goevent.modules.photos;


import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allevan.android.goevent.gcframework.util.DateFormatter;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOBaseFragment;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;
import com.allevan.android.summerfest.R;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import net.pelvevik.androidcolocator.metrics.ViewMetric;
import net.pelvevik.androidcolocator.sql.DatabaseQueries;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class PhotoPagerFragment extends GOBaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Created with the fragment, so posted runnables run on the thread that built it.
	 */
	private final Handler handler = new Handler();

	private PhotoPagerAdapter pagerAdapter;

	/**
	 * Page to show once the cursor arrives; set in onCreateView and read in onLoadFinished.
	 */
	private int currentPosition = 0;

	private ViewPager viewPager;

	private View infoContainer;

	private TextView titleView;

	private TextView subtitleView;

	private TextView subtitle2View;

	private List<String> photoNameList = new ArrayList<>();

	/**
	 * Posted with a delay to hide the overlay. Because it calls toggleInfo, it shows the overlay
	 * instead if the overlay is already hidden when it fires.
	 */
	private Runnable hideInfoRunnable = new Runnable() {

		@Override
		public void run() {
			toggleInfo();

		}
	};

	private View.OnClickListener toggleInfoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The pending auto-hide is dropped first; otherwise an older timer could hide the
			// overlay right after a tap shows it, and toggleInfo would queue a second one.
			handler.removeCallbacks(hideInfoRunnable);

			toggleInfo();
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (getActivity() != null) {
				// Page position equals cursor row. Column 4 is title, 6 is author (shown as
				// subtitle) and 5 is the datetime string, which is parsed and formatted as the
				// second subtitle.
				Cursor cursor = pagerAdapter.getCursorAdapter().getCursor();
				cursor.moveToPosition(position);

				titleView.setText(cursor.getString(4));
				subtitleView.setText(cursor.getString(6));
				subtitle2View.setText(DateFormatter.format(getContext(),
						DateFormatter.Format.EEEdMMMM,
						DatabaseQueries.parseDate(cursor.getString(5))));
			}
		}

	};

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Each load builds fresh adapters around the new cursor rather than swapping the cursor
		// into the old ones.
		pagerAdapter = new PhotoPagerAdapter(new PhotoPagerCursorAdapter(data));

		viewPager.setAdapter(pagerAdapter);

		// ViewPager fires onPageSelected only when the item changes. If the pager is already on
		// currentPosition (for example 0 after the new adapter is set), the overlay is filled
		// here. Otherwise, for example with position 3, setCurrentItem(3) fires the listener,
		// which fills it.
		if (viewPager.getCurrentItem() == currentPosition) {
			// moveToPosition returns false for a row that is out of range, such as on an empty
			// cursor; the overlay is then left as it was.
			if (data.moveToPosition(currentPosition)) {
				titleView.setText(data.getString(4));
				subtitleView.setText(data.getString(6));
				subtitle2View.setText(DateFormatter.format(getContext(),
						DateFormatter.Format.EEEdMMMM,
						DatabaseQueries.parseDate(data.getString(5))));
			}
		} else {
			data.moveToPosition(currentPosition);

			viewPager.setCurrentItem(currentPosition);
		}
	}

	@Override
	public ViewMetric getViewMetric() {
		// The metric carries both the album id and the album's goevent id from the arguments.
		return ViewMetric.Photos.photoPager(
				String.valueOf(getArguments().getInt(
						"com.allevan.android.goevent.extra.EXTRA_ALBUM_ID")),
				String.valueOf(getArguments().getString(
						"com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID"))
		);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Queries the photos of the album id passed in the arguments, or -1 if none was passed, in
		// ascending sort_order.
		return new CursorLoader(
				getActivity(),
				MultimediaContract.PhotoColumns.albumPhotosUri(getArguments()
						.getInt("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", -1)),
				PhotoProjection.projection,
				null,
				null,
				"sort_order ASC");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photo_pager_view, container,
				false);

		infoContainer = view.findViewById(R.id.info_container);

		titleView = (TextView) infoContainer.findViewById(R.id.title);
		subtitleView = (TextView) infoContainer.findViewById(R.id.subtitle);
		subtitle2View = (TextView) infoContainer.findViewById(R.id.subtitle2);

		// The overlay starts visible and fades out 5000 ms after the view is created unless a tap
		// cancels the timer.
		handler.postDelayed(hideInfoRunnable, 5000);

		viewPager = (ViewPager) view.findViewById(R.id.paged_view);
		viewPager.setOnPageChangeListener(pageChangeListener);

		// A saved position takes priority over the position passed in the arguments.
		currentPosition = savedInstanceState == null ? getArguments()
				.getInt("com.allevan.android.goevent.extra.EXTRA_PHOTO_POSITION", 0)
				: savedInstanceState
						.getInt("com.allevan.android.goevent.bundle.POSITION");

		// loader id is offset by the album id so each album has its own loader
		getActivity().getLoaderManager().initLoader(
				getArguments().getInt("com.allevan.android.goevent.extra.EXTRA_ALBUM_ID", -1)
						+ 512, Bundle.EMPTY,
				this);

		return view;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// When the loader is reset, the pager returns to the first page.
		viewPager.setCurrentItem(0);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// viewPager is null if the view was never created, and then no position is saved.
		if (viewPager != null) {
			outState.putInt("com.allevan.android.goevent.bundle.POSITION",
					viewPager.getCurrentItem());
		}
	}

	/**
	 * Chooses the direction from current visibility: GONE fades in, any other value fades out.
	 * Visibility is set right after the animation starts, and only a fade-in schedules the next
	 * auto-hide.
	 */
	private void toggleInfo() {
		if (getActivity() != null) {
			boolean fadeIn = infoContainer.getVisibility() == View.GONE;

			Animation animation = AnimationUtils.loadAnimation(
					getActivity(),
					fadeIn ? android.R.anim.fade_in : android.R.anim.fade_out);

			infoContainer.startAnimation(animation);

			infoContainer
					.setVisibility(fadeIn ? View.VISIBLE : View.GONE);

			if (fadeIn) {
				handler.postDelayed(hideInfoRunnable, 5000);
			}
		}
	}

	private interface PhotoProjection {
		String[] projection = new String[]{
				"_id",
				"goevent_id", // 1
				"thumbnail_url", // 2
				"image_url", // 3
				"title", // 4

				"datetime", // 5
				"author", // 6
		};
	}

	private class PhotoPagerCursorAdapter extends CursorAdapter {

		public PhotoPagerCursorAdapter(Cursor cursor) {
			super(getActivity(), cursor, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final PhotoViewHolder holder = (PhotoViewHolder) view.getTag();

			// Pages are recycled, so every bind resets to loading and hides the old image before
			// the new load starts.
			holder.stateView.setState(StatefulView.STATE_LOADING);
			holder.stateView.getProgressLabel().getTextView().setTextColor(Color.WHITE);
			holder.photoView.setVisibility(View.INVISIBLE);

			Activity lifecycleActivity = getActivity();
			if (lifecycleActivity != null) {
				// The activity is asked to rebuild its options menu at each load-state change:
				// start, failure and success.
				lifecycleActivity.invalidateOptionsMenu();
			}

			SimpleTarget<Bitmap> bitmapTarget = new SimpleTarget<Bitmap>() {
				@Override
				public void onLoadFailed(Drawable errorDrawable) {
					// A recycled view may have been rebound to another photo; results from any
					// target other than the latest one are dropped so a late load can't overwrite
					// the page.
					if (holder.target != this) {
						return;
					}
					holder.stateView.setState(StatefulView.STATE_ERROR);
					holder.stateView.getEmptyErrorView().getTitleView().setTextColor(Color.WHITE);
					holder.stateView.getEmptyErrorView().getSubtitleView().setTextColor(Color.WHITE);
					holder.photoView.setVisibility(View.INVISIBLE);

					if (getActivity() != null) {
						getActivity().invalidateOptionsMenu();
					}
				}

				@Override
				public void onResourceReady(Bitmap resource,
						Transition<? super Bitmap> transition) {
					if (holder.target != this) {
						return;
					}
					holder.stateView.setState(StatefulView.STATE_CONTENT);
					holder.photoView.setVisibility(View.VISIBLE);
					holder.photoView.setImageBitmap(resource);

					if (getActivity() != null) {
						getActivity().invalidateOptionsMenu();
					}
				}
			};

			// The target is stored before the load starts so the identity checks in the callbacks
			// compare against it.
			holder.target = bitmapTarget;

			// With no context, no image load is started and the page stays in the loading state.
			if (context != null) {
				GOImageManager.getInstance(context).loadImageWithListener(cursor.getString(3), bitmapTarget);
			}

			// Tapping anywhere on a page toggles the info overlay.
			view.findViewById(R.id.container).setOnClickListener(
					toggleInfoListener);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.photo_pager_view_item, parent, false);

			PhotoViewHolder viewHolder = new PhotoViewHolder();
			viewHolder.photoView = (ImageView) view.findViewById(R.id.photo);

			ConfigManager cManager = ConfigManager.getInstance(getActivity());
			viewHolder.stateView = (StatefulView) view.findViewById(R.id.stateful_view);
			viewHolder.stateView.setLoadingText(cManager.getString(110));
			viewHolder.stateView.setErrorTitle(cManager.getString(112));
			viewHolder.stateView.setErrorSubtitle(cManager.getString(50702));

			view.setTag(viewHolder);

			return view;
		}

	}

	private class PhotoPagerAdapter extends PagerAdapter {

		/**
		 * Views removed by destroyItem are kept here and reused first-in, first-out by
		 * instantiateItem.
		 */
		private ArrayList<View> recycledViews = new ArrayList<>();

		private PhotoPagerCursorAdapter cursorAdapter;

		public PhotoPagerAdapter(PhotoPagerCursorAdapter cursorAdapter) {
			this.cursorAdapter = cursorAdapter;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
								Object object) {
			View view = (View) object;

			container.removeView(view);
			recycledViews.add(view);
		}

		@Override
		public int getCount() {
			return cursorAdapter.getCount();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its own view.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;

			// The cursor is moved first because newView and bindView read the current row.
			cursorAdapter.getCursor().moveToPosition(position);

			if (recycledViews.isEmpty()) {
				view = cursorAdapter.newView(getActivity(),
						cursorAdapter.getCursor(), container);
			} else {
				view = recycledViews.remove(0);
			}

			cursorAdapter.bindView(view, getActivity(),
					cursorAdapter.getCursor());

			container.addView(view);

			return view;
		}

		public PhotoPagerCursorAdapter getCursorAdapter() {
			return cursorAdapter;
		}

	}

	private class PhotoViewHolder {

		public ImageView photoView;

		public StatefulView stateView;

		/**
		 * The most recent image target bound to this page; Glide callbacks compare themselves
		 * against it.
		 */
		public SimpleTarget<Bitmap> target;

	}

}
