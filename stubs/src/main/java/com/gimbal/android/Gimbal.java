// Stand-in for the Gimbal SDK (not served by any Maven repository): once started, the place visits given to PlaceManager are reported.
package com.gimbal.android;

import android.app.Application;

public final class Gimbal {

    private static boolean started;

    private Gimbal() {
    }

    public static void setApiKey(Application application, String apiKey) {
    }

    public static void start() {
        started = true;
    }

    static boolean isStarted() {
        return started;
    }
}
