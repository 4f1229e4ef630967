package net.pelvevik.androidcolocator.format;

import android.content.Context;

import net.pelvevik.androidcolocator.model.TypedMap;

/**
 * The time range of a row: its columns are, in order, start date, start time, end date, end time
 * and reference date.
 */
public class WashingDateFormatter extends DateFormatter {

    private final String[] aliases;

    public WashingDateFormatter(String[] aliases) {
        this.aliases = aliases;
    }

    @Override
    public StringBuilder format(Context context, StringBuilder sb, TypedMap row) {
        return sb.append(com.allevan.android.goevent.gcframework.util.DateFormatter.formatTimeRange(context,
                row.getDate(aliases[0]), row.getTime(aliases[1]), row.getDate(aliases[2]),
                row.getTime(aliases[3]), row.getDate(aliases[4])));
    }
}
