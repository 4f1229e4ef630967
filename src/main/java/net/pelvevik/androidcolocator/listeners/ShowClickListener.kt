package net.pelvevik.androidcolocator.listeners

import android.content.Context
import android.content.Intent
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import net.pelvevik.androidcolocator.common.UrlIntentFactory
import net.pelvevik.androidcolocator.model.ScheduleItem
import net.pelvevik.androidcolocator.model.Show

/** What a show row asks of its screen: an activity, a fragment, or a refresh after a favourite change. */
interface ShowClickListener : ItemSelectionListener {
    fun onStartActivity(intent: Intent)

    fun onFavoriteChanged(id: Int?)

    /** The show's artist or event was tapped; null when the show has none. */
    fun onShowClick(item: ScheduleItem?)

    /** The favourite icon: the show (type 1) is added to or removed from the favourites under the screen's title. */
    fun onIconClick(context: Context, show: Show?, position: Int?, title: String?) {
        if (show == null) {
            return
        }
        val editor = GOFavoriteManager.getInstance(context).edit()
        if (show.isFavorite) {
            editor.remove(title, show.type, show.id)
        } else {
            editor.add(title, show.type, show.id)
        }
        editor.commit()
        show.isFavorite = !show.isFavorite
        onFavoriteChanged(show.id)
    }

    /** The ticket link. */
    fun onPrimaryLinkClick(context: Context, link: String?) {
        UrlIntentFactory.createUrlIntent(context, link)?.let { onStartActivity(it) }
    }

    /** The livestream link. */
    fun onSecondaryLinkClick(context: Context, link: String?) {
        UrlIntentFactory.createUrlIntent(context, link)?.let { onStartActivity(it) }
    }
}
