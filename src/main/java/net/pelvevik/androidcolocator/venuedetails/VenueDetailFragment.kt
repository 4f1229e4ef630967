/*
 * Shows the detail screen for one venue. onCreate reads the venue id and a hide-map flag from the
 * fragment arguments and loads the venue row from the database. onCreateView then inflates a
 * data-bound layout, sets up three vertical lists (tags, shows, links) and fills the shows list
 * from a second query. The fields venueId, venue and showsAdapter carry state between these steps,
 * so the binding, map button and analytics see a venue only if onCreate loaded one first. The
 * listener objects turn link, show and favorite events into analytics calls, activity starts or
 * fragment switches, and the venue description is shown as HTML with its URL spans rewritten.
 */
package net.pelvevik.androidcolocator.venuedetails

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allevan.android.goevent.goframework.DetailIntentFactory
import com.allevan.android.goevent.goframework.GOBaseFragment
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.adapters.BaseItemAdapter
import net.pelvevik.androidcolocator.adapters.LinkItemAdapter
import net.pelvevik.androidcolocator.adapters.ShowAdapter
import net.pelvevik.androidcolocator.adapters.TagAdapter
import net.pelvevik.androidcolocator.metrics.ViewMetric
import net.pelvevik.androidcolocator.binding.DetailBindingBase
import net.pelvevik.androidcolocator.common.LinkOpener
import net.pelvevik.androidcolocator.database.DatabaseManager
import net.pelvevik.androidcolocator.h8.TagFilterBase
import net.pelvevik.androidcolocator.listeners.FavoriteListener
import net.pelvevik.androidcolocator.listeners.LinkClickListener
import net.pelvevik.androidcolocator.listeners.ShowClickListener
import net.pelvevik.androidcolocator.model.Link
import net.pelvevik.androidcolocator.model.ScheduleItem
import net.pelvevik.androidcolocator.model.Show
import net.pelvevik.androidcolocator.model.Venue
import net.pelvevik.androidcolocator.fancam.CursorUtils
import net.pelvevik.androidcolocator.sql.DatabaseQueries
import java.util.Locale

class VenueDetailFragment : GOBaseFragment() {
    private val TAG = "VenueDetailFragment"

    /**
     * Fallback used when the arguments carry no venue id; loadVenue and loadShows then query with
     * -1.
     */
    private val invalidId = -1
    /**
     * Set once in onCreate and read again by loadShows in onCreateView.
     */
    private var venueId: Int = 0
    /**
     * Stays null when no row matches or the fragment had no activity in onCreate; every reader
     * uses safe calls.
     */
    private var venue: Venue? = null
    private var hideLocateOnMap: Boolean = false

    /**
     * Kept as a field so showListener.onFavoriteChanged can reach it; null until setupRecyclers
     * runs.
     */
    private var showsAdapter : ShowAdapter? = null

    /**
     * Builds the venue's show list from a tag-filtered query and keeps the query's row order.
     * Returns an empty list when the cursor is null or has no usable rows.
     */
    private fun loadShows(context: Context, venueId: Int): List<Show> {
        val shows: MutableList<Show> = mutableListOf()

        // applyTagFilter receives the query, which contains the ##TAG_FILTER## marker, together
        // with this filter.
        val filter = TagFilterBase(context, null, null, null, 1, 51301, false)

        // Locale.US fixes how %1$d renders the id, and '%%' is the escaped form of a literal
        // percent, so LIKE sees 'the %'. TitleOrder lowercases the title and removes every "the "
        // in it when the title starts with one, so "The Big Stage" sorts as "big stage".
        val query = String.format(Locale.US, "SELECT ShowsExtended.object_type                       AS ObjectType, ShowsExtended.object_id                         AS ObjectId, ShowsExtended.object_title                             AS Title, ShowsExtended.object_subtitle                          AS Subtitle, ShowsExtended.object_photo_suffix AS PhotoSuffix, Venues.title                            AS VenueTitle, Venues.subtitle                         AS VenueSubtitle, Venues.gps_latitude                     AS Latitude, Venues.gps_longitude                    AS Longitude, Venues.pin_image                        AS PinImage, Venues.pin_color                        AS PinColor, Venues.is_rateable                      AS Rateable, ShowsExtended._id                               AS Id, ShowsExtended.ref_date                          AS ShowDateStart, ShowsExtended.time_start                        AS ShowTimeStart, ShowsExtended.date_end                          AS ShowDateEnd, ShowsExtended.time_end                          AS ShowTimeEnd, ShowsExtended.tags                              AS Tags, 1                                               AS TagType, (SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, CASE WHEN LOWER(ShowsExtended.object_title) LIKE 'the %%' THEN REPLACE(LOWER(ShowsExtended.object_title), 'the ', '') ELSE LOWER(ShowsExtended.object_title) END AS TitleOrder FROM Venues, ShowsExtended WHERE Venues._id = %1\$d AND ShowsExtended.venue_id = Venues._id ##TAG_FILTER## ORDER BY ShowsExtended.ref_date, ShowsExtended.date_start, ShowsExtended.time_start, ShowsExtended.time_end, TitleOrder COLLATE LOCALIZED ASC",
                venueId)
        val queryWithFilter = DatabaseQueries.applyTagFilter(query, filter, null)

        val cursor = DatabaseQueries.query(DatabaseManager.getInstance(context).database,
                queryWithFilter)

        cursor?.let {
            while (cursor.moveToNext()){
                // Rows with a non-positive ObjectId or an unreadable ShowDateStart are skipped
                // below.
                val objectId = CursorUtils.getInt(cursor, "ObjectId")

                val showDate = CursorUtils.getDate(cursor, "ShowDateStart")

                // Ensure that the result is valid
                if (objectId > 0 && showDate != null) {

                    val show = Show(cursor, objectId, context)

                    shows.add(show)
                }
            }

            cursor.close()

        }

        return shows
    }

    /**
     * Returns null when no row matches or the cursor is null.
     */
    private fun loadVenue(context: Context, venueId: Int): Venue? {
        // Title and subtitle are selected twice, as Title/Subtitle and as
        // VenueTitle/VenueSubtitle, so Venue can read either alias.
        val query = String.format(Locale.US, "SELECT Venues._id             AS Id, Venues.title            AS Title, Venues.subtitle        AS Subtitle, Venues.photo_credit    AS PhotoCredit, Venues.photo_credit2    AS PhotoCredit2, Venues.photo_suffix   AS PhotoSuffix, Venues.photo_suffix2  AS PhotoSuffix2, Venues.gps_latitude    AS Latitude, Venues.gps_longitude   AS Longitude, Venues.title            AS VenueTitle, Venues.subtitle        AS VenueSubtitle, Venues.description        AS Description, Venues.link1            AS Link1, Venues.link2            AS Link2, Venues.link3            AS Link3, Venues.link4            AS Link4, Venues.link5            AS Link5, Venues.link6            AS Link6, Venues.generic1       AS Generic1, Venues.generic2       AS Generic2, Venues.generic3       AS Generic3, Venues.generic4       AS Generic4, Venues.generic5       AS Generic5, Venues.generic6       AS Generic6, Venues.tags         AS Tags, Venues.pin_image     AS PinImage, Venues.pin_color     AS PinColor, Venues.is_rateable   AS Rateable, 4                   AS TagType FROM Venues WHERE Venues._id = %1\$d", venueId)

        val cursor = DatabaseQueries.query(DatabaseManager.getInstance(context).database, query)

        var venue: Venue? = null
        cursor?.let {
            // Only the first row is used; later rows are ignored.
            if (cursor.moveToFirst()) {
                venue = Venue(cursor, context)
            }
            cursor.close()
        }

        return venue
    }

    /**
     * A null adapter leaves any existing adapter in place, but the vertical layout manager is
     * still set.
     */
    private fun setupRecycler(recyclerView: RecyclerView, adapter: BaseItemAdapter<*>?) {
        adapter?.let {
            recyclerView.adapter = it
        }
        recyclerView.layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false)
        recyclerView.setHasFixedSize(false)

        // Disable nested scrolling
        recyclerView.isNestedScrollingEnabled = false
    }


    /**
     * thirdList gets tags, secondList gets shows and firstList gets links; only the shows adapter
     * is kept for later favorite updates.
     */
    private fun setupRecyclers(dataBinding: DetailBindingBase) {
        val tagsRecycler = dataBinding.thirdList
        setupRecycler(tagsRecycler, TagAdapter())

        showsAdapter = ShowAdapter(
            layoutId = R.layout.details_venue_show_item,
            showListener = showListener)

        val showsRecycler = dataBinding.secondList
        setupRecycler(showsRecycler, showsAdapter)

        val linksRecycler = dataBinding.firstList
        setupRecycler(linksRecycler, LinkItemAdapter(listener = linkListener))
    }

    /**
     * The analytics event is sent only when the venue has a title, but the link is opened in every
     * case.
     */
    private val linkListener = object : LinkClickListener {
        override fun onLinkClicked(context: Context, link: Link) {
            venue?.title?.let {
                GOAnalyticsManager.from(context).track(
                        ViewMetric.AnalyticsEvents.linkClicked(
                                null, url = link.url, venueTitle = it))
            }

            LinkOpener().openUrlInFragment(context, this@VenueDetailFragment, link.url)
        }
    }

    private val showListener = object: ShowClickListener {
        override fun onStartActivity(intent: Intent) {
            startActivity(intent)
        }

        override fun onShowClick(item: ScheduleItem?) {
            // A null item is ignored; requireContext throws if the fragment is not attached.
            item?.let { startActivity(DetailIntentFactory.create(requireContext(), it.type, it.id)) }
        }

        override fun onFragmentSelected(fragmentClass: Class<out GOBaseFragment>, args: Bundle) {
            startFragment(this@VenueDetailFragment, fragmentClass, args)
        }

        // Forwards a favorite change so the shows list can refresh the matching row.
        override fun onFavoriteChanged(rowID: Int?) {
            showsAdapter?.notifyFavoriteChanged(rowID)
        }
    }

    /**
     * Passed to the binding; a null intent is dropped instead of started.
     */
    private val intentListener: FavoriteListener = object : FavoriteListener {
        override fun onIntentResult(intent: Intent?) {
            if(intent != null) {
                startActivity(intent)
            }
        }
    }

    /**
     * With no venue loaded, the safe calls plus toString send the text "null" as id and title.
     */
    override val viewMetric: ViewMetric
        get() {
        return ViewMetric.AnalyticsEvents.screenView(
                contentId = venue?.id.toString(),
                contentTitle =  venue?.title.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments and a missing key both end up as invalidId.
        venueId = arguments?.getInt("com.allevan.android.goevent.extra.GOEVENT_ID", invalidId) ?: invalidId

        // Fetch the venue details from the database

        activity?.let{
            // Without an activity the venue is not loaded, and the screen binds a null item.
            venue = loadVenue(it, venueId)
        }

        hideLocateOnMap = arguments?.getBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val dataBinding = DataBindingUtil.inflate<DetailBindingBase>(
                inflater, R.layout.venue_details_view, container, false)

        setupRecyclers(dataBinding)

        dataBinding.item = venue

        dataBinding.setListener(intentListener)

        // Without an activity, neither the shows list nor the map button visibility is set.
        activity?.let{activity ->
            dataBinding.setItems(loadShows(activity, venueId))

            // The map button is shown only when it is not hidden by the arguments and
            // createMapIntent returns an intent for this venue.
            val visible = hideLocateOnMap == false &&
                    FavoriteListener.createMapIntent(activity, venue) != null

            dataBinding.setVisible(visible)
        }

        // Read back from the binding, so this shadows the field with the same value set just
        // above.
        val venue = dataBinding.item
        val text = venue?.description
        val context = context

        if (venue != null && text != null) {
            var spanned: Spanned
            // API 24 and newer need the mode argument; older versions have only the
            // single-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            } else {
                spanned = Html.fromHtml(text)
            }

            // URL spans are rewritten by LinkOpener before display; context may be null here if
            // the fragment is detached.
            spanned = LinkOpener().replaceUrlSpans(context, spanned)
            dataBinding.headerText.setText(spanned)

        } else {
            // With no venue or no description, the header is removed from the layout instead of
            // showing empty text.
            dataBinding.headerText.visibility = View.GONE
        }

        // Tracked on every view creation, so recreating the view tracks the venue again.
        context?.let { context ->
            GOAnalyticsManager.from(context).track(ViewMetric.AnalyticsEvents.venueOpened(
                    contentId = this.venue?.id.toString(),
                    contentTitle = this.venue?.title.toString()))
        }

        return dataBinding.root
    }
}
