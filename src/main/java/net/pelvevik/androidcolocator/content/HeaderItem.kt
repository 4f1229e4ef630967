package net.pelvevik.androidcolocator.content

/**
 * The header of the discover grid: its title is the name of the header image for the current
 * state and language; rank orders it against the other rows.
 */
class HeaderItem : ContentItem() {
    override val type: Int = 0
    var title: String? = null
    var rank: Int = 0
}
