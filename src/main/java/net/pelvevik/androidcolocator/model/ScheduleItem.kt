package net.pelvevik.androidcolocator.model

/**
 * An item that a show can point to.
 */
interface ScheduleItem {
    /**
     * Used together with id to tell item kinds apart, for example 1 for a show or 4 for a venue.
     */
    val type: Int
    val id: Int
    /**
     * Either title field may be null when the source row lacks it.
     */
    val subtitle: String?
    val title: String?
}
