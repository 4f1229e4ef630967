/*
 * Shows a filterable, sortable list of events and keeps its list adapter in step with loaded data,
 * filters, sort order and favorites. onCreate registers for favorite changes and creates the data
 * loader. The loader's callbacks feed setEventList, which builds the adapter on the first result
 * and refills it on later ones. Filter and sort changes drop the adapter and rerun the loader, so
 * the next result rebuilds it. Row zero opens search and other rows open an event detail screen;
 * onDestroy undoes the registrations made in onCreate.
 */
package net.pelvevik.androidcolocator.event;

import android.content.Context;
import android.database.Cursor;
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
import net.pelvevik.androidcolocator.navigation.ActivityTypeRegistry;
import net.pelvevik.androidcolocator.config.AppConfig;
import net.pelvevik.androidcolocator.config.ContentTypes;
import net.pelvevik.androidcolocator.content.ContentKinds.ContentKind;
import net.pelvevik.androidcolocator.common.PreferenceKeys.IdProvider;
import net.pelvevik.androidcolocator.f8.CursorLoader2;
import net.pelvevik.androidcolocator.filter.FilterResult;
import net.pelvevik.androidcolocator.metrics.ViewMetric;
import net.pelvevik.androidcolocator.model.TypedMap;
import net.pelvevik.androidcolocator.restrictedtag.RestrictedTagCursorLoader;
import net.pelvevik.androidcolocator.sortkey.SortKey;
import net.pelvevik.androidcolocator.cursor.TitleCursorItem;
import net.pelvevik.androidcolocator.h8.TagFilterBase;

public class EventListFragment extends FilterListFragment implements AdapterView.OnItemClickListener, GOFavoriteManager.FavoriteChangeListener, CursorLoaderBase.LoaderListener {

    /**
     * Created on first use by getFavoriteManager; read it through that method rather than
     * directly.
     */
    private GOFavoriteManager favoriteManager;

    /**
     * Both handlers are created with the fragment and bound to the looper of the constructing
     * thread; uiHandler carries favorite-change refreshes, adapterHandler is handed to the adapter
     * for image loading.
     */
    private Handler uiHandler = new Handler();
    private Handler adapterHandler = new Handler();

    /**
     * Orders by TitleOrder, then Subtitle, with localized collation, and groups rows into sections
     * keyed on each cursor row's TitleOrder value.
     */
    private static final GOSortOrderView.SortOrder titleSortOrder
            = new GOSortOrderView.SortOrder(
            50903,
            50911,
            "TitleOrder COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC", new GOSortOrderView.SectionKeyFactory() {
        @Override public SortKey<?> createSectionKey(Cursor cursor) {
            return new TitleCursorItem(cursor, "TitleOrder");
        }
    });

    /**
     * "SortOrder IS NULL" is 0 for set values and 1 for null, so unset rows sink to the end:
     * values 3, null, 1 come out as 1, 3, null. It has no section key factory.
     */
    private static final GOSortOrderView.SortOrder customSortOrder
            = new GOSortOrderView.SortOrder(
            50904, 50912,
            "SortOrder IS NULL ASC, SortOrder ASC");

    /**
     * The first call needs an attached context, which is why onCreate makes it before anything
     * else here.
     */
    private GOFavoriteManager getFavoriteManager() {
        if (favoriteManager == null)
            favoriteManager = GOFavoriteManager.getInstance(getContext());
        return favoriteManager;
    }

    /**
     * With no adapter, a new one is built and given a full content update; otherwise rows are
     * cleared and refilled in place. A null list, as passed on load errors, only clears the rows.
     */
    private void setEventList(ArrayList<IdProvider> list) {
        if (adapter == null) {
            adapter = new EventAdapter(getActivity(), list, adapterHandler);
            updateContentDefault(getView(), list, adapter,null);
        } else {
            ((BaseListAdapter)adapter).clear();
            if (list != null)
                ((BaseListAdapter)adapter).addAll(list);
            adapter.notifyDataSetChanged();

            updateContentWithoutAdapter(getView(), list, null);
        }
    }

    private class EventAdapter extends BaseListAdapter {

        public EventAdapter(Context context, ArrayList<IdProvider> items, Handler imageLoadHandler) {
            super(context, items, imageLoadHandler);
        }

        /**
         * Favorite-capable rows are used only when the app's content type is ArtistEvent; every
         * other type keeps the base row view.
         */
        @Override
        protected ListItemSize createItemView(Context context, int viewType) {
            ListItemSize view;
            if (AppConfig.contentType == ContentTypes.ContentType.ArtistEvent)
                view = new FavoriteListItem(context);
            else
                view = super.createItemView(context, viewType);

            return view;
        }

        @Override
        public void bindView(Context context, View view, int position, int viewType) {
            super.bindView(context, view, position, viewType);
            // Favorite binding runs only for FavoriteListItem rows whose item is a TypedMap,
            // taking its Title and Id.
            if (view instanceof FavoriteListItem) {
                FavoriteListItem itemView = (FavoriteListItem) view;
                final Object item = getItem(position);
                if (item instanceof TypedMap) {
                    TypedMap event = (TypedMap) item;
                    itemView.bindFavorite(event.getString("Title"), event.getInt("Id"), 0, position);
                }
            }
        }

        @Override
        public ContentKind getContentKind() {
            return ContentKind.Events;
        }
    }

    /**
     * Restricted tag ids win over everything else, so exclude ids in the same arguments are
     * ignored. Exclude ids alone pair with the filter ids. Otherwise only filter ids are passed,
     * or null when there are no arguments.
     */
    @Override
    protected CursorLoader2 createDataProvider(Context context, CursorLoader2.LoadListener listener) {
        CursorLoader2 provider;
        Bundle args = getArguments();

        if(args!= null && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS")) {
            provider = new RestrictedTagCursorLoader(
                    context, listener,
                    args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"),
                    0, 51301
            );
        } else if(args!= null && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS")) {
            provider = new TagFilterBase(context, listener,
                    args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
                    args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"), 0, 51301);
        } else provider = new TagFilterBase(context, listener,
                args != null ? args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null,
                0, 51301);
        return provider;
    }

    /**
     * The refresh is posted to uiHandler, and both the activity and the adapter are checked when
     * it runs, because the fragment may have detached or a filter or sort change may have dropped
     * the adapter in between.
     */
    @Override
    public void onFavoritesChanged(boolean plannedFavoritesMore) {
        uiHandler.post(new Runnable() {
            @Override public void run() {
                if (getActivity() != null && adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Title order is always offered first; the custom order is added only when the config flag is
     * set.
     */
    @Override
    protected GOSortOrderView.SortOrder[] getSortOrders(Context context) {
        boolean withDatesSortOrder
                = ConfigManager2.getInstance(context).getBoolean("schedule_event_with_sort_orders");
        return withDatesSortOrder? new GOSortOrderView.SortOrder[] {titleSortOrder, customSortOrder} : new GOSortOrderView.SortOrder[] {titleSortOrder};
    }

    @Override
    public void onFilterChanged() {
        // With the adapter dropped, the next onDataLoaded goes down the creation path in
        // setEventList.
        adapter = null;
        dataLoader.run();
    }

    @Override
    public void setSortOrder2(GOSortOrderView.SortOrder arrangement) {
        // The new order is handed to the loader before run, so the reload queries with it; the
        // dropped adapter is rebuilt from that result.
        super.setSortOrder2(arrangement);
        adapter = null;
        dataLoader.setSortOrder(arrangement);
        dataLoader.run();
    }

    @Override
    protected void initFilters(FilterResult filterResult, View root) {
        super.initFilters(filterResult, root);
        // The filter result is treated as the cursor loader. The adapter may still be null at this
        // point.
        setupListView(root, (CursorLoader2)filterResult, adapter, true);
    }

    @Override
    public ViewMetric getViewMetric()
    {return ViewMetric.Factory.create();}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFavoriteManager().addChangeListener(this);

        setEmptyTitle(ConfigManager.getInstance(getContext()).getString(50713));

        // The framework's loader is replaced with an EventListProvider that reports back to this
        // fragment.
        dataLoader = new EventListProvider(getActivity(), this);
    }

    @Override
    public void onDataLoaded(ArrayList<IdProvider> list) {
        setEventList(list);
    }

    @Override
    public void onDataLoadedWithError() {
        setEventList(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getFavoriteManager().removeChangeListener(this);

        dataLoader.removeListener(this);
        dataLoader = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row zero is the search entry, so list items sit one place lower. Position 3 reads
        // adapter item 2. The event type 0 goes both into the extras and into the registry lookup.
        if (adapter == null)
            return;

        // The first row is the search entry
        if (position == 0) {
            onSearchRequested();
        } else {
            final TypedMap map = (TypedMap) adapter.getItem(position - 1);
                        final Bundle args = new Bundle();
            args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", map.getInt("Id"));
            args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 0);

            startFragment(this, ActivityTypeRegistry.forType(0), args);
        }
    }

    @Override
    public boolean onSearchRequested() {
        final Bundle args = new Bundle();

        // The current data provider travels with the search as a serializable extra; returning
        // true marks the request as handled.
        args.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1281);
        args.putSerializable("com.allevan.android.goevent.extra.TAG_FORMATTER", getDataProvider());

        getActivity().startSearch(null, false, args, false);
        return true;
    }
}
