package net.pelvevik.androidcolocator.filterui;

import com.allevan.android.goevent.goframework.manager.TagManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A filter as the filter screen shows it: a title, the text for "no selection", the entries to
 * choose from and the chosen one. It travels to the filter screen and back in an intent.
 */
public class FilterList implements Serializable {

    private final String title;
    private final String defaultTitle;
    private final ArrayList<Object> filters;
    private Object selectedFilter;
    private Boolean multiSelect = false;

    public FilterList(String title, String defaultTitle, List<?> filters) {
        this.title = title;
        this.defaultTitle = defaultTitle;
        this.filters = new ArrayList<Object>(filters);
    }

    public String getTitle() {
        return title;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public List<Object> getFilters() {
        return filters;
    }

    /** The chosen entry, null for no selection. */
    public Object getSelectedFilter() {
        return selectedFilter;
    }

    public void setSelectedFilter(Object filter) {
        this.selectedFilter = filter;
    }

    /** Whether several entries may be chosen at once; the filter screen offers one choice. */
    public void setMultiSelect(Boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /** True when an entry is a tag with a colour, so the filter screen shows the colours. */
    public boolean hasColors() {
        for (Object filter : filters) {
            if (filter instanceof TagManager.Tag && ((TagManager.Tag) filter).color != 0) {
                return true;
            }
        }
        return false;
    }
}
