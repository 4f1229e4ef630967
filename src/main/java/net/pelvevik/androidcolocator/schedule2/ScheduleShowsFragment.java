/*
 * Shows a schedule of shows as a list kept in step with a date picker, with optional venue and tag
 * filters in a two-button bar or the menu bar. When a config flag is set and the fragment is not
 * restored, initFilters first loads the venues asynchronously, may add a venue filter list, and
 * only then loads the schedule. onDataLoaded builds datePositions, which maps each picker position
 * to a list row; the date callbacks, the scroll listener and updateContent all read it. The
 * scrollingToDate and userScrolling flags keep list scrolling from fighting the picker.
 * handleFilterResult sets filterApplied, which makes updateContent move the picker off dates that
 * have no show.
 */
package net.pelvevik.androidcolocator.schedule2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.allevan.android.goevent.gcframework.util.DateFormatter;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.ConfigManager2;
import com.allevan.android.goevent.goframework.manager.TagManager;
import com.allevan.android.goevent.goframework.provider.CursorLoaderBase;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.root.mobile.menubar.MenuBar;
import com.allevan.android.summerfest.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.pelvevik.androidcolocator.fancam.CursorUtils;
import net.pelvevik.androidcolocator.database.RawQueryLoader;
import net.pelvevik.androidcolocator.dates.ScheduleDate;
import net.pelvevik.androidcolocator.common.PreferenceKeys;
import net.pelvevik.androidcolocator.filter.Venue;
import net.pelvevik.androidcolocator.filterui.FilterButton;
import net.pelvevik.androidcolocator.filterui.FilterList;
import net.pelvevik.androidcolocator.model.TypedMap;
import net.pelvevik.androidcolocator.f8.CursorLoader2;
import net.pelvevik.androidcolocator.filter.FilterResult;
import net.pelvevik.androidcolocator.schedule.LabelledItem;
import net.pelvevik.androidcolocator.schedule.ScheduleFragment;
import net.pelvevik.androidcolocator.sortkey.DateSortKey;
import net.pelvevik.androidcolocator.sortkey.DateSortKey2;
import net.pelvevik.androidcolocator.sortkey.DateSortOrder;
import net.pelvevik.androidcolocator.sortkey.SortKey;

public class ScheduleShowsFragment
  extends ScheduleFragment
  implements AbsListView.OnScrollListener, CursorLoaderBase.LoaderListener
{
  /**
   * The only sort order offered. Sections are keyed by day from the RefDate column, and date keys
   * compare ShowDateStart and ShowTimeStart against a new Date taken each time a key is created.
   */
  private static final GOSortOrderView.SortOrder SORT_ORDER = new GOSortOrderView.SortOrder(50900, 50908, "ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,", new GOSortOrderView.SectionKeyFactory()
  {
    @Override
    public SortKey<?> createSectionKey(Cursor cursor)
    {
      return new DateSortKey(cursor, "RefDate", DateFormatter.Format.EEEdMMMM);
    }
  }, new GOSortOrderView.DateKeyFactory()
  {
    @Override
    public DateSortKey2<?> createDateKey(Cursor cursor)
    {
      return new DateSortOrder(cursor, "ShowDateStart", "ShowTimeStart", new Date());
    }
  });
  /**
   * Read in onCreate. handleFilterResult uses it to tell the venue list from the tag list, and
   * isTagFormatterMissing treats a venue with this name as no venue.
   */
  private String allVenuesTitle;
  /**
   * One entry per schedule date, indexed like the picker positions, holding that date's first list
   * row or -1. Stays null until onDataLoaded maps items; only onScroll checks for null.
   */
  private List<Integer> datePositions;
  private LinearLayout filterBar;
  /**
   * Set by handleFilterResult and never cleared; it changes both updateContent and onScroll.
   */
  private boolean filterApplied = false;
  /**
   * Picker positions of dates with no show, also passed to the date picker.
   */
  private List<Integer> noShowDatePositions;
  private Venue selectedVenue;
  /**
   * Set before each programmatic list jump so that the scroll it causes does not push a date back
   * to the picker. Cleared by the next onScroll with visible rows outside a user scroll, or when
   * scrolling goes idle.
   */
  private Boolean scrollingToDate = Boolean.valueOf(false);
  private Boolean userScrolling = Boolean.valueOf(false);
  /**
   * Shows and edits filters[0]; venueButtonSecond does the same for filters[1].
   */
  private FilterButton venueButtonFirst;
  private FilterButton venueButtonSecond;

  // Maps each schedule date to the list position of its first show, or -1 when the date has no show.
  private void mapDatesToPositions(ArrayList<PreferenceKeys.IdProvider> items)
  {
    // Without dates the caller's list is emptied, so super.onDataLoaded then receives no items.
    if ((this.dates == null) && (items != null))
      items.clear();
    // Rebuilt on every call so positions from an earlier load never remain; with null input both
    // lists stay empty.
    this.datePositions = new ArrayList<Integer>();
    this.noShowDatePositions = new ArrayList<Integer>();
    if ((items != null) && (this.dates != null))
    {
      Boolean foundDate = Boolean.valueOf(false);
      for (ScheduleDate scheduleDate : this.dates)
      {
        for (PreferenceKeys.IdProvider item : items)
        {
          // Example: items A(Mon), B(Mon), C(Wed) and dates Mon, Tue, Wed give datePositions [1,
          // -1, 3] and noShowDatePositions [1]. The break keeps the earliest item of each day.
          if ((item instanceof TypedMap) && (DateFormatter.isSameDay(((TypedMap)item).getDate("RefDate"), scheduleDate.date)))
          {
            this.datePositions.add(Integer.valueOf(1 + items.indexOf(item)));
            foundDate = Boolean.valueOf(true);
            break;
          }
        }
        if (!foundDate.booleanValue())
        {
          this.noShowDatePositions.add(Integer.valueOf(this.dates.indexOf(scheduleDate)));
          this.datePositions.add(Integer.valueOf(-1));
        }
        // Reset so each date starts its search unmatched.
        foundDate = Boolean.valueOf(false);
      }
    }
  }

  /**
   * With fewer than two filters or no bar, the bar is left as is and the menu bar shows either the
   * logo header in timeline mode or the single filter. With two or more filters, timeline mode
   * hides the bar and shows the first filter in the menu bar when a menu bar exists; otherwise the
   * bar is shown under a logo header.
   */
  private void updateFilterBar()
  {
    if ((this.filterBar == null) || (this.filters == null) || (this.filters.size() <= 1))
    {
      if (this.showTimeline)
      {
        setDisplayDefaultLogoInMenubar(true);
        MenuBar menuBar = getMenuBar();
        if (menuBar != null)
          menuBar.setCenteredHeader();
      }
      else if ((this.filters != null) && (this.filters.size() > 0))
      {
        showFilterInMenuBar(this.filters.get(0));
      }
      return;
    }
    if ((this.showTimeline) && (getMenuBar() != null))
    {
      this.filterBar.setVisibility(View.GONE);
      showFilterInMenuBar(this.filters.get(0));
      return;
    }
    this.filterBar.setVisibility(View.VISIBLE);
    setDisplayDefaultLogoInMenubar(true);
    MenuBar menuBar = getMenuBar();
    if (menuBar != null)
      menuBar.setCenteredHeader();
  }

  /**
   * Needs filterBar and at least two filters; both callers check filters.size() > 1. Each button
   * shows its list's selected venue name, or the list title when nothing is selected.
   */
  private void showVenueFilters()
  {
    this.filterBar.setVisibility(View.VISIBLE);
    FilterButton firstButton = this.venueButtonFirst;
    String firstLabel;
    if (this.filters.get(0).getSelectedFilter() != null)
      firstLabel = ((Venue)this.filters.get(0).getSelectedFilter()).getName();
    else
      firstLabel = this.filters.get(0).getTitle();
    firstButton.setText(firstLabel);
    FilterButton secondButton = this.venueButtonSecond;
    String secondLabel;
    if (this.filters.get(1).getSelectedFilter() != null)
      secondLabel = ((Venue)this.filters.get(1).getSelectedFilter()).getName();
    else
      secondLabel = this.filters.get(1).getTitle();
    secondButton.setText(secondLabel);
    // The listeners read filters when clicked, so lists replaced later by handleFilterResult are
    // the ones opened.
    this.venueButtonFirst.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        ScheduleShowsFragment.this.openFilterEditor(ScheduleShowsFragment.this.filters.get(0));
      }
    });
    this.venueButtonSecond.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        ScheduleShowsFragment.this.openFilterEditor(ScheduleShowsFragment.this.filters.get(1));
      }
    });
    // May hide the bar again straight away in timeline mode.
    updateFilterBar();
  }

  @Override
  protected void refreshMenuBarFilter()
  {
    super.refreshMenuBarFilter();
    updateFilterBar();
  }

  /**
   * Moves only the picker, not the list, so calling it from onScroll starts no further scrolling.
   */
  protected void notifySelectedDate(Date date, int position)
  {
    this.datePicker.setSelectedDatePosition(position);
    this.datePicker.scrollToPosition(position);
  }

  @Override
  protected GOSortOrderView.SortOrder[] getSortOrders(Context context)
  {
    return new GOSortOrderView.SortOrder[] { SORT_ORDER };
  }

  /**
   * From here on, list scrolling drives onScroll and onScrollStateChanged.
   */
  @Override
  protected void onListReady()
  {
    this.listView.setOnScrollListener(this);
  }

  @Override
  public void handleFilterResult(int requestCode, int resultCode, Intent data)
  {
    // Only results with request code 99 and data are handled.
    if ((data != null) && (requestCode == 99) && (data != null))
    {
      FilterList filterList = (FilterList)data.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST");
      Venue venue = (Venue)filterList.getSelectedFilter();
      // With one filter the menu bar text stands in for the buttons and slot 0 is replaced.
      boolean singleFilter = this.filters.size() == 1;
      String label;
      if (venue != null)
        label = venue.getName();
      else
        label = filterList.getTitle();
      if (singleFilter)
      {
        this.menuBarText.setText(label);
        this.filters.set(0, filterList);
      }
      // A list titled like allVenuesTitle is the venue list, which fills slot 1 and goes to the
      // adapter. Any other list is taken as the tag list, which fills slot 0 and goes to the data
      // provider.
      if (filterList.getTitle().equalsIgnoreCase(this.allVenuesTitle))
      {
        if (!singleFilter)
        {
          this.venueButtonSecond.setText(label);
          this.filters.set(1, filterList);
        }
        this.selectedVenue = venue;
        ((ShowsListAdapter)this.dataLoader).setVenue(venue);
      }
      else
      {
        if (!singleFilter)
        {
          this.filters.set(0, filterList);
          this.venueButtonFirst.setText(label);
        }
        getDataProvider().setSelectedItem((TagManager.Tag)filterList.getSelectedFilter());
        this.selectedTag = (TagManager.Tag)filterList.getSelectedFilter();
      }
      // Set before onFilterChanged so the reload goes through the filtered branch of
      // updateContent.
      this.filterApplied = true;
      onFilterChanged();
    }
  }

  @Override
  protected void updateContent(View view, Object data, ListAdapter adapter, int selectedIndex, boolean removeTopBar)
  {
    if (this.filterApplied)
    {
      super.updateContent(view, data, adapter, selectedIndex, removeTopBar);
      // The selected date has no show: move to the closest date before or after it that has one.
      if ((this.datePicker.getSelectedDate() != null) && (this.noShowDatePositions.contains(this.datePicker.getSelectedDatePosition())))
      {
        // i ends as the last date with shows before the selected one and j as the first after it.
        // The selected date itself has -1, so it never becomes i. Example: datePositions [1, -1,
        // -1, 7] with Tue selected on days Mon to Thu gives i=0 and j=3, gaps of one and two days,
        // so Mon is chosen; a tie also goes to the earlier date.
        int i = -1;
        int j = 0;
        while (j < this.datePositions.size())
        {
          if (this.datePositions.get(j) != -1)
          {
            if (j > this.datePicker.getSelectedDatePosition())
              break;
            i = j;
          }
          j++;
        }
        // Running off the end means no later date has shows.
        if (j >= this.datePositions.size())
          j = -1;
        Long gapBefore = null;
        Long gapAfter = null;
        if (i != -1)
          gapBefore = Long.valueOf(this.datePicker.getSelectedDate().getTime() - this.datePicker.getScheduleDate(i).date.getTime());
        if (j != -1)
          gapAfter = Long.valueOf(this.datePicker.getScheduleDate(j).date.getTime() - this.datePicker.getSelectedDate().getTime());
        if ((gapBefore != null) && (gapAfter != null))
        {
          if (gapAfter.longValue() < gapBefore.longValue())
            this.datePicker.setSelectedDatePosition(j);
          else
            this.datePicker.setSelectedDatePosition(i);
        }
        else if (gapBefore != null)
          this.datePicker.setSelectedDatePosition(i);
        else if (gapAfter != null)
          this.datePicker.setSelectedDatePosition(j);
      }
      // The list jumps to the first row of the picked date, and that date becomes selectedDate.
      if (this.datePicker.getSelectedDatePosition() != -1)
      {
        this.listView.setSelection(this.datePositions.get(this.datePicker.getSelectedDatePosition()));
        this.selectedDate = this.datePicker.getSelectedDate();
      }
    }
    else
    {
      super.updateContent(view, data, adapter, selectedIndex, removeTopBar);
    }
  }

  @Override
  public void setSortOrder2(GOSortOrderView.SortOrder sortOrder)
  {
    super.setSortOrder2(sortOrder);
    // Keeps the adapter sorting the same way as the fragment.
    this.dataLoader.setSortOrder(sortOrder);
  }

  @Override
  public void initFilters(final FilterResult filterResult, final View view)
  {
    super.initFilters(filterResult, view);
    if ((ConfigManager2.getInstance(getContext()).getBoolean("schedule_shows_on_more_than_one_venue")) && (!this.restored))
    {
      // Loader 4 reads the venues. The schedule loads in onLoadFinished, and the return below
      // stops a second loadSchedule.
      getLoaderManager().initLoader(4, null, new LoaderManager.LoaderCallbacks<Cursor>()
      {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
          Float noCoordinate = Float.valueOf(0.0F);
          // Only %3$s is used in the text and it gets the empty string, so the two coordinate
          // arguments do not appear. %% yields a literal % for LIKE. TitleOrder drops "the " for
          // sorting, so "The Main Stage" sorts as "main stage". NbObjects counts shows per venue.
          return new RawQueryLoader(ScheduleShowsFragment.this.getContext(), String.format(Locale.US, "SELECT Venues._id                 AS Id, Venues.title             AS Title, Venues.subtitle         AS Subtitle, Venues.photo_suffix AS PhotoSuffix, Venues.gps_latitude     AS Latitude, Venues.gps_longitude    AS Longitude, Venues.pin_image     AS PinImage, Venues.pin_color     AS PinColor, Venues.is_rateable AS Rateable, CASE WHEN LOWER(Venues.title) LIKE 'the %%' THEN REPLACE(LOWER(Venues.title), 'the ', '') ELSE LOWER(Venues.title) END AS TitleOrder, (SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, 0    AS VenueDistance, Venues.tags AS Tags, CASE WHEN Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL OR Venues.description IS NOT NULL OR Venues.photo_suffix IS NOT NULL THEN 0 ELSE 1 END AS DetailViewType FROM Venues %3$s ##TAG_FILTER## ORDER BY ##SORT_ORDER##", noCoordinate, noCoordinate, ""), "TitleOrder COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC", "", null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
        {
          // Only venues with at least one show are kept.
          ArrayList venues = new ArrayList();
          if (cursor != null)
            while (cursor.moveToNext())
            {
              int venueId = CursorUtils.getInt(cursor, "Id");
              String title = CursorUtils.getString(cursor, "Title");
              if (CursorUtils.getInt(cursor, "NbObjects") > 0)
                venues.add(new LabelledItem(venueId, title));
            }
          // With two or more venues a null entry goes first, the list is single-select, and any
          // previously selected venue is selected again.
          if (venues.size() > 1)
          {
            venues.add(0, null);
            FilterList filterList = new FilterList(ScheduleShowsFragment.this.allVenuesTitle, ConfigManager.getInstance(ScheduleShowsFragment.this.getContext()).getString(51304), venues);
            filterList.setMultiSelect(Boolean.valueOf(false));
            if (ScheduleShowsFragment.this.selectedVenue != null)
              filterList.setSelectedFilter(ScheduleShowsFragment.this.selectedVenue);
            ScheduleShowsFragment.this.filters.add(filterList);
          }
          else if (venues.size() == 1)
          {
            // A single venue is selected directly and gets no filter list.
            ScheduleShowsFragment.this.selectedVenue = ((Venue)venues.get(0));
          }
          if (ScheduleShowsFragment.this.filters.size() > 1)
            ScheduleShowsFragment.this.showVenueFilters();
          ((ShowsListAdapter)ScheduleShowsFragment.this.dataLoader).setVenue(ScheduleShowsFragment.this.selectedVenue);
          ScheduleShowsFragment.this.loadSchedule(view, (CursorLoader2)filterResult);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
        }
      });
      return;
    }
    if (this.filters.size() > 1)
      showVenueFilters();
    loadSchedule(view, (CursorLoader2)filterResult);
  }

  @Override
  protected void showTimelineMode()
  {
    super.showTimelineMode();
    updateFilterBar();
  }

  @Override
  public void onDateChanged(Date date, int position)
  {
    super.onDateChanged(date, position);
    // The picker position's first list row; scrollingToDate marks the jump as programmatic.
    int i = this.datePositions.get(position);
    this.scrollingToDate = Boolean.valueOf(true);
    this.listView.setSelectionFromTop(i, 0);
  }

  @Override
  protected boolean isTagFormatterMissing()
  {
    // True only when the parent reports no tag formatter and no specific venue is selected.
    if (super.isTagFormatterMissing())
    {
      Venue venue = this.selectedVenue;
      if ((venue == null) || (venue.getName().equalsIgnoreCase(this.allVenuesTitle)))
        return true;
    }
    return false;
  }

  @Override
  public void onTimelineScrolled(int juliandate)
  {
    super.onTimelineScrolled(juliandate);
    // Same jump as onDateChanged, using the picker position after super has moved it.
    int i = this.datePositions.get(this.datePicker.getSelectedDatePosition());
    this.scrollingToDate = Boolean.valueOf(true);
    this.listView.setSelectionFromTop(i, 0);
  }

  @Override
  protected void setTimelineMode(boolean timeline)
  {
    super.setTimelineMode(timeline);
    updateFilterBar();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Created here, so dataLoader exists before onCreateView and initFilters use it.
    this.dataLoader = new ShowsListAdapter(getActivity(), this);
    this.allVenuesTitle = ConfigManager.getInstance(getContext()).getString(51303);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    if (view != null)
    {
      this.filterBar = ((LinearLayout)view.findViewById(R.id.schedule_filter_bar));
      this.venueButtonFirst = new FilterButton(getContext(), "barcontainer_text", "barcontainer_background", "barcontainer_background_pressed");
      this.venueButtonSecond = new FilterButton(getContext(), "barcontainer_text", "barcontainer_background", "barcontainer_background_pressed");
      // The buttons share the bar equally.
      LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
      LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
      // Each button gets half a dp on its inner side. Density 2.0 gives 1 px each, a 2 px gap;
      // density 1.0 casts 0.5 down to 0, so there is no gap.
      firstParams.rightMargin = ((int)(0.5F * getResources().getDisplayMetrics().density));
      secondParams.leftMargin = ((int)(0.5F * getResources().getDisplayMetrics().density));
      this.venueButtonFirst.setLayoutParams(firstParams);
      this.venueButtonSecond.setLayoutParams(secondParams);
      this.filterBar.addView(this.venueButtonFirst);
      this.filterBar.addView(this.venueButtonSecond);
      // Reads back the venue saved by onSaveInstanceState.
      if (savedInstanceState != null)
        this.selectedVenue = ((Venue)savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_VENUE"));
    }
    return view;
  }

  @Override
  public void onDataLoaded(ArrayList<PreferenceKeys.IdProvider> items)
  {
    // With no view or no items the previous datePositions are kept. The picker learns the no-show
    // dates before super handles the items.
    if ((getView() != null) && (items != null) && (items.size() > 0))
    {
      mapDatesToPositions(items);
      this.datePicker.setNoShowDatePositions(this.noShowDatePositions);
    }
    super.onDataLoaded(items);
  }

  @Override
  public void onDataLoadedWithError()
  {
    super.onDataLoadedWithError();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // The adapter is dropped with the fragment, and this fragment is no longer its listener.
    this.dataLoader.removeListener(this);
    this.dataLoader = null;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_VENUE", this.selectedVenue);
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    if (this.datePositions == null)
      return;
    // The picker position whose first row is exactly the top visible row, or -1.
    int dateIndex = this.datePositions.indexOf(Integer.valueOf(firstVisibleItem));
    int pinnedByFilter = 0;
    // When a filtered date is selected, non-user scrolls leave the date chosen by updateContent
    // alone.
    if ((this.filterApplied) && (this.datePicker.getSelectedDate() != null))
      pinnedByFilter = 1;
    // During a drag or fling the picker moves only when a date's first row reaches the top.
    if ((this.datePositions != null) && (this.userScrolling.booleanValue()))
    {
      if (dateIndex != -1)
        notifySelectedDate(this.datePicker.getScheduleDate(dateIndex).date, dateIndex);
    }
    else if (visibleItemCount != 0)
    {
      if ((!this.scrollingToDate.booleanValue()) && (pinnedByFilter == 0))
      {
        if (dateIndex == -1)
        {
          // Picks the latest date starting at or just below the top row. Example: datePositions
          // [1, -1, 6] and firstVisibleItem 4: 6 > 5 is skipped, -1 is skipped, so date 0 is
          // chosen.
          for (int candidate = this.datePositions.size() - 1; candidate >= 0; candidate--)
          {
            int firstRow = this.datePositions.get(candidate);
            if ((firstRow <= 1 + firstVisibleItem) && (firstRow != -1))
            {
              notifySelectedDate(this.datePicker.getScheduleDate(candidate).date, candidate);
              break;
            }
          }
        }
        else
        {
          notifySelectedDate(this.datePicker.getScheduleDate(dateIndex).date, dateIndex);
        }
      }
      this.scrollingToDate = Boolean.valueOf(false);
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    // AbsListView states 1 and 2 are touch scroll and fling; 0 is idle.
    this.userScrolling = Boolean.valueOf((scrollState == 1) || (scrollState == 2));
    if ((this.scrollingToDate.booleanValue()) && (scrollState == 0))
      this.scrollingToDate = Boolean.valueOf(false);
  }

  @Override
  public void onDatePositionChanged(Date date, int position)
  {
    super.onDatePositionChanged(date, position);
    // Moves the list first, then selects the position in the picker.
    int i = this.datePositions.get(position);
    this.scrollingToDate = Boolean.valueOf(true);
    this.listView.setSelectionFromTop(i, 0);
    this.datePicker.selectDatePosition(position);
  }
}
