package net.pelvevik.androidcolocator.content

/**
 * A piece of content the app lists: its object type (0 event, 1 show, 2 artist, 3 performance,
 * 4 venue) and its id in the schedule database.
 */
abstract class ContentItem(id: Int = 0) {
    abstract val type: Int
    open val id: Int = id
    open val photoSuffix: String? = null
}
