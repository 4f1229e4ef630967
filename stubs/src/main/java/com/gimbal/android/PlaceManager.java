// Stand-in for the Gimbal SDK's PlaceManager (not served by any Maven repository): keeps the listeners, which are never called.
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
}
