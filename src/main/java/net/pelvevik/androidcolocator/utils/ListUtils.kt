package net.pelvevik.androidcolocator.utils

/**
 * List helpers for the bound lists.
 */
object ListUtils {

    /**
     * The item at this position, or null past the end of the list.
     */
    @JvmStatic
    fun <T> getItemAt(items: List<T>, position: Int): T? = items.getOrNull(position)
}
