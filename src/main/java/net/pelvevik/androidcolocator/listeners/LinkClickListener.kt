package net.pelvevik.androidcolocator.listeners

import android.content.Context
import net.pelvevik.androidcolocator.model.Link

/** A link row of a detail screen was clicked. */
interface LinkClickListener {
    fun onLinkClicked(context: Context, link: Link)
}
