package net.pelvevik.androidcolocator.listeners

import android.content.Context
import net.pelvevik.androidcolocator.model.Event2

/** The favourite and share buttons of the event detail header. */
interface ItemActionHandler {
    fun onFavoriteChanged(isFavorite: Boolean)

    fun onActionClicked(context: Context, event: Event2?)
}
