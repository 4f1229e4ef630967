// Stand-in for the Gimbal SDK's PlaceManager (not served by any Maven repository): keeps the listeners and, once Gimbal has started, tells them of the visits a user gives it.
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;

public final class PlaceManager {

    private static final PlaceManager INSTANCE = new PlaceManager();

    private final List<PlaceEventListener> listeners = new ArrayList<>();

    public static PlaceManager getInstance() {
        return INSTANCE;
    }

    public void addListener(PlaceEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlaceEventListener listener) {
        listeners.remove(listener);
    }

    /** A visit to a place begins, as the SDK would see it. */
    public void startVisit(Visit visit) {
        if (Gimbal.isStarted()) {
            for (PlaceEventListener listener : new ArrayList<>(listeners)) {
                listener.onVisitStart(visit);
            }
        }
    }

    /** A visit to a place ends. */
    public void endVisit(Visit visit) {
        if (Gimbal.isStarted()) {
            for (PlaceEventListener listener : new ArrayList<>(listeners)) {
                listener.onVisitEnd(visit);
            }
        }
    }
}
