/*
 * Declares formatted logging at trace, debug, info, warn and fatal levels, an error call taking
 * one object, a two-value message, and two enablement checks.
 */
package net.pelvevik.androidcolocator.logging;

/**
 * API to write logs
 */
public interface Logger {

    void logPair(String message, Object trace1, Object trace2);

    boolean isLoggable();

    void trace(String format, Object... args);

    boolean isWarnEnabled();

    void debug(String format, Object... args);

    void info(String format, Object... args);

    void warn(String format, Object... args);

    void error(String format, Object throwable);

    void fatal(String format, Object... args);

}
