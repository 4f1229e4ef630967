package net.pelvevik.androidcolocator;

import java.util.List;

import net.pelvevik.androidcolocator.connector.LocationResponse;

/**
 * Receives the locations the server works out for this device: one for a SINGLE request, every
 * batch of responses for an ONGOING one.
 */
public interface LocationCallback {

    void onLocationReceived(LocationResponse location);

    void onLocationsReceived(List<LocationResponse> locations);
}
