package net.pelvevik.androidcolocator.format;

import android.content.Context;

import net.pelvevik.androidcolocator.model.TypedMap;

/**
 * Writes the date text of a list row from the row's date columns.
 */
public abstract class DateFormatter {

    public abstract StringBuilder format(Context context, StringBuilder sb, TypedMap row);
}
