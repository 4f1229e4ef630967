/*
 * Starts a StringBuilder that already holds the given message, so more log text can be appended.
 */
package net.pelvevik.androidcolocator.util;

@SuppressWarnings("WeakerAccess")
public class LogBuilder {

    public static StringBuilder newBuilder(String message) {
        return new StringBuilder().append(message);
    }
}
