// Stand-in for the Gimbal SDK (not served by any Maven repository): starts nothing, so no place visit is ever reported.
package com.gimbal.android;

import android.app.Application;

public final class Gimbal {

    private Gimbal() {
    }

    public static void setApiKey(Application application, String apiKey) {
    }

    public static void start() {
    }
}
