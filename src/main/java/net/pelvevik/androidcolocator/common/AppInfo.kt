package net.pelvevik.androidcolocator.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/**
 * The app as the user sees it: its name, its store links, and whether its location can be used.
 */
object AppInfo {

    /** The app's label. */
    fun appName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    /** The name signed under shared texts; the app has one name in its resources. */
    fun shortName(context: Context): String = appName(context)

    /** The app's page in the store app. */
    fun rateUrl(context: Context): String = "market://details?id=" + context.packageName

    /** The app's store page on the web, for sharing. */
    fun shareUrl(context: Context): String = "https://play.google.com/store/apps/details?id=" + context.packageName

    /** Location may be used: a location permission is granted and the device's location is on. */
    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean {
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        if (!granted) return false
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }
}
