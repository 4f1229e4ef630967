/*
 * Millisecond lengths of common time units, computed through TimeUnit.
 */
package net.pelvevik.androidcolocator.common;

import java.util.concurrent.TimeUnit;

/**
 * Useful constants for dealing with time conversions
 */
public class TimeConstants {

    public static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1);
    public static final long ONE_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);;
    public static final long ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);
    /**
     * 24 × 3,600,000 = 86,400,000 milliseconds.
     */
    public static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

}
