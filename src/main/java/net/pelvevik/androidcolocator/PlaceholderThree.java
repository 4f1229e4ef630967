/*
 * Declares an empty public class, with the unused warning suppressed.
 */
package net.pelvevik.androidcolocator;

@SuppressWarnings("unused")
public class PlaceholderThree {
}
