package com.allevan.android.goevent.modules.journey

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Button

import com.allevan.android.summerfest.R

import net.pelvevik.androidcolocator.common.PermissionManager
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.preferences.PreferenceStore

internal class LocationPermissionRequest(
    private val fragment: FanJourneyWebFragment,
    private val hasCheckNeverAskForLocationAgain: Boolean,
    private val permissionHelper: PermissionManager,
    private val button: Button,
    fromPlacesFragment: PermissionManager.PermissionType
) : PermissionManager.PermissionRequest(fromPlacesFragment) {

    override fun moreExplanationsNeeded(permission: String, requestCode: Int) {
        val permissionListener =
            object : PermissionManager.SimplePermissionCallback(PermissionManager.PermissionType.LOCATION) {
                override fun onRequestPermissions() {}
            }
        // The listener's onRequestPermissions is empty, so this call relies on
        // requestPermissionWithExplanation itself to ask again for fine location.
        permissionHelper.requestPermissionWithExplanation(Manifest.permission.ACCESS_FINE_LOCATION, permissionListener, false, true)
    }

    override fun onRequestPermissionsGranted(
        requestCode: Int,
        permissions: Array<out String>,
        grantedResults: IntArray
    ) {
        // Non-null asserted: this throws if the fragment's view is gone or the button id is
        // missing when the grant arrives.
        fragment.view?.findViewById<Button>(R.id.web_view_button)!!.visibility = View.GONE
    }

    override fun onRequestPermissionsRefused(
        requestCode: Int,
        permissions: Array<out String>,
        refusedResults: IntArray
    ) {
        // Only the first refusal with "never ask again" not yet checked is handled here; it
        // records a flag when shouldShowRationale reports false for fine location, so a later refusal goes to the
        // settings branch instead.
        if (!hasCheckNeverAskForLocationAgain) {
            if (permissionHelper.shouldShowRationale(Manifest.permission.ACCESS_FINE_LOCATION) == false) {
                button.context.apply {
                    val apply = PreferenceStore("goevent", this).edit()
                        .putBoolean(PreferenceKeys.locationNeverAskAgainKey(), true)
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
