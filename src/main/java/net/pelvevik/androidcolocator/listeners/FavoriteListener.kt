package net.pelvevik.androidcolocator.listeners

import android.content.Context
import android.content.Intent
import android.os.Bundle
import net.pelvevik.androidcolocator.maps.MapFragment
import net.pelvevik.androidcolocator.maps.MapManager
import net.pelvevik.androidcolocator.maps.MapModels
import net.pelvevik.androidcolocator.model.Venue
import net.pelvevik.androidcolocator.navigation.ActivityLauncher

/** A row built an intent (ticket link, map) for its screen to start; null when there is none. */
interface FavoriteListener {
    fun onIntentResult(intent: Intent?)

    /** The venue's locate button: its map intent, or null when it has no map and no position. */
    fun onVenueClick(context: Context, venue: Venue?) {
        onIntentResult(createMapIntent(context, venue))
    }

    companion object {
        /**
         * The map screen focused on the venue: its stored map when it has one, else its own
         * position; null when neither is known.
         */
        @JvmStatic
        fun createMapIntent(context: Context, venue: Venue?): Intent? {
            if (venue == null) {
                return null
            }
            val args = Bundle()
            val map = MapManager.getInstance(context).getMapForVenue(venue.id)
            if (map != null) {
                args.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", map.getMapId())
                args.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", venue.id)
            } else {
                val lat = venue.latitude ?: 0.0
                val lng = venue.longitude ?: 0.0
                // As on the venue's show list, 0.0 stands for "no position".
                if (lat == 0.0 || lng == 0.0) {
                    return null
                }
                args.putSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS",
                    MapModels.VenueInfo(lat, lng, venue.id, venue.title, venue.subtitle,
                        venue.photoSuffix, venue.pinImage, venue.pinColorStr, venue.isRateable))
            }
            return ActivityLauncher.intentFor(context, MapFragment::class.java, args)
        }
    }
}
