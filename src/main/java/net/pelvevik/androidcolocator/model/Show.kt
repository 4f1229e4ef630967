/*
 * Builds a show record either from explicit values or from one database cursor row. The row can
 * fill its venue, dates and times, price, links, tags, favorite state and the schedule item it
 * points to. The cursor constructor first delegates to the primary constructor with only the id,
 * so every field starts at its default, and then overwrites fields from columns. Reads that can
 * throw IllegalArgumentException are wrapped, so a row without venue or target columns still
 * yields a show. Two private helpers then supply a fallback venue and target, but only when the
 * earlier attempts left them null.
 */
package net.pelvevik.androidcolocator.model

import android.content.Context
import android.database.Cursor

import com.allevan.android.goevent.goframework.manager.ConfigManager2
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.goevent.goframework.manager.TagManager

import java.util.Date

import net.pelvevik.androidcolocator.config.AppConfig
import net.pelvevik.androidcolocator.config.ContentTypes
import net.pelvevik.androidcolocator.content.ContentItem
import net.pelvevik.androidcolocator.fancam.CursorUtils
import net.pelvevik.androidcolocator.h8.TagMatcher

class Show : ContentItem {
    override val type = 1
    private val typeName = "Show"
    override var id = 0
        private set
    /**
     * Computed once per instance from AppConfig, and only used to decide whether the cursor
     * constructor looks up the favorite state.
     */
    private val showEnabled: Boolean
    var isFavorite = false
    var venue: Venue? = null
        private set
    var tags: List<TagManager.Tag>? = null
        private set
    var refDate: Date? = null
        private set
    var showDateStart: Date? = null
        private set
    var showTimeStart: Date? = null
        private set
    var showDateEnd: Date? = null
        private set
    var showTimeEnd: Date? = null
        private set
    var price: String? = null
        private set
    var ticketLink: String? = null
        private set
    var livestreamUrl: String? = null
        private set
    var target: ScheduleItem? = null
        private set

    /**
     * Only id is required, so the cursor constructor can call this(contentId) and get null or
     * false for everything else.
     */
    constructor(id: Int,
                tags: List<TagManager.Tag?>? = null,
                venue: Venue? = null,
                refDate: Date? = null,
                showDateStart: Date? = null,
                showTimeStart: Date? = null,
                showDateEnd: Date? = null,
                showTimeEnd: Date? = null,
                target: ScheduleItem? = null,
                price: String? = null,
                ticketLink: String? = null,
                livestreamUrl: String? = null,
                isFavorite: Boolean = false) {
        // Runs for every instance, including cursor-built ones, because the cursor constructor
        // delegates here first.
        showEnabled = AppConfig.contentType == ContentTypes.ContentType.Show
        this.tags = tags as List<TagManager.Tag>?
        this.id = id
        this.venue = venue
        this.refDate = refDate
        this.showDateStart = showDateStart
        this.showTimeStart = showTimeStart
        this.showDateEnd = showDateEnd
        this.showTimeEnd = showTimeEnd
        this.target = target
        this.price = price
        this.ticketLink = ticketLink
        this.livestreamUrl = livestreamUrl
        this.isFavorite = isFavorite
    }

    /**
     * Returns null instead of throwing when reading Id or Title raises IllegalArgumentException,
     * so the caller's target simply stays null.
     */
    private fun buildFallbackShow(cursor: Cursor): ScheduleItem? {
        var result: ScheduleItem?
        try {
            val title = CursorUtils.getString(cursor, "Title")
            result = Event2(id = CursorUtils.getInt(cursor, "Id"), title = title)
        } catch (e: IllegalArgumentException) {
            result = null
        }
        return result
    }

    /**
     * A venue is built only when VenueTitle holds a value. It gets id -1 and a null context, so it
     * carries titles, coordinates and pin fields but no tags, links or rating.
     */
    private fun buildFallbackVenue(cursor: Cursor): Venue? {
        var fallbackVenue: Venue? = null
        try {
            val venueTitle = CursorUtils.getNullableString(cursor, "VenueTitle")
            if (venueTitle != null) {
                fallbackVenue = Venue(cursor, -1, null)
            }
        } catch (e: IllegalArgumentException) {
            fallbackVenue = null
        }
        return fallbackVenue
    }

    /**
     * The show id comes from contentId, not from any column of the row.
     */
    constructor(cursor: Cursor, contentId: Int, context: Context?) : this(contentId) {
        try {
            // If VenueId, or any read inside Venue, throws IllegalArgumentException, venue stays
            // null and the fallback at the end gets its turn.
            venue = Venue(cursor, CursorUtils.getInt(cursor, "VenueId"), null)
        } catch (e: IllegalArgumentException) {
            // Ignored
        }
        refDate = CursorUtils.getDate(cursor, "RefDate")
        showDateStart = CursorUtils.getDate(cursor, "ShowDateStart")
        showTimeStart = CursorUtils.getTime(cursor, "ShowTimeStart")
        showDateEnd = CursorUtils.getDate(cursor, "ShowDateEnd")

        //hide the end time if needed
        if (ConfigManager2.getInstance(context).getBoolean("schedule_is_endtime_displayed")) {
            showTimeEnd = CursorUtils.getTime(cursor, "ShowTimeEnd")
        } else {
            showTimeEnd = null
        }

        price = CursorUtils.getString(cursor, "ShowPrice")
        ticketLink = CursorUtils.getString(cursor, "ShowLinkTicket")
        livestreamUrl = CursorUtils.getString(cursor, "LivestreamUrl")
        if (context != null) {
            // Tags are matched against the row's Tags string using this show's type, 1.
            setTags(TagMatcher(type, null).findMatchingTags(context, CursorUtils.getString(cursor, "Tags")))
            if (showEnabled) {
                // Looked up by type 1 and contentId; without a context or with shows disabled,
                // isFavorite stays false.
                isFavorite = GOFavoriteManager.getInstance(context).isFavorite(type, contentId)
            }
        }
        try {
            // For example, ObjectType 2 with ObjectId 15 yields an Artist2 for id 15, while
            // ObjectType 7 yields an Event2. If either read throws, target stays null.
            val targetType = CursorUtils.getInt(cursor, "ObjectType")
            val targetId = CursorUtils.getInt(cursor, "ObjectId")
            // Type 2 is an artist; every other type is read as an event
            when (targetType) {
                0 -> target = Event2(cursor, targetId, context)
                2 -> target = Artist2(cursor, targetId, context)
                else -> target = Event2(cursor, targetId, context)
            }
        } catch (e: IllegalArgumentException) {
            // Ignore
        }
        // Placed after the main venue attempt so the fallback is used only when that attempt
        // failed.
        if (venue == null) {
            venue = buildFallbackVenue(cursor)
        }

        // Fall back to an event built from the row's own Id and Title columns
        if (target == null) {
            target = buildFallbackShow(cursor)
        }
    }

    /**
     * Also called from the cursor constructor; the list is stored as given, with no copy.
     */
    fun setTags(tags: List<TagManager.Tag?>?) {
        this.tags = tags as List<TagManager.Tag>?
    }
}
