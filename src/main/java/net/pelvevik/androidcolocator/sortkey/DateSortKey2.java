package net.pelvevik.androidcolocator.sortkey;

import android.database.Cursor;

/**
 * The position key of a list row: the row's value against a reference, and the row's position,
 * so the list can open on the first row that is not past.
 */
public abstract class DateSortKey2<T extends Comparable<T>> {

    protected final T value;
    protected final T reference;
    private final int position;

    protected DateSortKey2(Cursor cursor, T value, T reference) {
        this.value = value;
        this.reference = reference;
        this.position = cursor.getPosition();
    }

    /** The cursor position of the row the key was read from. */
    public int getPosition() {
        return position;
    }

    /** True when the row's value is before the reference; a row without value is never past. */
    public boolean isPast() {
        return value != null && value.compareTo(reference) < 0;
    }
}
