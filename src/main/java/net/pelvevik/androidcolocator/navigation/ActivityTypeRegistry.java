package net.pelvevik.androidcolocator.navigation;

import com.allevan.android.goevent.goframework.GOBaseFragment;

import net.pelvevik.androidcolocator.artist.ArtistDetailFragment;
import net.pelvevik.androidcolocator.event.EventDetailFragment;
import net.pelvevik.androidcolocator.venuedetails.VenueDetailFragment;

/**
 * The detail screen of each object type (0 event, 1 show, 2 artist, 3 performance, 4 venue).
 */
public class ActivityTypeRegistry {

    private ActivityTypeRegistry() {
    }

    /**
     * Artists and venues have their own screen; every other type opens as an event, as a show reads
     * its target.
     */
    public static Class<? extends GOBaseFragment> forType(int objectType) {
        switch (objectType) {
            case 2:
                return ArtistDetailFragment.class;
            case 4:
                return VenueDetailFragment.class;
            default:
                return EventDetailFragment.class;
        }
    }
}
