/*
 * Builds an artist content item from one database cursor row. The cursor constructors first call
 * the primary constructor with only the id, which leaves every other field at its default, and
 * then fill the fields from the row's text columns. Tags, the favorite flag and all link lists are
 * filled only when a Context is passed. The six link columns are read once into a list, and that
 * same list goes to LinkFactory two or three times to produce website, music-service and, in
 * partner mode, streaming links.
 */
package net.pelvevik.androidcolocator.model

import android.content.Context
import android.database.Cursor
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.goevent.goframework.manager.TagManager
import com.allevan.android.goevent.goframework.manager.PartnerType
import net.pelvevik.androidcolocator.common.LinkFactory
import net.pelvevik.androidcolocator.config.AppConfig
import net.pelvevik.androidcolocator.config.ContentTypes
import net.pelvevik.androidcolocator.content.ContentItem
import net.pelvevik.androidcolocator.fancam.CursorUtils
import net.pelvevik.androidcolocator.h8.TagMatcher

class Artist2(
    override val id: Int,
    var tags: List<TagManager.Tag>? = null,
    var photoCredit: String? = null,
    override var title: String? = null,
    override var subtitle: String? = null,
    var description: String? = null,
    var style: String? = null,
    var country: String? = null,
    override var photoSuffix: String? = null,
    var links: List<Link>? = null,
    var listenLinks: List<Link>? = null,
    var isFavorite: Boolean = false,
    var coverLinks: List<Link>? = null
) : ContentItem(id), ScheduleItem {

    /**
     * Assigned once in the init block, so every Artist2 reports type 2. The same literal 2 is
     * passed separately to TagMatcher and to the favorite lookup.
     */
    override val type: Int

    /**
     * Read once per instance from the global AppConfig. It is initialized before the secondary
     * constructor bodies run, so the favorite check below already sees the value.
     */
    private val isArtistEvent = ContentTypes.ContentType.ArtistEvent == AppConfig.contentType

    init {
        type = 2
    }

    /**
     * Takes the id from the row's "Id" column. Schedule uses this path, so an artist built there
     * shares the schedule's id.
     */
    constructor(cursor: Cursor, context: Context?) : this(cursor, CursorUtils.getInt(cursor, "Id"), context)

    /**
     * The id is passed separately, so it need not match the row's "Id" column.
     */
    constructor(cursor: Cursor, id: Int, context: Context?) : this(id) {
        photoCredit = CursorUtils.getString(cursor, "PhotoCredit")
        title = CursorUtils.getString(cursor, "Title")
        subtitle = CursorUtils.getString(cursor, "Subtitle")
        description = CursorUtils.getString(cursor, "Description")
        style = CursorUtils.getString(cursor, "ArtistStyle")
        country = CursorUtils.getString(cursor, "ArtistCountry")
        photoSuffix = CursorUtils.getString(cursor, "PhotoSuffix")

        // Without a context, tags and all link lists stay null and isFavorite stays false.
        if (context != null) {
            val tagsString = CursorUtils.getString(cursor, "Tags")
            tags = TagMatcher(2, null).findMatchingTags(context, tagsString)

            // Outside ArtistEvent mode the favorite flag is never looked up and stays false.
            if (isArtistEvent) {
                isFavorite = GOFavoriteManager.getInstance(context).isFavorite(2, id)
            }

            // The raw column values may be null; each builder receives all six.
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

            // When partner mode is off, coverLinks stays null, not empty.
            if (PartnerType.isEnabled()) {
                coverLinks = LinkFactory.buildStreamingLinks(context, linkList)
            }
        }
    }
}
