/*
 * Builds the detail screen for one artist and its lists of shows, related events, links and
 * favorite sets. onCreate reads the artist id from the arguments and loads the artist row.
 * onCreateView then inflates a data-binding layout, gives each list its adapter, and binds the
 * artist, its own shows, the events it performs in and its favorite sets. The listener objects
 * send taps in those lists to link opening, activity starts or fragment navigation. The fields
 * artist, showsAdapter and coverView are filled in that order and read later by the listeners.
 */
package net.pelvevik.androidcolocator.artist

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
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
import com.allevan.android.goevent.goframework.manager.PartnerType
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.adapters.BaseItemAdapter
import net.pelvevik.androidcolocator.adapters.FriendAdapter
import net.pelvevik.androidcolocator.adapters.LinkItemAdapter
import net.pelvevik.androidcolocator.adapters.LinkItemViewAdapter
import net.pelvevik.androidcolocator.adapters.ShowAdapter
import net.pelvevik.androidcolocator.adapters.TagAdapter
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.binding.ArtistDetailsBinding
import net.pelvevik.androidcolocator.common.ImageViewBindings
import net.pelvevik.androidcolocator.common.LinkOpener
import net.pelvevik.androidcolocator.config.AppConfig
import net.pelvevik.androidcolocator.config.ContentTypes
import net.pelvevik.androidcolocator.database.DatabaseManager
import net.pelvevik.androidcolocator.dialog.ActionDialog
import net.pelvevik.androidcolocator.listeners.ArtistActionListener
import net.pelvevik.androidcolocator.listeners.FavoriteListener
import net.pelvevik.androidcolocator.listeners.LinkClickListener
import net.pelvevik.androidcolocator.listeners.LinkListener
import net.pelvevik.androidcolocator.listeners.ShowClickListener
import net.pelvevik.androidcolocator.model.Artist2
import net.pelvevik.androidcolocator.model.Friend
import net.pelvevik.androidcolocator.model.Link
import net.pelvevik.androidcolocator.model.ScheduleItem
import net.pelvevik.androidcolocator.model.Show
import net.pelvevik.androidcolocator.fancam.CursorUtils
import net.pelvevik.androidcolocator.sql.DatabaseQueries
import java.util.Locale

class ArtistDetailFragment : GOBaseFragment() {

    /**
     * Used when the arguments bundle or its id entry is absent. loadArtist then queries _id = -1,
     * and artist stays null when no row matches.
     */
    private val noId = -1
    /**
     * Matched against Shows.object_type in loadOwnShows and passed to the favorite manager, so
     * both look up entries of the same object type.
     */
    private val artistObjectType = 2
    /**
     * Set once in onCreate and reused by all three loaders in onCreateView.
     */
    private var artistId = noId
    private val tag = "ArtistDetailFragment"
    /**
     * Held so navigationListener can pass favorite changes on to the own-shows list; it is null
     * until setupRecyclers runs.
     */
    private var showsAdapter: ShowAdapter? = null
    /**
     * Null when no row matches or when no activity was attached during onCreate.
     */
    private var artist: Artist2? = null
    /**
     * Held so artistListener can refresh the cover's favorite marker after the view is built.
     */
    private var coverView: ImageView? = null

    /**
     * Handles taps in the general links list. It tracks a link-click metric only when both the
     * artist and its title are non-null.
     */
    private val linkListener = object : LinkClickListener {
        override fun onLinkClicked(context: Context, link: Link) {
            artist?.run {
                title?.let {
                    GOAnalyticsManager.from(context).track(
                        ViewMetric.MetricBuilder.linkClick(null, link.url, it)
                    )
                }

            }

            // Runs whether or not the metric was tracked.
            LinkOpener().openUrlInFragment(context, this@ArtistDetailFragment, link.url)
        }
    }

    /**
     * Serves the cover and listen link lists: it opens links without tracking and starts any
     * intent an adapter hands back.
     */
    private val showListener = object : LinkListener {

        override fun onLinkClicked(context: Context, link: Link) {
            with(LinkOpener()) {
                openUrlInFragment(context, this@ArtistDetailFragment, link.url)
            }

        }

        override fun onIntentCreated(intent: Intent) {
            startActivity(intent)
        }
    }

    /**
     * Passed to both ShowAdapter instances as their showListener.
     */
    private val navigationListener = object : ShowClickListener {
        override fun onStartActivity(intent: Intent) {
            startActivity(intent)

        }

        override fun onShowClick(item: ScheduleItem?) {
            // A null item is ignored; otherwise the detail screen is chosen by the item's type and
            // id.
            item?.let { startActivity(DetailIntentFactory.create(requireContext(), it.type, it.id)) }
        }

        override fun onFragmentSelected(fragmentClass: Class<out GOBaseFragment>, args: Bundle) {
            startFragment(this@ArtistDetailFragment, fragmentClass, args)
        }

        // Only the own-shows adapter held in showsAdapter is notified; before setupRecyclers runs,
        // this does nothing.
        override fun onFavoriteChanged(id: Int?) {
            showsAdapter?.notifyFavoriteChanged(id)
        }
    }

    /**
     * Given to the own-shows adapter as its favoriteListener; a null intent starts nothing.
     */
    private val intentListener = object : FavoriteListener {
        override fun onIntentResult(intent: Intent?) {
            intent?.let {
                startActivity(it)
            } ?: run {
                // no intent to start
                tag
            }
        }
    }

    private val artistListener = object : ArtistActionListener {
        // Updates the cover image's favorite marker, and does nothing if the view has not been
        // created.
        override fun onFavoriteToggled(isFavorite: Boolean) {
            coverView?.run {
                ImageViewBindings.setFavorite(this, isFavorite)
            }
        }


        // Opens the action dialog only when both the artist and the host activity are non-null.
        override fun onActionRequested(context: Context, artist: Artist2?) {
            artist?.let {
                val dialog = ActionDialog(artist)
                dialog.setTitle(artist.title)
                activity?.let {
                    dialog.build(context, it)
                        .setActivity(activity)
                        .show()
                }
            }
        }
    }

    override val viewMetric: ViewMetric
        get() {
        // Any?.toString() yields the text "null", so a missing artist reports both id and title as
        // "null".
        return ViewMetric.MetricBuilder.screenView(artist?.id.toString(), artist?.title.toString())
    }

    /**
     * The artist must be loaded here, before onCreateView binds it and hands its title to the
     * shows adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing arguments bundle and a missing key both give noId.
        artistId = arguments?.getInt("com.allevan.android.goevent.extra.GOEVENT_ID", noId) ?: noId

        activity?.run {
            artist = loadArtist(this, artistId)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached to the container, because the fragment returns the root for the framework
        // to attach.
        val binding: ArtistDetailsBinding = DataBindingUtil.inflate(inflater, R.layout.artist_details_view, container, false)

        binding.setShowDescription(ConfigManager2.getInstance(requireContext()).getBoolean("detail_share_disabled"))

        coverView = binding.rootImage


        // Must follow onCreate, because the own-shows adapter takes the artist's title when it is
        // created.
        setupRecyclers(binding)
        binding.item = artist
        binding.setItemActions(artistListener)

        // The three lists are bound only when an activity is attached.
        activity?.run {
            binding.setExtras(loadOwnShows(this, artistId))
            binding.setRelatedItems(loadPerformedEvents(this, artistId))
            binding.setOptionItems(loadFavorites(this, artistId))
        }


        // The favorite section shows only if subtitle, style or country has visible text; a null
        // artist gives false.
        binding.setShowFavorite(hasSubtitleDetails(artist))
        // Share is shown only when the configured content type is ArtistEvent.
        binding.setShowShare(ContentTypes.ContentType.ArtistEvent == AppConfig.contentType)

        val description = binding.item?.description

        if (description != null) {
            // The flags overload of Html.fromHtml exists from API 24; older versions use the
            // one-argument form.
            val text = if (Build.VERSION.SDK_INT >= 24) {
                Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(description)
            }

            binding.descriptionText.text = LinkOpener().replaceUrlSpans(context, text)

        } else {
            // Only a null description hides the view; an empty string still goes through HTML
            // parsing.
            binding.descriptionText.visibility = View.GONE
        }

        // Sends one detail-view metric each time the view is created, with the same "null" text
        // for a missing artist as viewMetric.
        context?.let {
            GOAnalyticsManager.from(it).track(
                ViewMetric.MetricBuilder.detailView(artist?.id.toString(), artist?.title.toString(), null)
            )
        }

        return binding.root
    }

    /**
     * Reads a single artist row by id, formatted as a decimal with %1$d. Only the first row is
     * used, and no row or a null cursor returns null.
     */
    private fun loadArtist(context: Context, id: Int): Artist2? {
        var result: Artist2? = null
        val req = String.format(
            Locale.US,
            "SELECT Artists._id            AS Id, Artists.title           AS Title, Artists.subtitle       AS Subtitle, Artists.photo_credit   AS PhotoCredit, Artists.photo_credit2  AS PhotoCredit2, Artists.photo_suffix   AS PhotoSuffix, Artists.photo_suffix2  AS PhotoSuffix2, Artists.description     AS Description, Artists.country         AS ArtistCountry, Artists.style           AS ArtistStyle, Artists.link1             AS Link1, Artists.link2             AS Link2, Artists.link3             AS Link3, Artists.link4             AS Link4, Artists.link5             AS Link5, Artists.link6             AS Link6, Artists.generic1       AS Generic1, Artists.generic2       AS Generic2, Artists.generic3       AS Generic3, Artists.generic4       AS Generic4, Artists.generic5       AS Generic5, Artists.generic6       AS Generic6, Artists.tags         AS Tags FROM Artists WHERE Artists._id = %1\$d",
            id
        )

        val db = DatabaseManager.getInstance(context).database
        val cursor = DatabaseQueries.query(db, req)

        cursor?.run {
            if (moveToFirst())
                result = Artist2(this, context)

            // The cursor is closed whether or not a row was found.
            close()
        }

        return result
    }

    /**
     * Lists the artist's own shows. These are Shows rows pointing at this artist by object type
     * and id, joined to a venue that has a title, and having a start date. They are ordered by
     * sort order, then start date and time.
     */
    private fun loadOwnShows(context: Context, id: Int): List<Show> {
        // %1$d takes id and %2$d takes artistObjectType, so the arguments below must stay in that
        // order.
        val req = String.format(
            Locale.US,
            "SELECT DISTINCT Shows._id            AS ShowId, Venues.title         AS VenueTitle, Shows.livestream_url AS LivestreamUrl, Shows.price          AS ShowPrice, Shows.link_ticket    AS ShowLinkTicket, Shows.ref_date       AS RefDate, Shows.date_start     AS ShowDateStart, Shows.time_start     AS ShowTimeStart, Shows.date_end       AS ShowDateEnd, Shows.time_end       AS ShowTimeEnd, Venues.subtitle      AS VenueSubtitle, Venues.gps_latitude  AS Latitude, Venues.gps_longitude AS Longitude, Venues._id           AS VenueId, Venues.pin_image     AS PinImage, Venues.pin_color     AS PinColor, Venues.is_rateable   AS Rateable, Shows.tags           AS Tags FROM Shows, Venues, Artists WHERE Shows.object_type = %2\$d AND Shows.object_id = %1\$d AND Artists._id = Shows.object_id AND Shows.venue_id = Venues._id AND Venues.title IS NOT NULL AND Shows.date_start IS NOT NULL ORDER BY Shows.sort_order, Shows.date_start, Shows.time_start",
            id,
            artistObjectType
        )
        val shows = ArrayList<Show>()
        val db = DatabaseManager.getInstance(context).database
        val cursor = DatabaseQueries.query(db, req)
        cursor?.run {
            while (moveToNext()) {
                val showId = CursorUtils.getInt(this, "ShowId")
                val dateStart = CursorUtils.getDate(this, "RefDate")
                // Keeps a row only if its show id is positive and CursorUtils returns a non-null
                // RefDate. The query filters on date_start, not ref_date, so this check is
                // separate.
                if (showId > 0 && dateStart != null) {
                    shows.add(Show(this, showId, context))
                }
            }
            close()
        }

        return shows
    }

    /**
     * Wraps the manager's favorite sets in a new Friend list; when the manager returns null, null
     * is bound as is.
     */
    private fun loadFavorites(context: Context, id: Int): List<Friend>? {
        val sets = GOFavoriteManager.getInstance(context).getFavoriteSets(artistObjectType, id)

        sets?.run {
            val friends = ArrayList<Friend>(sets)
            return friends
        }

        return null

    }

    /**
     * Lists the events the artist performs in, found through Performances rows. Each show is
     * joined to its event and venue. %% becomes a single %, so the LIKE pattern is 'the %', and
     * "The Band" sorts as "band" after the date and time.
     */
    private fun loadPerformedEvents(context: Context, id: Int): List<Show> {
        val req = String.format(
            Locale.US,
            "SELECT DISTINCT Shows._id            AS ShowId, Shows.object_id       AS Id, Shows.ref_date AS ShowDateStart, Shows.time_start     AS ShowTimeStart, Shows.date_end       AS ShowDateEnd, Shows.time_end       AS ShowTimeEnd, Shows.object_id      AS ObjectId, Shows.object_type    AS ObjectType, Events.title          AS Title, Venues.title          AS VenueTitle, Venues.pin_image     AS PinImage, Venues.pin_color     AS PinColor, Venues.is_rateable   AS Rateable, Events.photo_suffix   AS PhotoSuffix, Shows.tags         AS Tags, 1                          AS TagType, CASE WHEN LOWER(Events.title) LIKE 'the %%' THEN REPLACE(LOWER(Events.title), 'the ', '') ELSE LOWER(Events.title) END AS TitleOrder FROM Performances, Shows, Events, Venues WHERE Performances.artist_id = %1\$d AND Performances.show_id = Shows._id AND Shows.object_id = Events._id AND Shows.venue_id = Venues._id ORDER BY Shows.date_start, Shows.time_start, TitleOrder COLLATE LOCALIZED ASC",
            id
        )

        val shows = ArrayList<Show>()
        val db = DatabaseManager.getInstance(context).database
        val cursor = DatabaseQueries.query(db, req)

        cursor?.run {
            while (moveToNext()) {
                val eventId = CursorUtils.getInt(this, "Id")
                val showId = CursorUtils.getInt(this, "ShowId")
                // Skips rows with a non-positive event id; showId is not checked here.
                if (eventId > 0) {
                    shows.add(Show(this, showId, context))
                }
            }
            close()
        }

        return shows
    }

    /**
     * Gives each list its adapter and a linear layout manager; only the own-shows adapter is
     * stored in a field.
     */
    private fun setupRecyclers(binding: ArtistDetailsBinding) {
        setupRecycler(binding.tagsList, TagAdapter(), LinearLayoutManager.VERTICAL)
        showsAdapter = ShowAdapter(showListener = navigationListener, favoriteListener = intentListener, title = artist?.title)
        setupRecycler(binding.extrasList, showsAdapter, LinearLayoutManager.VERTICAL)
        // The cover links list gets an adapter and layout manager only when the partner type is
        // enabled.
        if (PartnerType.isEnabled()) {
            setupRecycler(binding.coverLinksList, LinkItemViewAdapter(listener = showListener), LinearLayoutManager.HORIZONTAL)
        }
        // Related events share the navigation listener, but use their own item layout and no
        // favorite listener.
        setupRecycler(binding.relatedList, ShowAdapter(layoutId = R.layout.details_artist_events_item, showListener = navigationListener), LinearLayoutManager.VERTICAL)
        setupRecycler(binding.listenLinksList, LinkItemAdapter(listener = showListener), LinearLayoutManager.VERTICAL)
        // Only this list uses linkListener, so only its taps are tracked.
        setupRecycler(binding.linksList, LinkItemAdapter(listener = linkListener), LinearLayoutManager.VERTICAL)

        setupFriendsList(binding.optionsList)


    }

    private fun setupFriendsList(friendsList: RecyclerView) {
        friendsList.adapter = FriendAdapter()
        // Horizontal with a fixed size, unlike the lists set up through setupRecycler.
        friendsList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        friendsList.setHasFixedSize(true)
    }

    /**
     * A null adapter leaves the recycler's adapter untouched.
     */
    private fun setupRecycler(recycler: RecyclerView, adapter: BaseItemAdapter<*>?, orientation: Int) {
        // A null adapter is skipped, but the layout manager below is still set.
        adapter?.run {
            recycler.adapter = adapter
        }

        recycler.layoutManager = LinearLayoutManager(context, orientation, false)
        recycler.setHasFixedSize(false)
        // With nested scrolling off, the list hands scrolling to the enclosing view.
        recycler.isNestedScrollingEnabled = false
    }

    /**
     * Returns true as soon as subtitle, style or country has visible text. Strings that are null,
     * empty or only whitespace count as absent.
     */
    private fun hasSubtitleDetails(artist: Artist2?): Boolean {
        // Example: subtitle "  ", style null and country "NO" return true at the country check.
        artist?.run {
            val subtitle = this.subtitle
            subtitle?.run {
                if (this.isNotBlank())
                    return true
            }

            val style = this.style
            style?.run {
                if (this.isNotBlank())
                    return true
            }

            val country = this.country
            country?.run {
                if (this.isNotBlank())
                    return true
            }
        }

        return false
    }
}
