/*
 * Severity levels passed to Logger.log together with a tag and a message.
 */
package net.pelvevik.androidcolocator.k;

public enum LogLevel{
    INFO,
    WARN,
    ERROR,
    VERBOSE
}
