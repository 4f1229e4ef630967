package net.pelvevik.androidcolocator.formatters;

import android.content.Context;

import net.pelvevik.androidcolocator.model.TypedMap;

/**
 * Writes the date text of a list row from the row's date and time columns.
 */
public abstract class DateFormatter {

    public abstract void append(Context context, StringBuilder sb, TypedMap row);
}
