/*
 * The two trigger kinds that TouchListener callbacks receive.
 */
package net.pelvevik.androidcolocator.marker;

public enum TriggerType {
    GESTURE,
    METHOD
}
