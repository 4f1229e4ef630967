/*
 * Shows one event in detail, loaded by the id passed in its arguments. onCreate reads that id and
 * loads the event row from the local database. onCreateView then inflates the data-binding layout,
 * installs adapters on its lists, binds the event, and fills the lists with shows, artists and
 * favorite sets queried for the same id, so onCreate has to run first for the event to appear. The
 * listener objects kept as fields are handed to the adapters and the binding, and send clicks back
 * through this fragment as URL openings, fragment starts or activity starts. showsAdapter and
 * headerImage are kept so those listeners can update the screen after it is built.
 */
package net.pelvevik.androidcolocator.event

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allevan.android.goevent.goframework.DetailIntentFactory
import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.goframework.manager.ConfigManager2
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.adapters.BaseItemAdapter
import net.pelvevik.androidcolocator.adapters.FriendAdapter
import net.pelvevik.androidcolocator.adapters.LinkItemAdapter
import net.pelvevik.androidcolocator.adapters.ShowAdapter
import net.pelvevik.androidcolocator.adapters.SpeakerAdapter
import net.pelvevik.androidcolocator.adapters.TagAdapter
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.binding.DetailBinding
import net.pelvevik.androidcolocator.common.ImageViewBindings
import net.pelvevik.androidcolocator.common.LinkOpener
import net.pelvevik.androidcolocator.config.AppConfig
import net.pelvevik.androidcolocator.config.ContentTypes
import net.pelvevik.androidcolocator.database.DatabaseManager
import net.pelvevik.androidcolocator.dialog.ActionDialog
import net.pelvevik.androidcolocator.listeners.FavoriteListener
import net.pelvevik.androidcolocator.listeners.ItemActionHandler
import net.pelvevik.androidcolocator.listeners.ItemSelectionListener
import net.pelvevik.androidcolocator.listeners.LinkClickListener
import net.pelvevik.androidcolocator.listeners.LinkListener
import net.pelvevik.androidcolocator.listeners.ShowClickListener
import net.pelvevik.androidcolocator.model.Event2
import net.pelvevik.androidcolocator.model.Friend
import net.pelvevik.androidcolocator.model.Link
import net.pelvevik.androidcolocator.model.Schedule
import net.pelvevik.androidcolocator.model.ScheduleItem
import net.pelvevik.androidcolocator.model.Show
import net.pelvevik.androidcolocator.fancam.CursorUtils
import net.pelvevik.androidcolocator.sql.DatabaseQueries
import java.util.Locale

/**
 * Detail view for Events.
 */
class EventDetailFragment : GOBaseFragment() {

    //region Private Member Variables
    //-----------------------------------------------------------------------------
    private var eventId = 0
    /**
     * Stays 0 in this class and is passed as the object type when reading favorite sets.
     */
    private var objectType = 0
    /**
     * Null until onCreate loads it, and also null when the query returns no row for eventId.
     */
    private var event: Event2? = null
    /**
     * Created in setupRecyclers and kept so adapterListener can tell it about favorite changes.
     */
    private var showsAdapter: ShowAdapter? = null
    /**
     * Set from the binding's hero image in onCreateView; favoriteListener redraws its favorite
     * state.
     */
    private var headerImage: ImageView? = null
    private val logTag = "ArtistDetailFragment"
    /**
     * Fallback id used when the arguments are null or lack the event id key.
     */
    private val noId = -1
    //endregion

    //region Event Listeners
    //-----------------------------------------------------------------------------
    private val linkListener = object : LinkClickListener {
        override fun onLinkClicked(context: Context, link: Link) {
            event?.title?.let {
                GOAnalyticsManager.from(context).track(ViewMetric.forLink(null, link.url, it))
            }

            LinkOpener().openUrlInFragment(context, this@EventDetailFragment,
                    link.url)
        }
    }

    /**
     * Given to the gallery list adapter; unlike linkListener it opens URLs without analytics, and
     * it also starts intents the adapter builds.
     */
    private val actionListener = object : LinkListener {
        override fun onLinkClicked(context: Context, link: Link) {
            LinkOpener().openUrlInFragment(context, this@EventDetailFragment,
                    link.url)
        }

        override fun onIntentCreated(intent: Intent) {
            startActivity(intent)
        }
    }

    /**
     * Given to the sessions list adapter, so a selected item opens its fragment with this fragment
     * as host.
     */
    private val fragmentListener = object : ItemSelectionListener {
        override fun onFragmentSelected(fragmentClass: Class<out GOBaseFragment>, args: Bundle) {
            startFragment(this@EventDetailFragment, fragmentClass, args)
        }
    }

    /**
     * Given to ShowAdapter as its show listener for clicks, favorite changes and navigation from
     * the shows list.
     */
    private val adapterListener = object : ShowClickListener {
        override fun onFavoriteChanged(id: Int?) {
            // The ?. call does nothing if setupRecyclers has not created the adapter yet.
            showsAdapter?.notifyFavoriteChanged(id)
        }

        override fun onStartActivity(intent: Intent) {
            startActivity(intent)
        }

        override fun onShowClick(item: ScheduleItem?) {
            // A null item is ignored; otherwise the item's type and id pick the detail screen.
            // requireContext throws if the fragment is not attached.
            item?.let { startActivity(DetailIntentFactory.create(requireContext(), it.type, it.id)) }
        }

        override fun onFragmentSelected(fragmentClass: Class<out GOBaseFragment>, args: Bundle) {
            startFragment(this@EventDetailFragment, fragmentClass, args)
        }
    }

    /**
     * Set as the binding's item action, receiving favorite toggles and action clicks from the
     * header.
     */
    private val favoriteListener = object : ItemActionHandler {
        override fun onFavoriteChanged(isFavorite: Boolean) {
            // Does nothing before onCreateView has stored the hero image.
            headerImage?.let {
                ImageViewBindings.setFavorite(it, isFavorite)
            }
        }

        // The event parameter comes from the caller and shadows the field; a null event shows no
        // dialog.
        override fun onActionClicked(context: Context, event: Event2?) {
            event?.let {
                val dialog = ActionDialog(it)
                dialog.setTitle(it.title)
                // The dialog is built and shown only while the fragment is attached to an
                // activity.
                activity?.let { activity ->
                    dialog.build(context, activity)
                            .setActivity(activity)
                            .show()
                }
            }
        }
    }

    /**
     * Given to ShowAdapter as its favorite listener; only a non-null intent is started.
     */
    private val ticketListener = object : FavoriteListener {
        override fun onIntentResult(intent: Intent?) {
            if (intent != null) {
                startActivity(intent)
            } else {
                logTag
            }
        }
    }
    //endregion

    //region GOBaseFragment Lifecycle
    //-----------------------------------------------------------------------------
    override val viewMetric: ViewMetric
        get() {
        // With event id 42 and title "Jazz Night" this reports "42" and "Jazz Night"; with no
        // event both strings become "null".
        return ViewMetric.forEvent("${event?.id}", event?.title.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        // getInt returns noId when the key is missing, and the elvis operator covers null
        // arguments, so eventId is -1 in both cases.
        eventId = args?.getInt("com.allevan.android.goevent.extra.GOEVENT_ID", noId) ?: noId

        // Without an activity nothing is loaded and event stays null.
        activity?.let {
            event = loadEvent(it, eventId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflated with attachToRoot false because the fragment returns the root view itself.
        val binding = DataBindingUtil.inflate<DetailBinding>(inflater, R.layout.event_details_view,
                container, false)
        // "available" hides the share button, as share_hidden does on the favourites screen.
        binding.setAvailable(ConfigManager2.getInstance(context).getBoolean("share_hidden"))

        headerImage = binding.heroImage
        // Also creates showsAdapter, which adapterListener uses later.
        setupRecyclers(binding)

        // May be null, in which case the layout is bound without an event.
        binding.item = event
        binding.setItemAction(favoriteListener)

        // The queries are keyed by eventId even when no event row was found. Shows go to the
        // speakers binding, artists to sessions and favorite sets to tags.
        activity?.let {
            binding.setSpeakers(loadShows(it, eventId))
            binding.setSessions(loadArtists(it, eventId))
            binding.setTags(loadFavorites(it, eventId))
        }

        // Expanded only when the app's content type is ArtistEvent.
        binding.setExpanded(ContentTypes.ContentType.ArtistEvent == AppConfig.contentType)

        // The description is parsed as HTML; a null item or null description hides the text view
        // instead.
        binding.item?.description?.let {
            // From Android N the mode flag is required; older versions only have the one-argument
            // call.
            val html: Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(it)
            }
            // LinkOpener rewrites the URL spans of the parsed HTML before the text is shown.
            binding.titleText.text = LinkOpener().replaceUrlSpans(context, html)
        } ?: run {
            binding.titleText.visibility = View.GONE
        }

        // Analytics
        context?.let {
            // With no loaded event or title, for example when the id was missing, the title is
            // sent as the string "null".
            GOAnalyticsManager.from(it).track(ViewMetric.forEventView(
                    "${event?.id}",
                    event?.title.toString(),
                    null))
        }

        return binding.root
    }
    //endregion

    //region Private Functions
    //-----------------------------------------------------------------------------
    private fun loadFavorites(context: Context, id: Int): List<Friend>? {
        // Uses objectType, which is 0, with the event id. A non-null result is copied into a new
        // ArrayList, and null is returned as null.
        val favorites = GOFavoriteManager.getInstance(context).getFavoriteSets(objectType, id)
        return if (favorites != null) {
            ArrayList(favorites)
        } else null
    }

    private fun loadShows(context: Context, id: Int): List<Show> {
        val shows = ArrayList<Show>()
        // Locale.US keeps the digits ASCII; id 7 gives "Shows.object_id = 7 AND Shows.object_type
        // = 0".
        val request = String.format(Locale.US, SHOWS_REQUEST_SQL, id, 0)
        val cursor = DatabaseQueries.query(DatabaseManager.getInstance(context).database, request)
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val showId = CursorUtils.getInt(cursor, "ShowId")
                val refDate = CursorUtils.getDate(cursor, "RefDate")
                // A row becomes a Show only when ShowId is above 0 and RefDate parses to a date;
                // other rows are skipped.
                if (showId > 0 && refDate != null) {
                    shows.add(Show(cursor, showId, context))
                }
            }
            cursor.close()
        }
        return shows
    }

    private fun loadArtists(context: Context, id: Int): List<Schedule> {
        val artists = ArrayList<Schedule>()
        // Only the event id is substituted, so these rows are not filtered by object type.
        val request = String.format(Locale.US, ARTISTS_REQUEST_SQL, id)
        val cursor = DatabaseQueries.query(DatabaseManager.getInstance(context).database, request)
        if (cursor != null) {
            var schedule: Schedule
            // skip artists whose title is already listed
            while (cursor.moveToNext()) {
                // Rows come in the query's sort order, so among rows with the same artist title
                // the first one is kept.
                schedule = Schedule(cursor, context)
                if (!hasArtistWithTitle(artists, schedule)) {
                    artists.add(schedule)
                }
            }
            cursor.close()
        }
        return artists
    }

    /**
     * Linear scan over the kept schedules comparing artist titles with ==, so a null artist or
     * title matches another null. Titles "A", "A", "B" keep the first "A" and "B".
     */
    private fun hasArtistWithTitle(artists: ArrayList<Schedule>, schedule: Schedule): Boolean {
        for (item in artists) {
            if (item.artist?.title == schedule.artist?.title) {
                return true
            }
        }
        return false
    }

    /**
     * Reads only the first row; returns null when the cursor is null or empty.
     */
    private fun loadEvent(context: Context, id: Int): Event2? {
        val request = String.format(Locale.US, EVENT_REQUEST_SQL, id)
        val cursor = DatabaseQueries.query(DatabaseManager.getInstance(context).database, request)
        if (cursor != null) {
            var detailed: Event2? = null
            if (cursor.moveToFirst()) {
                detailed = Event2(cursor, context)
            }
            cursor.close()
            return detailed
        }
        return null
    }

    /**
     * Horizontal list with a new FriendAdapter and fixed size, since its items do not change its
     * size.
     */
    private fun setupHorizontalRecycler(view: RecyclerView) {
        view.adapter = FriendAdapter()
        view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view.setHasFixedSize(true)
    }

    /**
     * A null adapter leaves any existing adapter in place. The list is vertical, may change size,
     * and has nested scrolling turned off.
     */
    private fun setupRecycler(view: RecyclerView, adapter: BaseItemAdapter<*>?) {
        if (adapter != null) {
            view.adapter = adapter
        }
        view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view.setHasFixedSize(false)
        view.isNestedScrollingEnabled = false
    }

    /**
     * Adapter per list: relatedList gets tags, tagsList the shows adapter, sessionsList the
     * speaker adapter, galleryList and linksList link adapters with actionListener and
     * linkListener.
     */
    private fun setupRecyclers(binding: DetailBinding) {
        setupRecycler(binding.relatedList, TagAdapter())
        showsAdapter = ShowAdapter(showListener = adapterListener,
                favoriteListener = ticketListener)
        setupRecycler(binding.tagsList, showsAdapter)
        setupRecycler(binding.sessionsList, SpeakerAdapter(listener = fragmentListener))
        setupRecycler(binding.galleryList, LinkItemAdapter(listener = actionListener))
        setupRecycler(binding.linksList, LinkItemAdapter(listener = linkListener))
        setupHorizontalRecycler(binding.speakersList)
    }
    //endregion

    //region Companion Object
    //-----------------------------------------------------------------------------
    companion object {
        /**
         * %1$d takes the event id, so the query matches at most the row with that _id.
         */
        private const val EVENT_REQUEST_SQL = "SELECT " +
                "Events._id             AS Id, " +
                "Events.title            AS Title, " +
                "Events.subtitle        AS Subtitle, " +
                "Events.photo_credit    AS PhotoCredit, " +
                "Events.photo_credit2    AS PhotoCredit2, " +
                "Events.photo_suffix   AS PhotoSuffix, " +
                "Events.photo_suffix2  AS PhotoSuffix2, " +
                "Events.description        AS Description, " +
                "Events.link1            AS Link1, " +
                "Events.link2            AS Link2, " +
                "Events.link3            AS Link3, " +
                "Events.link4            AS Link4, " +
                "Events.link5            AS Link5, " +
                "Events.link6            AS Link6, " +
                "Events.generic1        AS Generic1, " +
                "Events.generic2        AS Generic2, " +
                "Events.generic3        AS Generic3, " +
                "Events.generic4        AS Generic4, " +
                "Events.generic5        AS Generic5, " +
                "Events.generic6        AS Generic6, " +
                "Events.tags         AS Tags " +
                "FROM Events " +
                "WHERE Events._id = %1\$d"

        /**
         * Joins shows whose object_id is the event to their performances and artists, with TagType
         * fixed at 2. TitleOrder drops "the " for sorting, so "The Band" sorts as "band"; %%
         * becomes % after String.format. Artists with a sort_order come first, then date, start
         * time with nulls last, then localized title and subtitle.
         */
        private const val ARTISTS_REQUEST_SQL = "SELECT DISTINCT " +
                "Artists._id        AS Id, " +
                "Artists.title       AS Title, " +
                "Artists.subtitle   AS Subtitle, " +
                "Artists.photo_suffix   AS PhotoSuffix, " +
                "Artists.tags       AS Tags, " +
                "2                   AS TagType, " +
                "Performances.date_start AS DateStart, " +
                "Performances.time_start AS TimeStart, " +
                "Performances.date_end   AS DateEnd, " +
                "Performances.time_end   AS TimeEnd, " +
                "CASE " +
                    "WHEN LOWER(Artists.title) LIKE 'the %%' " +
                    "THEN REPLACE(LOWER(Artists.title), 'the ', '') " +
                    "ELSE LOWER(Artists.title) " +
                "END AS TitleOrder " +
                "FROM Shows, " +
                "Performances, " +
                "Artists " +
                "WHERE Shows.object_id = %1\$d " +
                "AND Performances.show_id = Shows._id " +
                "AND Artists._id = Performances.artist_id " +
                "ORDER BY Artists.sort_order IS NULL, " +
                "Artists.sort_order, " +
                "Performances.date_start, Performances.time_start IS NULL, " +
                "Performances.time_start, " +
                "TitleOrder COLLATE LOCALIZED, " +
                "Subtitle COLLATE LOCALIZED ASC"

        /**
         * %1$d is the event id and %2$d the object type. Shows without a venue title or start date
         * are left out, and the result is ordered by sort order, date and time.
         */
        private const val SHOWS_REQUEST_SQL = "SELECT DISTINCT " +
                "Shows._id            AS ShowId, " +
                "Shows.ref_date       AS RefDate, " +
                "Shows.date_start     AS ShowDateStart, " +
                "Shows.time_start     AS ShowTimeStart, " +
                "Shows.date_end       AS ShowDateEnd, " +
                "Shows.time_end       AS ShowTimeEnd, " +
                "Venues.title          AS VenueTitle, " +
                "Shows.link_ticket    AS ShowLinkTicket, " +
                "Shows.price          AS ShowPrice, " +
                "Shows.livestream_url AS LivestreamUrl, " +
                "Venues._id           AS VenueId, " +
                "Venues.subtitle      AS VenueSubtitle, " +
                "Venues.gps_latitude  AS Latitude, " +
                "Venues.gps_longitude AS Longitude, " +
                "Venues.pin_image     AS PinImage, " +
                "Venues.pin_color     AS PinColor, " +
                "Venues.is_rateable   AS Rateable, " +
                "Shows.tags           AS Tags " +
                "FROM Shows, Venues " +
                "WHERE Shows.object_id = %1\$d " +
                "AND Shows.object_type = %2\$d " +
                "AND Shows.venue_id = Venues._id " +
                "AND Venues.title IS NOT NULL " +
                "AND Shows.date_start IS NOT NULL " +
                "ORDER BY Shows.sort_order, Shows.date_start, Shows.time_start ASC"
    }
    //endregion
}
