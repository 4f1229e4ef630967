package com.allevan.android.goevent.modules.journey

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Button

import com.allevan.android.goevent.ResourceIds

import net.pelvevik.androidcolocator.common.a0
import net.pelvevik.androidcolocator.common.t

internal class LocationPermissionRequest(
    private val fragment: FanJourneyWebFragment,
    private val hasCheckNeverAskForLocationAgain: Boolean,
    private val permissionHelper: a0,
    private val button: Button,
    fromPlacesFragment: a0.c
) : a0.d(fromPlacesFragment) {

    override fun moreExplanationsNeeded(permission: String, requestCode: Int) {
        val permissionListener =
            object : a0.e(a0.c.LOCATION) {
                override fun onRequestPermissions() {}
            }
        // The listener's onRequestPermissions is empty, so this call relies on g itself to ask
        // again for fine location.
        permissionHelper.g(Manifest.permission.ACCESS_FINE_LOCATION, permissionListener, false, true)
    }

    override fun onRequestPermissionsGranted(
        requestCode: Int,
        permissions: Array<out String>,
        grantedResults: IntArray
    ) {
        // Non-null asserted: this throws if the fragment's view is gone or the button id is
        // missing when the grant arrives.
        fragment.view?.findViewById<Button>(ResourceIds.web_view_button)!!.visibility = View.GONE
    }

    override fun onRequestPermissionsRefused(
        requestCode: Int,
        permissions: Array<out String>,
        refusedResults: IntArray
    ) {
        // Only the first refusal with "never ask again" not yet checked is handled here; it
        // records a flag when q reports false for fine location, so a later refusal goes to the
        // settings branch instead.
        if (!hasCheckNeverAskForLocationAgain) {
            if (permissionHelper.q(Manifest.permission.ACCESS_FINE_LOCATION) == false) {
                button.context.apply {
                    val apply = net.pelvevik.androidcolocator.c8.c("goevent", this).edit()
                        .putBoolean(t.C(), true)
                    apply?.apply()
                }
            }
        } else {
            // After the flag is set the system dialog may no longer show, so the only path left is
            // the app's own details page in system settings.
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", button.context.packageName, null)
            }
            button.context.startActivity(intent)
        }
    }
}
