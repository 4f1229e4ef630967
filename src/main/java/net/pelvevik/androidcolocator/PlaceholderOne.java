/*
 * Declares an empty public class with no fields or methods.
 */
package net.pelvevik.androidcolocator;

public class PlaceholderOne {
}
