/*
 * Handles broadcasts from fused location updates: when the intent carries a LocationResult, it
 * takes the most recent location and builds a latitude, longitude text from it.
 */
package com.allevan.android.goevent.modules.journey

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.location.LocationResult

class LocationUpdateReceiver : BroadcastReceiver() {

    private val TAG = "LocationReceiver"

    override fun onReceive(context: Context?, intent: Intent) {
        // Intents without a result are ignored.
        if (LocationResult.hasResult(intent)) {
            val result = LocationResult.extractResult(intent)
            val location = result?.lastLocation
            // The formatted location is not used any further.
            "Location: (${location?.latitude},${location?.longitude})"
        }
    }
}
