/*
 * Base for list screens that a single tag filter can narrow and that sort orders can reorder. In
 * onViewCreated, initDataProvider obtains a CursorLoader2 provider, and its load callback builds
 * the filter list through initFilters. That filter is shown as a tappable title in the menu bar
 * when exactly one filter exists. Tapping it opens FilterEditorFragment with request code 99, and
 * handleFilterResult applies the chosen tag to the provider and calls onFilterChanged. Subclasses
 * call setupListView and the updateContent variants, which switch the stateful view between
 * loading, empty and content. Filters, sort order and selected tag are saved to the instance state
 * and read back in onCreate.
 */
package com.allevan.android.goevent.goframework;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.allevan.android.goevent.gcframework.util.ViewUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.TagManager;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.goevent.goframework.provider.CursorLoaderBase;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.root.mobile.menubar.MenuBarHost;
import com.allevan.android.summerfest.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pelvevik.androidcolocator.drawable.ThemedIconDrawable;
import net.pelvevik.androidcolocator.f8.CursorLoader2;
import net.pelvevik.androidcolocator.filter.FilterResult;
import net.pelvevik.androidcolocator.filterui.FilterButton;
import net.pelvevik.androidcolocator.filterui.FilterEditorFragment;
import net.pelvevik.androidcolocator.filterui.FilterList;
import net.pelvevik.androidcolocator.navigation.ActivityLauncher;
import net.pelvevik.androidcolocator.sortkey.DateSortKey2;

public abstract class FilterListFragment extends GOBaseFragment implements AdapterView.OnItemClickListener, GOSortOrderView.OnSortOrderChangeListener {

    protected ListView listView;
    protected StatefulView stateView;
    protected FilterButton menuBarText;
    /**
     * initFilters adds at most one FilterList, and handleFilterResult replaces index 0, which is
     * also the entry the menu bar shows.
     */
    protected List<FilterList> filters;
    /**
     * Not assigned in this class. When a subclass sets it, setupListView passes the sort order to
     * it and initFilters gives it the filter result as tag formatter.
     */
    protected CursorLoaderBase dataLoader;
    protected String emptyTitle;
    protected GOSortOrderView sortView;
    protected BaseAdapter adapter;
    protected TagManager.Tag selectedTag = null;

    /**
     * Created by initDataProvider or adopted in setupListView, then kept. A later initDataProvider
     * call reports the existing provider instead of creating another.
     */
    private CursorLoader2 dataProvider;
    /**
     * Null until setupListView picks the first available order or onCreate restores a saved one.
     */
    private GOSortOrderView.SortOrder sortOrder = null;

    private boolean searchEnabled;
    /**
     * Last list returned by the filter editor. Once set, the menu bar title reopens the editor
     * with it instead of the filter passed to showFilterInMenuBar.
     */
    private FilterList selectedFilter;

    protected AdManagerAdView adView;
    /**
     * True when onCreate found saved state; initFilters then keeps the restored filters instead of
     * rebuilding them.
     */
    protected Boolean restored = false;
    /**
     * Stays true until the first updateContent call; while it is true, updateViewState shows only
     * the loading state.
     */
    protected boolean initialLoading = true;

    /**
     * May return null, in which case initDataProvider reports a null result to the listener.
     */
    protected abstract CursorLoader2 createDataProvider(Context context, CursorLoader2.LoadListener listener);

    protected abstract GOSortOrderView.SortOrder[] getSortOrders(Context context);

    /**
     * Called after the filter editor returns, once the new tag has been set on the provider.
     */
    protected abstract void onFilterChanged();

    protected int getLayoutResId() {
        return R.layout.go_list_with_filter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleFilterResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emptyTitle = ConfigManager.getInstance(getContext()).getString(50712);
        // Retaining the instance keeps dataProvider, filters and sortOrder when the activity is
        // re-created.
        setRetainInstance(true);
        // Saved values are read only when state is restored; on a fresh start filters stays null
        // until initFilters runs.
        if (savedInstanceState != null) {
            this.filters = (List<FilterList>) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTERS");
            this.sortOrder = (GOSortOrderView.SortOrder) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_SORT_ORDER");
            this.selectedTag = (TagManager.Tag) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_TAG");
            restored = true;
        }
        adView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutResId(), container, false);

        listView = view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        stateView = view.findViewById(R.id.stateful_view);

        ThemeManager.getInstance(view.getContext()).styleListView(listView);

        // Built here but attached to the menu bar only by showFilterInMenuBar.
        menuBarText = new FilterButton(getContext(), "menubar_global");

        sortView = view.findViewById(R.id.sort_view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Asks a MenuBarHost activity to reset its menu bar when this view goes away; other
        // activities are left as they are.
        resetMenuBar2();
    }

    @Override
    public void onFragmentActive() {
        super.onFragmentActive();

        refreshMenuBarFilter();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) adView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTERS", (Serializable) this.filters);
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_SORT_ORDER", this.sortOrder);
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_TAG", this.selectedTag);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the provider survived from a retained instance, the listener runs at once with it;
        // otherwise it runs when the new provider reports its result.
        initDataProvider(getContext(), new CursorLoader2.LoadListener() {
            @Override
            public void onLoaded(FilterResult results) {
                initFilters(results, view);
            }
        });

        final ConfigManager s = ConfigManager.getInstance(getContext());
        stateView.setEmptyTitle(s.getString(50712));
        stateView.setErrorTitle(s.getString(112));
        stateView.setLoadingText(s.getString(110));
        stateView.setImageResources("design_general_empty");

        // With initialLoading still true, this shows the loading state; the two flags have no
        // effect until updateContent has run.
        updateViewState(view, true, true);
    }

    protected void showFilterInMenuBar(final FilterList filter) {
        // Title is the selected tag's name, or the filter's default title when no tag is selected.
        menuBarText.setText(filter.getSelectedFilter() == null ? filter.getDefaultTitle() : ((TagManager.Tag) filter.getSelectedFilter()).getName());
        menuBarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A list returned earlier by the editor takes precedence, so the editor reopens
                // with the last chosen selection.
                if (selectedFilter != null) {
                    openFilterEditor(selectedFilter);
                } else {
                    openFilterEditor(filter);
                }
            }
        });
        getMenuBar().setCenterView(menuBarText);
        setDisplayDefaultLogoInMenubar(false);
    }

    protected void onListReady() {

    }

    /**
     * Shows the filter in the menu bar when this fragment is the displayed one and exactly one filter exists.
     */
    protected void refreshMenuBarFilter() {
        // Requiring this fragment to be the one in R.id.fragment stops a fragment that is not the
        // main content from overwriting the menu bar.
        if (getMenuBar() != null && getFragmentManager().findFragmentById(R.id.fragment) == this) {
            if (filters != null && filters.size() == 1) {
                showFilterInMenuBar(filters.get(0));
            }
        }
    }

    /**
     * Loading hides the list and sort bar. Empty shows the stateful view, with the top bar only
     * when removeTopBar is false. Content shows the list and top bar, and the sort bar only when
     * it has sort orders.
     */
    protected void updateViewState(View view, boolean noContent, boolean removeTopBar) {
        if (initialLoading) {
            stateView.setState(StatefulView.STATE_LOADING);
            stateView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            sortView.setVisibility(View.GONE);
        } else {
            if (noContent) {
                stateView.setState(StatefulView.STATE_EMPTY);
                stateView.setVisibility(View.VISIBLE);
                view.findViewById(R.id.top_bar_view).setVisibility(removeTopBar ? View.GONE : View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                sortView.setVisibility(sortView.getSortOrderCount() > 0 ? View.VISIBLE : View.GONE);
                stateView.setVisibility(View.GONE);
                view.findViewById(R.id.top_bar_view).setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected GOSortOrderView.SortOrder getSortOrder2() {
        return sortOrder;
    }

    protected CursorLoader2 getDataProvider() {
        return dataProvider;
    }

    protected void initDataProvider(Context context, CursorLoader2.LoadListener listener) {
        if (dataProvider == null) {
            dataProvider = createDataProvider(context, listener);
            // A tag restored from saved state is applied before the provider's first load.
            if (selectedTag != null && dataProvider != null) {
                dataProvider.setSelectedItem(selectedTag);
            }
            if (dataProvider == null) {
                listener.onLoaded(null);
            }
        } else {
            listener.onLoaded(dataProvider);
        }
    }

    protected void setupListView(View view, CursorLoader2 dataLoader, ListAdapter listAdapter, boolean searchEnabled) {
        if (this.dataProvider == null) {
            // A provider already obtained through initDataProvider is kept, and the passed loader
            // is adopted only when none exists.
            this.dataProvider = dataLoader;
        }
        GOSortOrderView.SortOrder[] sortOrders = getSortOrders(getContext());
        this.searchEnabled = searchEnabled;

        // With more than one order, the picker is wired to this fragment and the first order is
        // the default unless one was chosen or restored.
        if (sortOrders != null && sortOrders.length > 1) {
            sortView.setSortOrders(sortOrders);
            sortView.setSortOrderChangeListener(this);
            if (sortOrder == null) {
                sortOrder = sortOrders[0];
            }
            if (this.dataLoader != null) {
                this.dataLoader.setSortOrder(sortOrder);
                this.dataLoader.run();
            }
            sortView.setSelectedSortOrder(sortOrder);
        } else if (sortOrders != null && sortOrders.length > 0
                && (sortOrder == null || sortOrder != sortOrders[0])) {
            setSortOrder2(sortOrders[0]);
        } else if (this.dataLoader != null && this.dataLoader.getSortOrder() == null) {
            this.dataLoader.setSortOrder(sortOrder);
        }

        // Checking for an existing header keeps the search header from being added twice when
        // setupListView runs again on the same list.
        if (this.searchEnabled && listView.getHeaderViewsCount() == 0) {
            final LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View header = inflater.inflate(R.layout.go_search_list_header, listView, false);

            final TextView text = header.findViewById(R.id.search_container_text);
            final ThemeManager theme = ThemeManager.getInstance(getContext());

            ViewUtils.setBackground(text, ThemeManager.getInstance(view.getContext()).createButtonBackground(
                    theme.getColor("searchcontainer_background"),
                    theme.getColorWithAlpha("searchcontainer_background_pressed", .5f),
                    theme.getColorWithAlpha("searchcontainer_background_pressed", .5f),
                    theme.getColorWithAlpha("searchcontainer_text", .9f),
                    R.dimen.button_radius_size));
            text.setTextColor(theme.getColor("searchcontainer_text"));

            text.setText(ConfigManager.getInstance(view.getContext()).getString(51100));
            text.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    new ThemedIconDrawable(view.getContext(), "gd_action_bar_search", "searchcontainer_text", "searchcontainer_text"), null);

            // Added as selectable, so a tap on it reaches onItemClick like a row.
            listView.addHeaderView(header, null, true);
        }

        if (listAdapter != null) {
            listView.setAdapter(listAdapter);
        }

        refreshMenuBarFilter();
    }

    protected void openFilterEditor(FilterList filter) {
        final Bundle args = new Bundle();

        args.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST", filter);
        // The editor gets the whole filter list and a flag that hides its color view when the
        // filter has no colors.
        args.putBoolean("com.allevan.android.goevent.goframework.args.ARGS_NO_COLOR_VIEW", !filter.hasColors());

        Intent intent = ActivityLauncher.intentFor(getContext(), FilterEditorFragment.class, args);
        intent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);

        // handleFilterResult matches request code 99 to recognize this editor's result.
        startActivityForResult(intent, 99);
    }

    public void resetMenuBar2() {
        if (getActivity() instanceof MenuBarHost) {
            ((MenuBarHost) getActivity()).resetMenuBar();
        }
    }

    protected void setEmptyTitle(String title) {
        this.emptyTitle = title;
    }

    protected void updateContent(View view, Object data, ListAdapter adapter, final int selectedIndex, boolean removeTopBar) {
        // Cleared even when view is null, so later calls no longer show the loading state.
        initialLoading = false;
        if (view == null) {
            return;
        }

        if (adapter != null) {
            listView.setAdapter(adapter);
            onListReady();
        }

        final ConfigManager s = ConfigManager.getInstance(view.getContext());
        // emptyTitle is the default. When the top bar is kept, one of two config strings replaces
        // it, chosen by whether data is non-null.
        stateView.setEmptyTitle(emptyTitle);
        if (data != null) {
            if (!removeTopBar) {
                stateView.setEmptyTitle(s.getString(50709));
            }
            if (adapter != null) {
                listView.setSelection(selectedIndex);
            }
        } else if (!removeTopBar) {
            stateView.setEmptyTitle(s.getString(50704));
        }

        // No content means null data, a Cursor without a first row or an empty List; any other
        // non-null object counts as content. moveToFirst also leaves a non-empty cursor on its
        // first row.
        boolean noContent = data == null || (data instanceof Cursor && !((Cursor) data).moveToFirst()) || (data instanceof List && ((List) data).size() == 0);
        updateViewState(view, noContent, removeTopBar);
    }

    protected void updateContentDefault(View view, Object data, ListAdapter adapter, DateSortKey2<?> sortKey) {
        updateContentWithSelection(view, data, adapter, sortKey, true);
    }

    protected void updateContentWithSelection(View view, Object data, ListAdapter adapter, DateSortKey2<?> sortKey, boolean removeTopBar) {
        // The sort key's position is used only with an adapter and when it is neither -1 nor -2.
        // For example, position 7 selects row 7, while -1, -2 or a missing adapter selects row 0.
        final int index = adapter != null && sortKey != null && sortKey.getPosition() != -2 && sortKey.getPosition() != -1 ? sortKey.getPosition() : 0;
        updateContent(view, data, adapter, index, removeTopBar);
    }

    protected void updateContentWithoutAdapter(View view, Object data, DateSortKey2<?> sortKey) {
        updateContentWithSelection(view, data, null, sortKey, true);
    }

    @Override
    public void setSortOrder2(GOSortOrderView.SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    protected void updateContentWithFlag(View view, Object data, DateSortKey2<?> sortKey, boolean removeTopBar) {
        updateContentWithSelection(view, data, null, sortKey, removeTopBar);
    }

    protected void initFilters(FilterResult results, View view) {
        // A restored instance keeps its saved filters. Otherwise the list is rebuilt, and a filter
        // is added only for more than two tags: three tags give one filter, two give an empty
        // list.
        if (!restored) {
            filters = new ArrayList<>();
            List tags = results != null ? results.getItems() : null;
            if (tags != null && tags.size() > 2) {
                FilterList filter = new FilterList(results.getTagName(getContext()), ConfigManager.getInstance(getContext()).getString(51302), tags);
                if (selectedTag != null) {
                    filter.setSelectedFilter(selectedTag);
                }
                filters.add(filter);
            }
        }
        if (dataLoader != null) {
            dataLoader.setTagFormatter(results);
        }
    }

    public void handleFilterResult(int requestCode, int resultCode, Intent data) {

        // Any returned intent for request 99 is applied, whatever the result code.
        if (requestCode == 99 && data != null) {
            filters.set(0, (FilterList) data.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST"));
            // The returned list replaces index 0. Its selected tag, null when nothing is selected,
            // goes to the provider and is kept for saving.
            TagManager.Tag tag = (TagManager.Tag) filters.get(0).getSelectedFilter();
            dataProvider.setSelectedItem(tag);
            selectedTag = tag;
            onFilterChanged();
            if (menuBarText != null) {
                menuBarText.setText(tag != null ? tag.getName() : filters.get(0).getDefaultTitle());
            }
            selectedFilter = (FilterList) data.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST");
        }
    }
}
