// Stand-in for the Gimbal SDK's Visit (not served by any Maven repository): the place of the visit.
package com.gimbal.android;

public class Visit {

    private final Place place;

    public Visit(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
