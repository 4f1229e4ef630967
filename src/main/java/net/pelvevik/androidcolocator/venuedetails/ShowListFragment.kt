/*
 * Shows a list of shows backed by a cursor loader, which VenueShowsLoader fills with rows for the
 * venue id given in the fragment arguments. onCreate reads the arguments and installs that loader
 * with a default sort order. initFilters starts loading, and onDataLoaded may build an intent to
 * locate the venue on a map before handing the rows to updateAdapter, which creates or refills the
 * list adapter. Filter and sort changes drop the adapter and rerun the loader, and favorite
 * changes repaint the list. A tap on a row opens a detail screen chosen by that row's object type.
 */
package net.pelvevik.androidcolocator.venuedetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.allevan.android.goevent.gcframework.widget.GCToolbar
import com.allevan.android.goevent.goframework.FilterListFragment
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.goevent.goframework.provider.CursorLoaderBase
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.common.PreferenceKeys.IdProvider
import net.pelvevik.androidcolocator.f8.CursorLoader2
import net.pelvevik.androidcolocator.filter.FilterResult
import net.pelvevik.androidcolocator.maps.MapManager
import net.pelvevik.androidcolocator.maps.MapFragment
import net.pelvevik.androidcolocator.maps.MapModels
import net.pelvevik.androidcolocator.model.TypedMap
import net.pelvevik.androidcolocator.navigation.ActivityLauncher
import net.pelvevik.androidcolocator.navigation.ActivityTypeRegistry
import net.pelvevik.androidcolocator.restrictedtag.RestrictedTagCursorLoader
import net.pelvevik.androidcolocator.h8.TagFilterBase
import net.pelvevik.androidcolocator.h8.VenueTagFilter
import java.util.ArrayList

internal class ShowListFragment : FilterListFragment(), AdapterView.OnItemClickListener, GCToolbar.Listener,
    GOFavoriteManager.FavoriteChangeListener, CursorLoaderBase.LoaderListener {

    companion object {
        /**
         * Key for the venue id; onCreate reads it into venueId, and in createDataProvider it
         * selects the VenueTagFilter branch.
         */
        private const val VENUE_ID_KEY = "com.allevan.android.goevent.extra.VENUE_ID"
        private const val HAS_DATA_KEY = "com.allevan.android.goevent.extra.HAS_DATA"

        fun getHasDataKey(): String = HAS_DATA_KEY
        fun getVenueIdKey(): String = VENUE_ID_KEY
    }

    private val adapterHandler = Handler()

    private val uiHandler = Handler()
    /**
     * Stays -1 when the arguments lack a venue id; both the loader and the map lookup in
     * onDataLoaded receive this value.
     */
    private var venueId = -1
    private var hideLocateOnMap = false
    private var toolbar: GCToolbar? = null

    /**
     * Null until onDataLoaded builds a map intent, and the locate action is hidden while it is
     * null; a later load that builds no intent keeps the earlier one.
     */
    private var locateIntent: Intent? = null

    /**
     * Branches are tried in order: restricted tag ids win over exclude tag ids, which win over a
     * venue id. The exclude branch also passes FILTER_TAG_IDS, and the fallback passes null tag
     * ids when there are no arguments.
     */
    override fun createDataProvider(context: Context, listener: CursorLoader2.LoadListener): CursorLoader2 {
        val arguments = arguments
        return if (arguments != null && arguments.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS")) {
            RestrictedTagCursorLoader(context, listener, arguments.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"),
                1, 51301)
        } else if (arguments != null && arguments.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS")) {
            TagFilterBase(
                context,
                listener,
                arguments.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
                arguments.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"),
                1,
                51301
            )
        } else if (arguments != null && arguments.containsKey(VENUE_ID_KEY)) {
            VenueTagFilter(
                context,
                listener,
                1,
                51301,
                arguments.getInt(VENUE_ID_KEY)
            )
        } else {
            TagFilterBase(
                context,
                listener,
                arguments?.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
                1,
                51301
            )
        }
    }

    override fun getSortOrders(context: Context): Array<GOSortOrderView.SortOrder>? = null

    override fun onFavoritesChanged(plannedFavoritesMore: Boolean) {
        // Posting moves the refresh onto uiHandler's thread, and the adapter is read only when the
        // post runs, so a list whose adapter was dropped in the meantime is skipped.
        uiHandler.post {
            val adapter = this@ShowListFragment.adapter ?: return@post
            adapter.notifyDataSetChanged()
        }
    }

    override fun onFilterChanged() {
        // Clearing the adapter makes updateAdapter build a new one from the next load instead of
        // refilling the old one.
        adapter = null
        dataLoader.run()
    }

    override fun resetMenuBar2() = Unit

    override fun setSortOrder2(sortOrder: GOSortOrderView.SortOrder) {
        adapter = null
        dataLoader.setSortOrder(sortOrder)
        dataLoader.run()
    }

    override fun initFilters(formatter: FilterResult, view: View) {
        super.initFilters(formatter, view)

        setupListView(view, formatter as CursorLoader2, adapter, false)

        // Nothing loads unless the HAS_DATA flag is true and an activity is attached; otherwise
        // the toolbar is reattached and the empty content state is shown.
        if (arguments?.getBoolean(HAS_DATA_KEY) == true && activity != null) {
            dataLoader.run()
        } else {
            toolbar?.attach(requireView())
            updateContentWithFlag(getView(), null, null, true)
        }
    }

    override fun onActionClick(clickedView: View, itemId: Int) {
        if (itemId == R.id.action_bar_locate) {
            locateIntent?.let { startActivity(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        context?.let { context ->
            GOFavoriteManager.getInstance(context).addChangeListener(this)
        }

        // Must run before the loader is built below, because VenueShowsLoader receives venueId by
        // value.
        arguments?.let { arguments ->
            venueId = arguments.getInt(VENUE_ID_KEY, -1)
            hideLocateOnMap = arguments.getBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", false)
        }

        activity?.let {
            dataLoader = VenueShowsLoader(it, this, venueId)
            // Default sort order: date sections come from DateSortKeyFactory and per-row date-time
            // keys from DateTimeSortKeyFactory.
            dataLoader.setSortOrder(
                GOSortOrderView.SortOrder(
                    50900,
                    50908,
                    "ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,",
                    DateSortKeyFactory, DateTimeSortKeyFactory
                )
            )
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState).apply {
            toolbar = GCToolbar(activity, this@ShowListFragment).also {
                it.attach(this)
            }

        }
    }

    override fun onDataLoaded(data: ArrayList<IdProvider>?) {
        // Null or empty results skip the map setup but still reach updateAdapter; the size check
        // also guarantees that it[0] exists for the loop below.
        data?.takeIf { it.size > 0 }?.let {
            val argsMap = Bundle()

            val map = MapManager.getInstance(context).getMapForVenue(venueId)

            if (map != null) {
                argsMap.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", map.getMapId())
                argsMap.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", venueId)
            } else {
                // Look for the first venue row in the results
                var firstVenue: TypedMap? = null
                var index = 0
                // Stops at the first TypedMap; if the list has none, firstVenue stays null and
                // both coordinates fall back to 0.0.
                do {
                    val item = it[index]
                    if (item is TypedMap) {
                        firstVenue = item
                    }
                    index++
                } while (firstVenue == null && index < it.size)

                val typedMap = firstVenue
                val venueLat = typedMap?.getDouble("Latitude") ?: 0.0
                val venueLng = typedMap?.getDouble("Longitude") ?: 0.0

                // A coordinate of exactly 0.0 on either axis counts as missing, so a latitude of
                // 0.0 with a longitude of 10.5 adds no venue info and leaves argsMap empty.
                if (venueLat != 0.0 && venueLng != 0.0) {
                    // Rateable becomes true only when the column is exactly 1; the string fields
                    // come from the column aliases in VenueShowsLoader's query.
                    val venueInfos = MapModels.VenueInfo(
                        venueLat,
                        venueLng,
                        venueId,
                        typedMap?.getString("VenueTitle"),
                        typedMap?.getString("VenueSubtitle"),
                        typedMap?.getString("PhotoSuffix"),
                        typedMap?.getString("PinImage"),
                        typedMap?.getString("PinColor"),
                        typedMap?.getInt("Rateable") == 1
                    )

                    argsMap.putSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS", venueInfos)
                }
            }

            // Create map intent
            if (!hideLocateOnMap && !argsMap.isEmpty) {
                // An intent is built only when the arguments do not hide the locate action and one
                // of the branches above filled argsMap.
                locateIntent = ActivityLauncher.intentFor(context, MapFragment::class.java, argsMap)
            }

            toolbar?.findViewById<View>(R.id.action_bar_locate)?.visibility = if (locateIntent == null) View.GONE else View.VISIBLE

            toolbar?.invalidate()
        }

        updateAdapter(data)
    }

    override fun onDataLoadedWithError() {
        updateAdapter(null)
    }

    override fun onDestroy() {
        super.onDestroy()

        context?.let { context ->
            GOFavoriteManager.getInstance(context).removeChangeListener(this)
        }

        dataLoader.removeListener(this)
        dataLoader = null
    }

    override fun onItemClick(parent: AdapterView<*>, v: View, position: Int, id: Long) {
        val adapter = adapter
        if (adapter == null || !adapter.isEnabled(position)) return
        val data: TypedMap? = adapter.getItem(position) as TypedMap?
        data?.let {
            // ObjectType and ObjectId are the aliases VenueShowsLoader gives object_type and
            // object_id; the type also picks the detail class through ActivityTypeRegistry.
            val objectType = it.getInt("ObjectType")

            val infos = Bundle()
            infos.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", it.getInt("ObjectId"))
            infos.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", objectType)

            val detailClass = ActivityTypeRegistry.forType(objectType)
            startFragment(this, detailClass, infos)
        }
    }

    override fun onCreateToolbar(toolbar: GCToolbar) {
        toolbar.addAction("gd_action_bar_locate", R.id.action_bar_locate,
            ConfigManager.getInstance(context).getString(100600))
    }

    private fun updateAdapter(data: ArrayList<IdProvider>?) {
        if (adapter == null) {
            // With no data or no context the adapter stays null, for example after
            // onDataLoadedWithError on a list that has no adapter yet.
            adapter = context?.takeIf { data != null }?.let {
                VenueShowsAdapter(
                    context!!,
                    data!!,
                    adapterHandler
                )
            }
            updateContentDefault(getView(), data, adapter, null)
        } else {
            (adapter as? VenueShowsAdapter)?.apply {
                clear()
                data?.let { addAll(it) }
            }.also {
                adapter?.notifyDataSetChanged()
            }

            updateContentWithoutAdapter(getView(), data, null)
        }
    }

}
