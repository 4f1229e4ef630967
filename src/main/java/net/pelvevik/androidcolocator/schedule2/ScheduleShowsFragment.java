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
   * Sections are headed by each show's RefDate day, and the position key uses show start date and
   * time against the current time.
   */
  private static final GOSortOrderView.SortOrder SORT_ORDER = new GOSortOrderView.SortOrder(50900, 50908, "ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,", new GOSortOrderView.SectionKeyFactory()
  {
    @Override
    public SortKey<?> createSectionKey(Cursor paramAnonymousCursor)
    {
      return new DateSortKey(paramAnonymousCursor, "RefDate", DateFormatter.Format.EEEdMMMM);
    }
  }, new GOSortOrderView.DateKeyFactory()
  {
    @Override
    public DateSortKey2<?> createDateKey(Cursor paramAnonymousCursor)
    {
      return new DateSortOrder(paramAnonymousCursor, "ShowDateStart", "ShowTimeStart", new Date());
    }
  });
  private String allVenuesTitle;
  private List<Integer> datePositions;
  private LinearLayout filterBar;
  private boolean filterApplied = false;
  private List<Integer> noShowDatePositions;
  private Venue selectedVenue;
  private Boolean scrollingToDate = Boolean.valueOf(false);
  private Boolean userScrolling = Boolean.valueOf(false);
  private FilterButton venueButtonFirst;
  private FilterButton venueButtonSecond;

  // Maps each schedule date to the list position of its first show, or -1 when the date has no show.
  private void mapDatesToPositions(ArrayList<PreferenceKeys.IdProvider> paramArrayList)
  {
    // Without schedule dates no position can be mapped, so the loaded items are cleared as well.
    if ((this.dates == null) && (paramArrayList != null))
      paramArrayList.clear();
    this.datePositions = new ArrayList<Integer>();
    this.noShowDatePositions = new ArrayList<Integer>();
    if ((paramArrayList != null) && (this.dates != null))
    {
      Boolean localBoolean = Boolean.valueOf(false);
      for (ScheduleDate localScheduleDate : this.dates)
      {
        for (PreferenceKeys.IdProvider localItem : paramArrayList)
        {
          if ((localItem instanceof TypedMap) && (DateFormatter.isSameDay(((TypedMap)localItem).getDate("RefDate"), localScheduleDate.date)))
          {
            // The stored position is one past the item's index, so each date maps to the row just
            // after its first matching item; onScroll compares against 1 + first visible row for
            // the same reason.
            this.datePositions.add(Integer.valueOf(1 + paramArrayList.indexOf(localItem)));
            localBoolean = Boolean.valueOf(true);
            break;
          }
        }
        if (!localBoolean.booleanValue())
        {
          // noShowDatePositions holds indexes into dates, not list rows; the date picker uses them
          // to mark dates that have no show.
          this.noShowDatePositions.add(Integer.valueOf(this.dates.indexOf(localScheduleDate)));
          // A -1 entry keeps datePositions aligned with dates, so index k in datePositions is
          // always schedule date k.
          this.datePositions.add(Integer.valueOf(-1));
        }
        // Reset per date so a match on one date does not hide a missing match on the next.
        localBoolean = Boolean.valueOf(false);
      }
    }
  }

  private void updateFilterBar()
  {
    // With one filter or none, there is no bar to show: the menu bar either shows the default logo
    // or shows the only filter.
    if ((this.filterBar == null) || (this.filters == null) || (this.filters.size() <= 1))
    {
      if (this.showTimeline)
      {
        setDisplayDefaultLogoInMenubar(true);
        MenuBar localMenuBar2 = getMenuBar();
        if (localMenuBar2 != null)
          localMenuBar2.setCenteredHeader();
      }
      else if ((this.filters != null) && (this.filters.size() > 0))
      {
        showFilterInMenuBar((FilterList)this.filters.get(0));
      }
      return;
    }
    // In timeline mode the bar is hidden and only the first filter is shown in the menu bar.
    if ((this.showTimeline) && (getMenuBar() != null))
    {
      this.filterBar.setVisibility(View.GONE);
      showFilterInMenuBar((FilterList)this.filters.get(0));
      return;
    }
    this.filterBar.setVisibility(View.VISIBLE);
    setDisplayDefaultLogoInMenubar(true);
    MenuBar localMenuBar1 = getMenuBar();
    if (localMenuBar1 != null)
      localMenuBar1.setCenteredHeader();
  }

  private void showVenueFilters()
  {
    // Requires at least two filters: index 0 is the tag filter and index 1 the venue filter.
    this.filterBar.setVisibility(View.VISIBLE);
    FilterButton localFilterButton1 = this.venueButtonFirst;
    String str1;
    if (((FilterList)this.filters.get(0)).getSelectedFilter() != null)
      str1 = ((Venue)((FilterList)this.filters.get(0)).getSelectedFilter()).getName();
    else
      str1 = ((FilterList)this.filters.get(0)).getTitle();
    localFilterButton1.setText(str1);
    FilterButton localFilterButton2 = this.venueButtonSecond;
    String str2;
    if (((FilterList)this.filters.get(1)).getSelectedFilter() != null)
      str2 = ((Venue)((FilterList)this.filters.get(1)).getSelectedFilter()).getName();
    else
      str2 = ((FilterList)this.filters.get(1)).getTitle();
    localFilterButton2.setText(str2);
    this.venueButtonFirst.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        ScheduleShowsFragment.this.openFilterEditor((FilterList)ScheduleShowsFragment.this.filters.get(0));
      }
    });
    this.venueButtonSecond.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        ScheduleShowsFragment.this.openFilterEditor((FilterList)ScheduleShowsFragment.this.filters.get(1));
      }
    });
    updateFilterBar();
  }

  @Override
  protected void refreshMenuBarFilter()
  {
    super.refreshMenuBarFilter();
    updateFilterBar();
  }

  protected void notifySelectedDate(Date paramDate, int paramInt)
  {
    this.datePicker.setSelectedDatePosition(paramInt);
    this.datePicker.scrollToPosition(paramInt);
  }

  @Override
  protected GOSortOrderView.SortOrder[] getSortOrders(Context paramContext)
  {
    return new GOSortOrderView.SortOrder[] { SORT_ORDER };
  }

  @Override
  protected void onListReady()
  {
    this.listView.setOnScrollListener(this);
  }

  @Override
  public void handleFilterResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // Only request code 99 carries a filter result; the returned FilterList drives either the
    // venue filter or the tag filter.
    if ((paramIntent != null) && (paramInt1 == 99) && (paramIntent != null))
    {
      FilterList localFilterList = (FilterList)paramIntent.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST");
      Venue localVenue = (Venue)localFilterList.getSelectedFilter();
      // With a single filter only the plain filter button exists; the two venue buttons are used
      // when there are two filters.
      boolean bool = this.filters.size() == 1;
      String str;
      if (localVenue != null)
        str = localVenue.getName();
      else
        str = localFilterList.getTitle();
      if (bool)
      {
        this.menuBarText.setText(str);
        this.filters.set(0, localFilterList);
      }
      // A title equal to the all-venues title marks the venue filter, kept at index 1 and applied
      // through the adapter; any other filter is the tag filter at index 0.
      if (localFilterList.getTitle().equalsIgnoreCase(this.allVenuesTitle))
      {
        if (!bool)
        {
          this.venueButtonSecond.setText(str);
          this.filters.set(1, localFilterList);
        }
        this.selectedVenue = localVenue;
        ((ShowsListAdapter)this.dataLoader).setVenue(localVenue);
      }
      else
      {
        if (!bool)
        {
          this.filters.set(0, localFilterList);
          this.venueButtonFirst.setText(str);
        }
        getDataProvider().setSelectedItem((TagManager.Tag)localFilterList.getSelectedFilter());
        this.selectedTag = (TagManager.Tag)localFilterList.getSelectedFilter();
      }
      // Once set, updateContent realigns the list and date picker to a date that has shows.
      this.filterApplied = true;
      onFilterChanged();
    }
  }

  @Override
  protected void updateContent(View paramView, Object paramObject, ListAdapter paramListAdapter, int paramInt, boolean paramBoolean)
  {
    if (this.filterApplied)
    {
      super.updateContent(paramView, paramObject, paramListAdapter, paramInt, paramBoolean);
      // The selected date has no show: move to the closest date before or after it that has one.
      if ((this.datePicker.getSelectedDate() != null) && (this.noShowDatePositions.contains(this.datePicker.getSelectedDatePosition())))
      {
        // i ends as the last date with shows at or before the selected position; j stops at the
        // first date with shows after it, or runs past the end.
        int i = -1;
        int j = 0;
        while (j < this.datePositions.size())
        {
          if (((Integer)this.datePositions.get(j)).intValue() != -1)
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
        Long localLong1 = null;
        Long localLong2 = null;
        if (i != -1)
          localLong1 = Long.valueOf(this.datePicker.getSelectedDate().getTime() - this.datePicker.getScheduleDate(i).date.getTime());
        if (j != -1)
          localLong2 = Long.valueOf(this.datePicker.getScheduleDate(j).date.getTime() - this.datePicker.getSelectedDate().getTime());
        if ((localLong1 != null) && (localLong2 != null))
        {
          // On a tie the earlier date wins, since only a strictly smaller forward gap selects j.
          if (localLong2.longValue() < localLong1.longValue())
            this.datePicker.setSelectedDatePosition(j);
          else
            this.datePicker.setSelectedDatePosition(i);
        }
        else if (localLong1 != null)
          this.datePicker.setSelectedDatePosition(i);
        else if (localLong2 != null)
          this.datePicker.setSelectedDatePosition(j);
      }
      // If no date has shows at all the position can still point to a -1 entry, which is passed to
      // setSelection as is.
      if (this.datePicker.getSelectedDatePosition() != -1)
      {
        this.listView.setSelection(((Integer)this.datePositions.get(this.datePicker.getSelectedDatePosition())).intValue());
        this.selectedDate = this.datePicker.getSelectedDate();
      }
    }
    else
    {
      super.updateContent(paramView, paramObject, paramListAdapter, paramInt, paramBoolean);
    }
  }

  @Override
  public void setSortOrder2(GOSortOrderView.SortOrder paramSortOrder)
  {
    super.setSortOrder2(paramSortOrder);
    this.dataLoader.setSortOrder(paramSortOrder);
  }

  @Override
  public void initFilters(final FilterResult paramFilterResult, final View paramView)
  {
    super.initFilters(paramFilterResult, paramView);
    // The venue list is loaded only when shows span several venues and the state was not restored;
    // otherwise the schedule loads at once with the current filters.
    if ((ConfigManager2.getInstance(getContext()).getBoolean("schedule_shows_on_more_than_one_venue")) && (!this.restored))
    {
      getLoaderManager().initLoader(4, null, new LoaderManager.LoaderCallbacks<Cursor>()
      {
        @Override
        public Loader<Cursor> onCreateLoader(int paramAnonymousInt, Bundle paramAnonymousBundle)
        {
          Float localFloat = Float.valueOf(0.0F);
          // Titles starting with "the " sort without that word, and NbObjects counts shows per
          // venue so empty venues can be dropped.
          return new RawQueryLoader(ScheduleShowsFragment.this.getContext(), String.format(Locale.US, "SELECT Venues._id                 AS Id, Venues.title             AS Title, Venues.subtitle         AS Subtitle, Venues.photo_suffix AS PhotoSuffix, Venues.gps_latitude     AS Latitude, Venues.gps_longitude    AS Longitude, Venues.pin_image     AS PinImage, Venues.pin_color     AS PinColor, Venues.is_rateable AS Rateable, CASE WHEN LOWER(Venues.title) LIKE 'the %%' THEN REPLACE(LOWER(Venues.title), 'the ', '') ELSE LOWER(Venues.title) END AS TitleOrder, (SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, 0    AS VenueDistance, Venues.tags AS Tags, CASE WHEN Venues.link1 IS NOT NULL OR Venues.link2 IS NOT NULL OR Venues.description IS NOT NULL OR Venues.photo_suffix IS NOT NULL THEN 0 ELSE 1 END AS DetailViewType FROM Venues %3$s ##TAG_FILTER## ORDER BY ##SORT_ORDER##", localFloat, localFloat, ""), "TitleOrder COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC", "", null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> paramAnonymousLoader2, Cursor paramAnonymousCursor)
        {
          ArrayList localArrayList = new ArrayList();
          if (paramAnonymousCursor != null)
            while (paramAnonymousCursor.moveToNext())
            {
              int j = CursorUtils.getInt(paramAnonymousCursor, "Id");
              String str = CursorUtils.getString(paramAnonymousCursor, "Title");
              if (CursorUtils.getInt(paramAnonymousCursor, "NbObjects") > 0)
                localArrayList.add(new LabelledItem(j, str));
            }
          // A null first entry is added ahead of the venues, and the venue filter is offered only
          // when two or more venues have shows.
          if (localArrayList.size() > 1)
          {
            localArrayList.add(0, null);
            FilterList localFilterList = new FilterList(ScheduleShowsFragment.this.allVenuesTitle, ConfigManager.getInstance(ScheduleShowsFragment.this.getContext()).getString(51304), localArrayList);
            localFilterList.setMultiSelect(Boolean.valueOf(false));
            if (ScheduleShowsFragment.this.selectedVenue != null)
              localFilterList.setSelectedFilter(ScheduleShowsFragment.this.selectedVenue);
            ScheduleShowsFragment.this.filters.add(localFilterList);
          }
          else if (localArrayList.size() == 1)
          {
            // With exactly one venue no filter is shown and that venue is selected directly.
            ScheduleShowsFragment.this.selectedVenue = ((Venue)localArrayList.get(0));
          }
          if (ScheduleShowsFragment.this.filters.size() > 1)
            ScheduleShowsFragment.this.showVenueFilters();
          ((ShowsListAdapter)ScheduleShowsFragment.this.dataLoader).setVenue(ScheduleShowsFragment.this.selectedVenue);
          // The schedule is loaded only after the venue filter is settled, so the adapter already
          // knows the venue.
          ScheduleShowsFragment.this.loadSchedule(paramView, (CursorLoader2)paramFilterResult);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> paramAnonymousLoader2)
        {
        }
      });
      return;
    }
    if (this.filters.size() > 1)
      showVenueFilters();
    loadSchedule(paramView, (CursorLoader2)paramFilterResult);
  }

  @Override
  protected void showListMode()
  {
    super.showListMode();
    updateFilterBar();
  }

  @Override
  public void onDateChanged(Date paramDate, int paramInt)
  {
    super.onDateChanged(paramDate, paramInt);
    int i = ((Integer)this.datePositions.get(paramInt)).intValue();
    // Marks the scroll as programmatic so onScroll does not push the list position back into the
    // date picker.
    this.scrollingToDate = Boolean.valueOf(true);
    this.listView.setSelectionFromTop(i, 0);
  }

  @Override
  protected boolean isTagFormatterMissing()
  {
    if (super.isTagFormatterMissing())
    {
      Venue localVenue = this.selectedVenue;
      // A missing formatter matters only when no single venue is chosen; a chosen venue other than
      // all venues supplies its own label.
      if ((localVenue == null) || (localVenue.getName().equalsIgnoreCase(this.allVenuesTitle)))
        return true;
    }
    return false;
  }

  @Override
  public void onTimelineScrolled(int paramInt)
  {
    super.onTimelineScrolled(paramInt);
    int i = ((Integer)this.datePositions.get(this.datePicker.getSelectedDatePosition())).intValue();
    this.scrollingToDate = Boolean.valueOf(true);
    this.listView.setSelectionFromTop(i, 0);
  }

  @Override
  protected void setTimelineMode(boolean paramBoolean)
  {
    super.setTimelineMode(paramBoolean);
    updateFilterBar();
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    this.dataLoader = new ShowsListAdapter(getActivity(), this);
    this.allVenuesTitle = ConfigManager.getInstance(getContext()).getString(51303);
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    if (localView != null)
    {
      this.filterBar = ((LinearLayout)localView.findViewById(R.id.schedule_filter_bar));
      // Both buttons sit side by side in the filter bar, separated by half a density-independent
      // pixel on each side, about 1 px at density 2.
      this.venueButtonFirst = new FilterButton(getContext(), "barcontainer_text", "barcontainer_background", "barcontainer_background_pressed");
      this.venueButtonSecond = new FilterButton(getContext(), "barcontainer_text", "barcontainer_background", "barcontainer_background_pressed");
      // The buttons share the bar equally.
      LinearLayout.LayoutParams localParamsFirst = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
      LinearLayout.LayoutParams localParamsSecond = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
      localParamsFirst.rightMargin = ((int)(0.5F * getResources().getDisplayMetrics().density));
      localParamsSecond.leftMargin = ((int)(0.5F * getResources().getDisplayMetrics().density));
      this.venueButtonFirst.setLayoutParams(localParamsFirst);
      this.venueButtonSecond.setLayoutParams(localParamsSecond);
      this.filterBar.addView(this.venueButtonFirst);
      this.filterBar.addView(this.venueButtonSecond);
      // The selected venue is restored here and saved in onSaveInstanceState under the same key.
      if (paramBundle != null)
        this.selectedVenue = ((Venue)paramBundle.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_VENUE"));
    }
    return localView;
  }

  @Override
  public void onDataLoaded(ArrayList<PreferenceKeys.IdProvider> paramArrayList)
  {
    // Date positions are rebuilt only for a non-empty result with a live view; otherwise the
    // previous mapping stays.
    if ((getView() != null) && (paramArrayList != null) && (paramArrayList.size() > 0))
    {
      mapDatesToPositions(paramArrayList);
      this.datePicker.setNoShowDatePositions(this.noShowDatePositions);
    }
    super.onDataLoaded(paramArrayList);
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
    // The adapter is detached and dropped so it no longer calls back into this fragment.
    this.dataLoader.removeListener(this);
    this.dataLoader = null;
  }

  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    paramBundle.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_VENUE", this.selectedVenue);
  }

  @Override
  public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
  {
    if (this.datePositions == null)
      return;
    // Finds the date whose first show row is the first visible row, or -1.
    int i = this.datePositions.indexOf(Integer.valueOf(paramInt1));
    int j = 0;
    // While a filter drives a selected date, passive scroll updates must not override it.
    if ((this.filterApplied) && (this.datePicker.getSelectedDate() != null))
      j = 1;
    // During a user drag or fling, the picker follows only when the top row exactly starts a date.
    if ((this.datePositions != null) && (this.userScrolling.booleanValue()))
    {
      if (i != -1)
        notifySelectedDate(this.datePicker.getScheduleDate(i).date, i);
    }
    else if (paramInt2 != 0)
    {
      if ((!this.scrollingToDate.booleanValue()) && (j == 0))
      {
        if (i == -1)
        {
          // Otherwise the last date whose first show is at or above the visible top is selected,
          // skipping dates without shows.
          for (int k = this.datePositions.size() - 1; k >= 0; k--)
          {
            int m = ((Integer)this.datePositions.get(k)).intValue();
            if ((m <= 1 + paramInt1) && (m != -1))
            {
              notifySelectedDate(this.datePicker.getScheduleDate(k).date, k);
              break;
            }
          }
        }
        else
        {
          notifySelectedDate(this.datePicker.getScheduleDate(i).date, i);
        }
      }
      // The flag covers only the first scroll callback after a programmatic jump.
      this.scrollingToDate = Boolean.valueOf(false);
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
    // States 1 and 2 are touch scroll and fling in AbsListView; state 0 is idle, which also ends
    // any programmatic jump.
    this.userScrolling = Boolean.valueOf((paramInt == 1) || (paramInt == 2));
    if ((this.scrollingToDate.booleanValue()) && (paramInt == 0))
      this.scrollingToDate = Boolean.valueOf(false);
  }

  @Override
  public void onDatePositionChanged(Date paramDate, int paramInt)
  {
    super.onDatePositionChanged(paramDate, paramInt);
    int i = ((Integer)this.datePositions.get(paramInt)).intValue();
    this.scrollingToDate = Boolean.valueOf(true);
    this.listView.setSelectionFromTop(i, 0);
    this.datePicker.selectDatePosition(paramInt);
  }
}
