package net.pelvevik.androidcolocator.content

import net.pelvevik.androidcolocator.ads.Ad

/**
 * The ad slot of the discover grid, with the ad it shows; without one the adapter picks the
 * section's ad itself.
 */
class SpecialItem(val ad: Ad? = null) : ContentItem() {
    override val type: Int = 8
}
