/*
 * Shows a filterable, sortable list of entries with favorite toggles, fed by a data loader.
 * onCreate installs an ArtistListProvider as dataLoader and registers for favorite changes, and
 * onDestroy undoes both. Each finished load calls onDataLoaded or onDataLoadedWithError, which
 * pass the rows to updateAdapter. Changing the filter or sort order clears the adapter and reruns
 * the loader, so the next load builds a new adapter. A click on the first row opens search, and
 * any other row opens that entry's detail screen.
 */
package net.pelvevik.androidcolocator.artist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.allevan.android.goevent.goframework.FilterListFragment;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.provider.CursorLoaderBase;
import com.allevan.android.goevent.goframework.widget.FavoriteListItem;
import com.allevan.android.goevent.goframework.widget.ListItemSize;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

import java.util.ArrayList;

import net.pelvevik.androidcolocator.adapter.BaseListAdapter;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.navigation.ActivityTypeRegistry;
import net.pelvevik.androidcolocator.config.AppConfig;
import net.pelvevik.androidcolocator.config.ContentTypes;
import net.pelvevik.androidcolocator.content.ContentKinds;
import net.pelvevik.androidcolocator.cursor.TitleCursorItem;
import net.pelvevik.androidcolocator.f8.CursorLoader2;
import net.pelvevik.androidcolocator.filter.FilterResult;
import net.pelvevik.androidcolocator.metrics.ViewMetric;
import net.pelvevik.androidcolocator.model.TypedMap;
import net.pelvevik.androidcolocator.h8.TagFilterBase;
import net.pelvevik.androidcolocator.restrictedtag.RestrictedTagCursorLoader;

public class ArtistListFragment extends FilterListFragment implements AdapterView.OnItemClickListener, GOFavoriteManager.FavoriteChangeListener, CursorLoaderBase.LoaderListener {
	/**
	 * Sorts by TitleOrder, then Subtitle, using localized collation, and wraps each cursor row in
	 * a TitleCursorItem keyed on the TitleOrder column.
	 */
	private static final GOSortOrderView.SortOrder titleSortOrder = new GOSortOrderView.SortOrder(50903, 50911, "TitleOrder COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC",
			cursor -> new TitleCursorItem(cursor, "TitleOrder"));
	
	/**
	 * "SortOrder IS NULL ASC" puts rows that have a SortOrder before rows without one; for
	 * example, values 3, null, 1 come out as 1, 3, null.
	 */
	private static final GOSortOrderView.SortOrder defaultSortOrder = new GOSortOrderView.SortOrder(50904, 50912, "SortOrder IS NULL ASC, SortOrder ASC");
	
	private GOFavoriteManager favoriteManager;
	private Handler handler = new Handler();
	/**
	 * Passed only to the adapter; the other handler is kept for favorite refreshes.
	 */
	private Handler adapterHandler = new Handler();
	
	private GOFavoriteManager getFavoriteManager() {
		if (favoriteManager == null) {
			favoriteManager = GOFavoriteManager.getInstance(getContext());
		}

		return favoriteManager;
	}

	/**
	 * A null adapter means the first load or a load after a filter or sort change, so a new
	 * adapter is built and attached. Otherwise the existing adapter is emptied and refilled in
	 * place, and null data leaves it empty.
	 */
	private void updateAdapter(ArrayList<PreferenceKeys.IdProvider> data) {
		if (adapter == null) {
			adapter = new ArtistAdapter(getActivity(), data, adapterHandler);
			updateContentDefault(getView(), data, adapter, null);

		} else {
			((BaseListAdapter) adapter).clear();
			if (data != null) {
				((BaseListAdapter) adapter).addAll(data);
			}
			adapter.notifyDataSetChanged();

			// The adapter is already attached, so only the surrounding content state is refreshed.
			updateContentWithoutAdapter(getView(), data, null);
		}
	}
	
	@Override
	protected CursorLoader2 createDataProvider(Context context, CursorLoader2.LoadListener listener) {
		Bundle arguments = getArguments();
		// Restricted tag ids take precedence when both keys are present; the exclude branch reads
		// the filter ids as well; without arguments the filter ids are null.
		if (arguments != null && arguments.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS")) {			
			return new RestrictedTagCursorLoader(context, listener, arguments.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"), 2, 51301);
		} else if (arguments != null && arguments.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS")) {
			return new TagFilterBase(context, listener, arguments.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"), arguments.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"), 2, 51301);
		} else {
			return new TagFilterBase(context, listener, arguments != null ? arguments.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null, 2, 51301);
		}
	}
	
	@Override
	public void onFavoritesChanged(boolean plannedFavoritesMore) {
		// The refresh is posted rather than run directly; by the time it runs, the fragment may be
		// detached or have no adapter, hence the check.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null && adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	protected GOSortOrderView.SortOrder[] getSortOrders(Context context) {
        Boolean isSchedulePage = ConfigManager2.getInstance(context).getBoolean("schedule_artist_with_sort_orders");
		Boolean isLineUpSorting = ConfigManager2.getInstance(context).getBoolean("mobileoption_participants_list_headliner_sorting");
		
        // Both config flags must be true to offer the second sort order.
        if (isSchedulePage && isLineUpSorting) {
            return new GOSortOrderView.SortOrder[] {titleSortOrder, defaultSortOrder};
        } else {
            return new GOSortOrderView.SortOrder[] {titleSortOrder};
        }
    }

    @Override
    public void onFilterChanged() {
    	// Setting the adapter to null makes the coming onDataLoaded take the create branch in
    	// updateAdapter.
    	adapter = null;
    	dataLoader.run();
    }

    @Override
    public void setSortOrder2(GOSortOrderView.SortOrder sortOrder) {
    	super.setSortOrder2(sortOrder);
    	
    	adapter = null;
    	
    	// The loader gets the new order before run, so the reload uses it.
    	dataLoader.setSortOrder(sortOrder);
		dataLoader.run();
    }
	
	@Override
	protected void initFilters(FilterResult filter, View view) {
		super.initFilters(filter, view);
		// The filter must be a CursorLoader2, or this cast throws ClassCastException.
		setupListView(view, (CursorLoader2)filter, adapter, true);
	}

	
	@Override
	public ViewMetric getViewMetric() {
		return ViewMetric.Factory.forArtistList();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getFavoriteManager().addChangeListener(this);		
		setEmptyTitle(ConfigManager.getInstance(getContext()).getString(50711));
		
		// Replaces any loader set by super; this fragment receives its onDataLoaded callbacks.
		dataLoader = new ArtistListProvider(getActivity(), this);
	}

	@Override
	public void onDataLoaded(ArrayList<PreferenceKeys.IdProvider> data) {
		updateAdapter(data);
	}

	@Override
	public void onDataLoadedWithError() {
		// A failed load shows an empty list rather than keeping stale rows.
		updateAdapter(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getFavoriteManager().removeChangeListener(this);
		dataLoader.removeListener(this);
		dataLoader = null;
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter != null) {
			// Row 0 starts search, so adapter indexes are shifted by one: position 3 reads adapter
			// item 2.
			if (position == 0) {
				onSearchRequested();
			} else {
				TypedMap item = (TypedMap) adapter.getItem(position - 1);
				Bundle bundle = new Bundle();
				bundle.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", item.getInt("Id"));
				bundle.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 2);
				startFragment(this, ActivityTypeRegistry.forType(2), bundle);
			}
		}
	}

	@Override
	public boolean onSearchRequested() {
		Bundle appData = new Bundle();
		appData.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1283);
		// The current data provider is sent along as a Serializable extra under the TAG_FORMATTER
		// key.
		appData.putSerializable("com.allevan.android.goevent.extra.TAG_FORMATTER", getDataProvider());
		getActivity().startSearch(null, false, appData, false);
		return true;
	}

	private class ArtistAdapter extends BaseListAdapter {

		public ArtistAdapter(Context context, ArrayList<PreferenceKeys.IdProvider> root, Handler handler) {
			super(context, root, handler);
		}
		
		
		@Override
		public void bindView(Context context, View view, int position, int viewType) {
			super.bindView(context, view, position, viewType);

			// Only FavoriteListItem views get the favorite binding, and createItemView makes those
			// only for the ArtistEvent content type.
			if (view instanceof FavoriteListItem) {
				Object row = getItem(position);

				if (row instanceof TypedMap) {
					TypedMap data = (TypedMap)row;
					((FavoriteListItem) view).bindFavorite(data.getString("Title"), data.getInt("Id"), 2, position);
				}
			}
		}
		
		@Override
		protected ListItemSize createItemView(Context context, int viewType) {
			// Only the ArtistEvent content type uses FavoriteListItem; other kinds keep the base
			// list item.
			if (AppConfig.contentType != ContentTypes.ContentType.ArtistEvent) {
				return super.createItemView(context, viewType);
			}
			return new FavoriteListItem(context);
		};

		@Override
		public ContentKinds.ContentKind getContentKind() {
			return ContentKinds.ContentKind.Artists;
		}
	}

}
