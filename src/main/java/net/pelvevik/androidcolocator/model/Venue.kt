/*
 * Builds a venue record either from explicit values or from a cursor row whose titles may sit in
 * joined VenueTitle and VenueSubtitle columns or in plain Title and Subtitle ones. The cursor
 * constructor always reads titles, photo, coordinates, description and pin fields. Only with a
 * non-null context does it add matched tags, links built from six link columns, and a rating when
 * both a config flag and the row allow it. isSaved later combines the stored coordinates with
 * MapManager to report whether a pin or a full coordinate pair exists.
 */
package net.pelvevik.androidcolocator.model

import android.content.Context
import android.database.Cursor
import android.graphics.Color

import com.allevan.android.goevent.goframework.manager.ConfigManager2
import com.allevan.android.goevent.goframework.manager.TagManager

import net.pelvevik.androidcolocator.content.ContentItem
import net.pelvevik.androidcolocator.fancam.CursorUtils
import net.pelvevik.androidcolocator.common.LinkFactory
import net.pelvevik.androidcolocator.maps.MapManager
import net.pelvevik.androidcolocator.model2.Rating
import net.pelvevik.androidcolocator.ratings.RatingManager
import net.pelvevik.androidcolocator.h8.TagMatcher

class Venue : ContentItem {
    override val type = 4
    private val typeName = "Venue"
    override var id = 0
        private set
    var photoCredit: String? = null
        private set
    var latitude: Double? = null
        private set
    var longitude: Double? = null
        private set
    var description: String? = null
        private set
    override var photoSuffix: String? = null
        private set
    var pinImage: String? = null
        private set
    var pinColorStr: String? = null
        private set
    var tags: List<TagManager.Tag>? = null
        private set
    var rating: Rating? = null
        private set
    var isRateable = false
        private set
    var links: List<Link>? = null
        private set
    /**
     * Holds the music-service links built from the same six link columns; it is only ever written.
     */
    private var relatedItems: List<Link>? = null
    var title: String? = null
        private set
    var subtitle: String? = null
        private set

    fun setTags(tags: List<TagManager.Tag?>?) {
        this.tags = tags as List<TagManager.Tag>?
    }

    fun setLinks(links: List<Link>?) {
        this.links = links
    }

    fun setRelatedItems(relatedItems: List<Link>?) {
        this.relatedItems = relatedItems
    }

    fun setRating(rating: Rating?) {
        this.rating = rating
    }

    fun setRateable(rateable: Boolean) {
        isRateable = rateable
    }

    // The parsed color is not kept
    fun setPinColor(pinColor: Int?) {
    }

    /**
     * Only id is required, so the cursor constructors can delegate with this(venueId) and fill
     * fields afterwards.
     */
    constructor(id: Int,
                tags: List<TagManager.Tag?>? = null,
                photoCredit: String? = null,
                latitude: Double? = null,
                longitude: Double? = null,
                rating: Rating? = null,
                isRateable: Boolean = false,
                title: String? = null,
                subtitle: String? = null,
                description: String? = null,
                photoSuffix: String? = null,
                pinImage: String? = null,
                pinColor: Int? = null,
                pinColorStr: String? = null,
                links: List<Link>? = null,
                relatedItems: List<Link>? = null) {
        this.id = id
        this.tags = tags as List<TagManager.Tag>?
        this.photoCredit = photoCredit
        this.latitude = latitude
        this.longitude = longitude
        this.rating = rating
        this.isRateable = isRateable
        this.title = title
        this.subtitle = subtitle
        this.description = description
        this.photoSuffix = photoSuffix
        this.pinImage = pinImage
        this.pinColorStr = pinColorStr
        this.links = links
        this.relatedItems = relatedItems
    }

    /**
     * Takes the venue id from the row's own Id column; Show instead passes the VenueId column
     * explicitly.
     */
    constructor(cursor: Cursor, context: Context?) : this(cursor, CursorUtils.getInt(cursor, "Id"), context)

    constructor(cursor: Cursor, venueId: Int, context: Context?) : this(venueId) {
        loadTitles(cursor)
        photoCredit = CursorUtils.getString(cursor, "PhotoCredit")
        // Both coordinates go through readCoordinate, so a stored 0.0 becomes null here.
        latitude = readCoordinate(cursor, "Latitude")
        longitude = readCoordinate(cursor, "Longitude")
        description = CursorUtils.getString(cursor, "Description")
        photoSuffix = CursorUtils.getString(cursor, "PhotoSuffix")
        pinImage = CursorUtils.getString(cursor, "PinImage")
        val pinColorValue = CursorUtils.getString(cursor, "PinColor") // possibly null
        // Color.parseColor throws IllegalArgumentException for strings it does not recognise; the
        // catch lets construction continue.
        pinColorValue?.let {
            try {
                setPinColor(Color.parseColor(it))
            } catch (ex: IllegalArgumentException) {
                val errorMsg = "Could not parse '$pinColorStr' for pinColor"
            }
        }
        // The raw string is kept whether or not parsing succeeded, and stays null when the column
        // was null.
        pinColorStr = pinColorValue
        if (context != null) {
            setTags(TagMatcher(type, null).findMatchingTags(context, CursorUtils.getString(cursor, "Tags")))
            // The same six-entry list goes to both LinkFactory builders, which produce the website
            // list and the music-service list.
            val links = listOf(
                    CursorUtils.getString(cursor, "Link1"),
                    CursorUtils.getString(cursor, "Link2"),
                    CursorUtils.getString(cursor, "Link3"),
                    CursorUtils.getString(cursor, "Link4"),
                    CursorUtils.getString(cursor, "Link5"),
                    CursorUtils.getString(cursor, "Link6"))
            setLinks(LinkFactory.buildWebsiteLinks(context, links))
            setRelatedItems(LinkFactory.buildMusicServiceLinks(context, links))
            // isRateable is read from the row only when this flag is on; otherwise it keeps false
            // from the primary constructor and rating ends up null.
            val ratingEnabled = ConfigManager2.getInstance(context).getBoolean("object_rating_enabled")
            var rating: Rating? = null
            if (ratingEnabled) {
                isRateable = CursorUtils.getBoolean(cursor, "Rateable")
                if (isRateable) {
                    // The rating is fetched by this venue's type, 4, and the venue id passed in,
                    // not by any rating column.
                    rating = RatingManager.getInstance(context).getRating(type, venueId)
                }
            }
            // Set even when null, so a non-rateable venue explicitly carries no rating.
            setRating(rating)
        }
    }

    /**
     * Title and subtitle are resolved independently. A missing VenueTitle column falls back to
     * Title, but a present VenueTitle holding null gives a null title with no fallback.
     */
    private fun loadTitles(cursor: Cursor) {
        try {
            val venueTitle = CursorUtils.getNullableString(cursor, "VenueTitle")
            title = venueTitle
        } catch (ex: IllegalArgumentException) {
            // Fall back to the non-joined Title column
            title = CursorUtils.getString(cursor, "Title")
        }
        try {
            val venueSubtitle = CursorUtils.getNullableString(cursor, "VenueSubtitle")
            subtitle = venueSubtitle
        } catch (ex: IllegalArgumentException) {
            // Fall back to the non-joined Subtitle column
            subtitle = CursorUtils.getString(cursor, "Subtitle")
        }
    }

    // A zero coordinate counts as missing
    private fun readCoordinate(cursor: Cursor, columnName: String): Double? {
        // For example, null gives null, 0.0 gives null, and 59.91 gives 59.91.
        val coordinate = CursorUtils.getDouble(cursor, columnName)
        return if (coordinate == null || coordinate == 0.0) {
            null
        } else coordinate
    }

    /**
     * @return true if the venue has a pin in MapManager or has both coordinates
     */
    fun isSaved(context: Context?): Boolean {
        // With a null context this returns false, even when both coordinates are set.
        var saved = false
        if (context != null) {
            // Since && binds tighter than ||, this means a MapManager pin, or both coordinates.
            // For example, no pin with latitude 59.9 and longitude null gives false.
            saved = MapManager.getInstance(context).getMapForVenue(id) != null || latitude != null && longitude != null
        }
        return saved
    }
}
