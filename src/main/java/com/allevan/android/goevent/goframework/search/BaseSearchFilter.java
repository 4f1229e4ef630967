package com.allevan.android.goevent.goframework.search;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the items that match a constraint, in the comparator's order.
 */
public abstract class BaseSearchFilter<T, C> {

    private final List<T> items;
    private final C constraint;
    private final Comparator<T> comparator;

    protected BaseSearchFilter(List<T> items, C constraint, Comparator<T> comparator) {
        this.items = items;
        this.constraint = constraint;
        this.comparator = comparator;
    }

    protected abstract List<T> filter(List<T> items, C constraint);

    public List<T> filter() {
        List<T> result = filter(items, constraint);
        if (comparator != null) {
            Collections.sort(result, comparator);
        }
        return result;
    }
}
