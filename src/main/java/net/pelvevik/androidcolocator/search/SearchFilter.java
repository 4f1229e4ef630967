/*
 * Keeps the search items whose name, description or tags contain the search text. Both sides are
 * compared in lowercase with accents removed, and ordering is left to the comparator given to the
 * superclass.
 */
package net.pelvevik.androidcolocator.search;

import com.allevan.android.goevent.goframework.search.BaseSearchFilter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Filters items whose name, description or tags contain the constraint,
 * ignoring case and diacritics.
 */
public class SearchFilter<T extends SearchResultItem> extends BaseSearchFilter<T, String> {

    public SearchFilter(List<T> venues, String constraint, Comparator<T> comparator) {
        // The constraint must be non-null, since it is lowercased here before the superclass
        // stores it.
        super(venues, constraint.toLowerCase(), comparator);
    }

    private String normalize(String input) {
        // NFD splits an accented letter into its base letter plus combining marks, and the regex
        // then strips the marks, so "Café" becomes "cafe".
        return Normalizer.normalize(input.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    @Override
    protected List<T> filter(List<T> map, String constraint) {
        final List<T> result = new ArrayList<>();
        final String input = normalize(constraint);

        for (T venue : map) {
            final String name = normalize(venue.getName());
            final String description = normalize(venue.getDescription());
            final String tags = normalize(venue.getTags());

            if (name.contains(input) || description.contains(input) || tags.contains(input)) {
                result.add(venue);
            }
        }
        return result;
    }
}
