/*
 * Builds an event content item from a cursor row, in the same way Artist2 does: the id-only
 * primary constructor runs first, then the row fills the fields, and context-dependent data is
 * filled only when a Context is given. Events have no style, country or cover links. They use the
 * code 0 for tag matching and favorite lookup, and fall back to the venue title when the row has
 * no subtitle.
 */
package net.pelvevik.androidcolocator.model

import android.content.Context
import android.database.Cursor
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.goevent.goframework.manager.TagManager
import net.pelvevik.androidcolocator.common.LinkFactory
import net.pelvevik.androidcolocator.config.AppConfig
import net.pelvevik.androidcolocator.config.ContentTypes
import net.pelvevik.androidcolocator.content.ContentItem
import net.pelvevik.androidcolocator.fancam.CursorUtils
import net.pelvevik.androidcolocator.h8.TagMatcher

class Event2(
    override val id: Int,
    var tags: List<TagManager.Tag>? = null,
    var photoCredit: String? = null,
    override var title: String? = null,
    override var subtitle: String? = null,
    var description: String? = null,
    override var photoSuffix: String? = null,
    var links: List<Link>? = null,
    var listenLinks: List<Link>? = null,
    var isFavorite: Boolean = false
) : ContentItem(id), ScheduleItem {

    /**
     * A mutable var that starts at 0. Reassigning it does not change the literal 0 passed to
     * TagMatcher and GOFavoriteManager.
     */
    override var type: Int = 0

    /**
     * True in ArtistEvent mode despite its name. It is set before the cursor constructor body
     * runs.
     */
    private val isArtist = ContentTypes.ContentType.ArtistEvent == AppConfig.contentType

    constructor(cursor: Cursor, context: Context?) : this(cursor, CursorUtils.getInt(cursor, "Id"), context)

    constructor(cursor: Cursor, id: Int, context: Context?) : this(id) {
        photoCredit = CursorUtils.getString(cursor, "PhotoCredit")
        title = CursorUtils.getString(cursor, "Title")
        subtitle = CursorUtils.getString(cursor, "Subtitle")
        description = CursorUtils.getString(cursor, "Description")
        photoSuffix = CursorUtils.getString(cursor, "PhotoSuffix")

        if (context != null) {
            val tagsString = CursorUtils.getString(cursor, "Tags")
            tags = TagMatcher(0, null).findMatchingTags(context, tagsString)

            if (isArtist) {
                isFavorite = GOFavoriteManager.getInstance(context).isFavorite(0, id)
            }
            val linkList = listOf(
                CursorUtils.getString(cursor, "Link1"),
                CursorUtils.getString(cursor, "Link2"),
                CursorUtils.getString(cursor, "Link3"),
                CursorUtils.getString(cursor, "Link4"),
                CursorUtils.getString(cursor, "Link5"),
                CursorUtils.getString(cursor, "Link6")
            )

            links = LinkFactory.buildWebsiteLinks(context, linkList)
            listenLinks = LinkFactory.buildMusicServiceLinks(context, linkList)
        }
        // Runs whether or not a context was given. For example, a null or "" Subtitle becomes the
        // VenueTitle column value, which may itself be null.
        if (subtitle.isNullOrEmpty()) {
            subtitle = CursorUtils.getString(cursor, "VenueTitle")
        }
    }
}
