package com.allevan.android.goevent.modules.journey

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.allevan.android.summerfest.R
import net.pelvevik.androidcolocator.common.PermissionManager
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import net.pelvevik.androidcolocator.web.WebContentFragment

/**
 * The fan journey's web page (the URL of the arguments), with a button under it that asks for
 * fine location while it is not granted.
 */
class FanJourneyWebFragment : WebContentFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup
        val button = inflater.inflate(R.layout.fan_journey_location_button, root, false) as Button
        root.addView(button)
        if (!PermissionManager.isPermissionGranted(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            button.visibility = View.VISIBLE
        }
        button.setOnClickListener {
            val permissionManager = PermissionManager.getInstance(requireActivity())
            // Once "never ask again" was recorded, the request sends the user to the settings.
            val neverAskAgain = PreferenceStore("goevent", it.context)
                .getBoolean(PreferenceKeys.locationNeverAskAgainKey(), false)
            permissionManager.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                LocationPermissionRequest(this, neverAskAgain, permissionManager, button,
                    PermissionManager.PermissionType.LOCATION))
        }
        return root
    }
}
