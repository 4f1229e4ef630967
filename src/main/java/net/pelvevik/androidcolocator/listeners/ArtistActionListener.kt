package net.pelvevik.androidcolocator.listeners

import android.content.Context
import net.pelvevik.androidcolocator.model.Artist2

/** The favourite and share buttons of the artist detail header. */
interface ArtistActionListener {
    fun onFavoriteToggled(isFavorite: Boolean)

    fun onActionRequested(context: Context, artist: Artist2?)
}
