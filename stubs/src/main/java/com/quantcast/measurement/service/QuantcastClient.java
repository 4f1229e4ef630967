// Stand-in for the Quantcast measurement SDK's client (not served by any Maven repository): the calls the app makes, measuring nothing.
package com.quantcast.measurement.service;

import android.content.Context;

public final class QuantcastClient {

    private QuantcastClient() {
    }

    public static void startQuantcast(Context context, String apiKey, String userIdentifier, String[] labels) {
    }

    public static String activityStart(Context context, String apiKey, String userIdentifier, String[] labels) {
        return null;
    }

    public static void activityStop() {
    }

    public static void logEvent(String name) {
    }
}
