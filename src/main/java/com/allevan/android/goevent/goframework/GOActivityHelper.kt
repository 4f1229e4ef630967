package com.allevan.android.goevent.goframework

import android.app.Activity
import com.google.android.gms.maps.MapsInitializer

/**
 * Prepares an activity for the Google map screens.
 */
object GOActivityHelper {

    @JvmStatic
    fun init(activity: Activity?) {
        activity?.let { MapsInitializer.initialize(it) }
    }
}
