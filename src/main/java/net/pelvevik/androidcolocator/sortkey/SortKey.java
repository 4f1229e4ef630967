package net.pelvevik.androidcolocator.sortkey;

import android.content.Context;
import android.database.Cursor;

/**
 * The section key of a list row, read from its cursor row: rows with equal values share a
 * section, whose header shows the key's title.
 */
public abstract class SortKey<T> {

    protected final T value;

    protected SortKey(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /** False when the row has no value, so it gets no section title. */
    public boolean hasTitle() {
        return value != null;
    }

    /** Appends the section title of the row to the builder and returns it. */
    public abstract StringBuilder appendTitle(Context context, Cursor cursor, StringBuilder sb);
}
