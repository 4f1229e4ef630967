package net.pelvevik.androidcolocator.content

/**
 * A row that starts a new day in the discover grid during the festival.
 */
class DateHeaderItem : ContentItem() {
    override val type: Int = 2
    var title: String? = null
    var rank: Int = 0
}
