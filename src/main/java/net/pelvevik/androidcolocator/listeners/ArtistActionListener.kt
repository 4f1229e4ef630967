package net.pelvevik.androidcolocator.listeners

import android.content.Context
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import net.pelvevik.androidcolocator.model.Artist2

/** The favourite and share buttons of the artist detail header. */
interface ArtistActionListener {
    fun onFavoriteToggled(isFavorite: Boolean)

    fun onActionRequested(context: Context, artist: Artist2?)

    /** The favourite button: the artist (type 2) is added to or removed from the favourites. */
    fun onFavoriteClick(context: Context, artist: Artist2?) {
        if (artist == null) {
            return
        }
        val editor = GOFavoriteManager.getInstance(context).edit()
        if (artist.isFavorite) {
            editor.remove(artist.title, 2, artist.id)
        } else {
            editor.add(artist.title, 2, artist.id)
        }
        editor.commit()
        artist.isFavorite = !artist.isFavorite
        onFavoriteToggled(artist.isFavorite)
    }
}
