/*
 * Declares an empty class visible only within this module.
 */
package net.pelvevik.androidcolocator.dimens

internal class Placeholder
