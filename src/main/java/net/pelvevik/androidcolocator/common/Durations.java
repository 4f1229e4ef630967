package net.pelvevik.androidcolocator.common;

/**
 * Lengths of time in milliseconds.
 */
public final class Durations {

    public static final long SECOND = 1000L;
    public static final long MINUTE = 60 * SECOND;

    private Durations() {
    }
}
