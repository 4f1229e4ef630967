/*
 * Holds one location fix: coordinates, error, heading offset, timestamp and floor. It is built
 * either from explicit values or from a ClientLocationResponse protocol message. The getters
 * return the public fields, which callers may also read or overwrite directly.
 */
package net.pelvevik.androidcolocator.connector;

import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;

public final class LocationResponse {

    public double latitude;
    public double longitude;
    public double error;
    public double headingOffset;
    public long timestamp;
    public long floor;

    public LocationResponse(double latitude, double longitude, double error, double headingOffset, long timestamp, long floor) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.error = error;
        this.headingOffset = headingOffset;
        this.timestamp = timestamp;
        this.floor = floor;
    }

    /**
     * Copies a field only when the message reports it as set, so an absent field keeps the Java
     * default of zero. For example, a message carrying only latitude and longitude yields error,
     * headingOffset, timestamp and floor all reading 0, which cannot be told apart from a real
     * zero.
     */
    public LocationResponse(ClientMessagingProtocol.ClientLocationResponse response) {
        if (response.hasLatitude()) {
            latitude = response.getLatitude();
        }
        if (response.hasLongitude()) {
            longitude = response.getLongitude();
        }
        if (response.hasError()) {
            error = response.getError();
        }
        if (response.hasHeadingOffset()) {
            headingOffset = response.getHeadingOffset();
        }
        if (response.hasTimestamp()) {
            timestamp = response.getTimestamp();
        }
        if (response.hasFloor()) {
            floor = response.getFloor();
        }
    }

    public double getError() {
        return error;
    }

    public long getFloor() {
        return floor;
    }

    public double getHeadingOffset() {
        return headingOffset;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
