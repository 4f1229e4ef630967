package net.pelvevik.androidcolocator.common

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import net.pelvevik.androidcolocator.preferences.PreferenceStore

/**
 * The location permission flow of a screen: asks the system, or sends the user to the app's
 * settings once the system no longer asks. A refusal the system won't ask again is remembered
 * under the never-ask-again key.
 */
class LocationPermissionHelper @JvmOverloads constructor(
    private val activity: FragmentActivity,
    private val onGranted: () -> Unit = {},
    private val onDenied: () -> Unit = {},
    private val onDismiss: () -> Unit = {}
) {

    /** Set while the user is away in the system prompt or the settings screen. */
    private var awaitingResult = false

    private val preferences = PreferenceStore("goevent", activity)

    fun isAwaitingResult(): Boolean = awaitingResult

    fun setAwaitingResult(awaitingResult: Boolean) {
        this.awaitingResult = awaitingResult
    }

    fun hasLocationPermission(): Boolean =
        PermissionManager.isPermissionGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)

    /** Below Android 10 the foreground permission covers the background too. */
    fun hasBackgroundLocationPermission(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                PermissionManager.isPermissionGranted(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    /** The system won't show its prompt again: only the settings screen can grant it now. */
    fun shouldOpenSettings(): Boolean =
        preferences.getBoolean(PreferenceKeys.locationNeverAskAgainKey(), false)

    /** Hands the caller's request to the permission manager. */
    fun requestPermission(request: PermissionManager.PermissionRequest) {
        awaitingResult = true
        PermissionManager.getInstance(activity).requestPermissionWithExplanation(Manifest.permission.ACCESS_FINE_LOCATION, request, false, true)
    }

    fun requestLocationPermission() {
        onDismiss()
        requestPermission(object : PermissionManager.PermissionRequest(PermissionManager.PermissionType.LOCATION) {
            override fun moreExplanationsNeeded(permission: String, requestCode: Int) {}

            override fun onRequestPermissionsGranted(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
                onGranted()
            }

            override fun onRequestPermissionsRefused(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
                // Refused without the system offering to explain again: it won't ask any more.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    preferences.edit().putBoolean(PreferenceKeys.locationNeverAskAgainKey(), true).apply()
                }
                onDenied()
            }
        })
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    fun requestBackgroundLocationPermission() {
        awaitingResult = true
        PermissionManager.getInstance(activity).requestPermissionWithExplanation(
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            object : PermissionManager.PermissionRequest(PermissionManager.PermissionType.LOCATION) {
                override fun moreExplanationsNeeded(permission: String, requestCode: Int) {}

                override fun onRequestPermissionsGranted(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
                    onGranted()
                }

                override fun onRequestPermissionsRefused(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
                    onDenied()
                }
            }, false, true)
    }

    fun openAppSettings() {
        onDismiss()
        awaitingResult = true
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
