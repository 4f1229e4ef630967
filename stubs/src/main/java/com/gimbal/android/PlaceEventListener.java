// Stand-in for the Gimbal SDK's PlaceEventListener (not served by any Maven repository): the two callbacks the app overrides.
package com.gimbal.android;

public class PlaceEventListener {

    public void onVisitStart(Visit visit) {
    }

    public void onVisitEnd(Visit visit) {
    }
}
