package net.pelvevik.androidcolocator.datefilter;

import java.util.Date;

/**
 * A list loader that loads one day of the programme.
 */
public interface DateFilterLoader {
    void setDate(Date date);
}
