package net.pelvevik.androidcolocator.metrics

import com.allevan.android.goevent.modules.base.discover.DiscoverFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One analytics record: a screen view or an event. The name is the event name sent to the
 * providers, the type the group some providers sort it by, and params its string values.
 */
class ViewMetric(
    val type: Type,
    val name: String,
    val params: HashMap<String, String>
) {
    enum class Type {
        Fragment,
        Authentication,
        Streaming,
        Permissions,
        Artist,
        Notifications,
        Favorites,
        Event,
        Show,
        Venue,
        Map,
        Search,
        Ordering,
        Photos,
        News,
        Share,
        Menu,
        Onboarding,
        Ads
    }

    /** Screen views and events of the events and the map. */
    companion object {
        private const val SCREEN_VIEW = "screen_view"

        /**
         * Null values are left out, as params hold strings only.
         */
        private fun params(vararg pairs: Pair<String, String?>): HashMap<String, String> {
            val map = HashMap<String, String>()
            for ((key, value) in pairs) {
                if (value != null) {
                    map[key] = value
                }
            }
            return map
        }

        private fun screen(screenName: String, vararg pairs: Pair<String, String?>): ViewMetric =
            ViewMetric(Type.Fragment, SCREEN_VIEW, params("screen_name" to screenName, *pairs))

        fun forEvent(id: String, title: String): ViewMetric =
            screen("EventDetail", "item_id" to id, "item_name" to title)

        fun forEventView(id: String, title: String, origin: String?): ViewMetric =
            ViewMetric(Type.Event, "event_details", params("item_id" to id, "item_name" to title, "origin" to origin))

        fun forLink(linkName: String?, url: String, title: String): ViewMetric =
            ViewMetric(Type.Event, "event_detail_link",
                params("link_name" to linkName, "origin" to title, "destination" to url))

        fun forMap(mapId: String): ViewMetric = screen("Map", "map_id" to mapId)

        fun forFilter(filterTitle: String): ViewMetric =
            ViewMetric(Type.Map, "map_filter", params("filter" to filterTitle))

        fun forMarker(title: String?, markerId: String?, mapId: String): ViewMetric =
            ViewMetric(Type.Map, "map_marker", params("item_name" to title, "item_id" to markerId, "map_id" to mapId))
    }

    object SearchMetric {
        enum class ObjectType(val type: String) {
            EVENT("event"),
            SHOW("show"),
            ARTIST("artist"),
            MAP("map"),
            VENUE("venue")
        }

        @JvmStatic
        fun forQuery(query: String): ViewMetric =
            ViewMetric(Type.Search, "search", params("search_term" to query))

        @JvmStatic
        fun forObjectType(type: String): ViewMetric =
            ViewMetric(Type.Search, "search_type", params("content_type" to type))
    }

    object EventMetric {
        @JvmStatic
        fun search(query: String): ViewMetric =
            ViewMetric(Type.Event, "event_search", params("search_term" to query))
    }

    object ShowMetric {
        @JvmStatic
        fun search(query: String): ViewMetric =
            ViewMetric(Type.Show, "show_search", params("search_term" to query))
    }

    object MapMetric {
        @JvmStatic
        fun search(query: String): ViewMetric =
            ViewMetric(Type.Map, "map_search", params("search_term" to query))
    }

    /** Artists. */
    object MetricBuilder {
        @JvmStatic
        fun search(query: String): ViewMetric =
            ViewMetric(Type.Artist, "artist_search", params("search_term" to query))

        @JvmStatic
        fun screenView(id: String, title: String): ViewMetric =
            screen("ArtistDetail", "item_id" to id, "item_name" to title)

        @JvmStatic
        fun detailView(id: String, title: String, origin: String?): ViewMetric =
            ViewMetric(Type.Artist, "artist_details", params("item_id" to id, "item_name" to title, "origin" to origin))

        @JvmStatic
        fun linkClick(linkName: String?, url: String, title: String): ViewMetric =
            ViewMetric(Type.Artist, "artist_detail_link",
                params("link_name" to linkName, "origin" to title, "destination" to url))
    }

    /** Venues. */
    object AnalyticsEvents {
        @JvmStatic
        fun venueList(): ViewMetric = screen("VenueList")

        @JvmStatic
        fun search(query: String): ViewMetric =
            ViewMetric(Type.Venue, "venue_search", params("search_term" to query))

        @JvmStatic
        fun screenView(contentId: String, contentTitle: String): ViewMetric =
            screen("VenueDetail", "item_id" to contentId, "item_name" to contentTitle)

        @JvmStatic
        fun venueOpened(contentId: String, contentTitle: String): ViewMetric =
            ViewMetric(Type.Venue, "venue_details", params("item_id" to contentId, "item_name" to contentTitle))

        @JvmStatic
        fun linkClicked(linkName: String?, url: String, venueTitle: String): ViewMetric =
            ViewMetric(Type.Venue, "venue_detail_link",
                params("link_name" to linkName, "origin" to venueTitle, "destination" to url))
    }

    /** The schedule, by day shown. */
    object Schedule {
        private fun format(date: Date?): String? = date?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(it) }

        @JvmStatic
        fun metricForDate(date: Date?): ViewMetric = screen("Schedule", "date" to format(date))

        @JvmStatic
        fun analyticsMetricForDate(date: Date?): ViewMetric =
            ViewMetric(Type.Event, "schedule_date", params("date" to format(date)))
    }

    /** Artist, event and show lists. */
    object Factory {
        @JvmStatic
        fun forArtistList(): ViewMetric = screen("ArtistList")

        @JvmStatic
        fun create(): ViewMetric = screen("ShowList")

        @JvmStatic
        fun createItemMetric(id: String, origin: String?, title: String?): ViewMetric =
            ViewMetric(Type.Show, "show_details", params("item_id" to id, "origin" to origin, "item_name" to title))
    }

    /** The audio player. */
    object MetricsType {
        @JvmStatic
        fun forPlayer(indicator: String): ViewMetric = screen("Player", "content_type" to indicator)

        @JvmStatic
        fun forTopTracks(indicator: String): ViewMetric = screen("TopTracks", "content_type" to indicator)
    }

    /** Onboarding steps. */
    object AudioProvider {
        enum class OnboardingSection(val title: String) {
            LOCATION("location"),
            NOTIFICATION("notification"),
            LIVENATION("livenation"),
            FACEBOOK("facebook"),
            PRIVACY("privacy"),
            SHOWCLIX("showclix"),
            DEEZER("deezer")
        }

        @JvmStatic
        fun fromName(screenName: String): ViewMetric = screen(screenName)

        @JvmStatic
        fun fromTitle(title: String): ViewMetric =
            ViewMetric(Type.Onboarding, "onboarding_section", params("section" to title))
    }

    object ShowclixLogin {
        @JvmStatic
        fun event(): ViewMetric = ViewMetric(Type.Authentication, "login", params("method" to "showclix"))
    }

    object Notification {
        @JvmStatic
        fun listView(): ViewMetric = screen("NotificationList")

        /** A notification opened by the user. */
        @JvmStatic
        fun event(id: String?, provider: String?): ViewMetric =
            ViewMetric(Type.Notifications, "notification_open", params("item_id" to id, "provider" to provider))

        /** A notification received and built. */
        @JvmStatic
        fun trackingEvent(id: String?, provider: String?): ViewMetric =
            ViewMetric(Type.Notifications, "notification_receive", params("item_id" to id, "provider" to provider))
    }

    object Permission {
        enum class PermissionType(val key: String) {
            LOCATION("location"),
            NOTIFICATION("notification"),
            CAMERA("camera"),
            BLUETOOTH("bluetooth")
        }

        /** A permission or system switch found changed; the name is its key. */
        @JvmStatic
        fun changed(key: String, enabled: Boolean, origin: String?): ViewMetric =
            ViewMetric(Type.Permissions, key, params("enabled" to enabled.toString(), "origin" to origin))
    }

    object LeftMenu {
        @JvmStatic
        fun opened(): ViewMetric = ViewMetric(Type.Menu, "left_menu_open", HashMap())

        @JvmStatic
        fun featureSelected(feature: String, position: Int): ViewMetric =
            ViewMetric(Type.Menu, "left_menu_select", params("item_name" to feature, "index" to position.toString()))

        @JvmStatic
        fun sponsorClicked(): ViewMetric = ViewMetric(Type.Menu, "left_menu_sponsor", HashMap())
    }

    object Popup {
        @JvmStatic
        fun deezerShown(): ViewMetric = ViewMetric(Type.Streaming, "deezer_popup", HashMap())
    }

    object Share {
        @JvmStatic
        fun event(content: String, method: String?, sessionId: String?): ViewMetric =
            ViewMetric(Type.Share, "share", params("content" to content, "method" to method, "session_id" to sessionId))
    }

    object AdEventBuilder {
        @JvmStatic
        fun buildEvent(adId: String, link: String, screenName: String?): ViewMetric =
            ViewMetric(Type.Ads, "ad_click", params("item_id" to adId, "destination" to link, "screen_name" to screenName))
    }

    object ContentEventBuilder {
        @JvmStatic
        fun buildEvent(link: String, contentType: DiscoverFragment.DiscoverCategory): ViewMetric =
            ViewMetric(Type.Event, "content_click", params("destination" to link, "content_type" to contentType.getName()))
    }

    object Ordering {
        @JvmStatic
        fun vendorList(): ViewMetric = screen("OrderingVendors")

        @JvmStatic
        fun vendorItems(vendorId: String): ViewMetric = screen("OrderingVendorItems", "vendor_id" to vendorId)

        @JvmStatic
        fun itemDetail(vendorId: String?, itemId: String?): ViewMetric =
            screen("OrderingItemDetail", "vendor_id" to vendorId, "item_id" to itemId)

        @JvmStatic
        fun orderDetail(): ViewMetric = screen("OrderDetail")

        @JvmStatic
        fun addToCart(itemId: String?, itemName: String?, origin: String?, quantity: String?, vendorId: String?): ViewMetric =
            ViewMetric(Type.Ordering, "add_to_cart", params("item_id" to itemId, "item_name" to itemName,
                "origin" to origin, "quantity" to quantity, "vendor_id" to vendorId))

        @JvmStatic
        fun removeFromCart(itemId: String?, itemName: String?, origin: String?, quantity: String?, vendorId: String?): ViewMetric =
            ViewMetric(Type.Ordering, "remove_from_cart", params("item_id" to itemId, "item_name" to itemName,
                "origin" to origin, "quantity" to quantity, "vendor_id" to vendorId))

        @JvmStatic
        fun orderPlaced(amount: Number?, orderNumber: String?, origin: String?, vendorId: String?): ViewMetric =
            ViewMetric(Type.Ordering, "order_placed", params("price" to amount?.toString(),
                "transaction_id" to orderNumber, "origin" to origin, "vendor_id" to vendorId))
    }

    object Photos {
        @JvmStatic
        fun albumList(): ViewMetric = screen("AlbumList")

        @JvmStatic
        fun album(goeventId: String?, albumTitle: String?): ViewMetric =
            screen("Photos", "item_id" to goeventId, "item_name" to albumTitle)

        @JvmStatic
        fun photoPager(albumId: String, goeventId: String): ViewMetric =
            screen("PhotoPager", "album_id" to albumId, "item_id" to goeventId)
    }

    object News {
        @JvmStatic
        fun list(feedType: String): ViewMetric = screen("RssList", "content_type" to feedType)

        @JvmStatic
        fun detail(title: String?): ViewMetric = screen("RssDetail", "item_name" to title)
    }
}
