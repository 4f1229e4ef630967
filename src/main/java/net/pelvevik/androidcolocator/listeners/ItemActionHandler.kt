package net.pelvevik.androidcolocator.listeners

import android.content.Context
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import net.pelvevik.androidcolocator.model.Event2

/** The favourite and share buttons of the event detail header. */
interface ItemActionHandler {
    fun onFavoriteChanged(isFavorite: Boolean)

    fun onActionClicked(context: Context, event: Event2?)

    /** The favourite button: the event (type 0) is added to or removed from the favourites. */
    fun onFavoriteClick(context: Context, event: Event2?) {
        if (event == null) {
            return
        }
        val editor = GOFavoriteManager.getInstance(context).edit()
        if (event.isFavorite) {
            editor.remove(event.title, 0, event.id)
        } else {
            editor.add(event.title, 0, event.id)
        }
        editor.commit()
        event.isFavorite = !event.isFavorite
        onFavoriteChanged(event.isFavorite)
    }
}
