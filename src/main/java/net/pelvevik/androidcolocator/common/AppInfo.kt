package net.pelvevik.androidcolocator.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.allevan.android.goevent.modules.multiproject.MultiProjectManager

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

    /** The app's version name and code, as the package manager has them. */
    fun appVersion(context: Context): String {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return "${info.versionName} (${info.longVersionCode})"
    }

    /** The version of the framework's build, from its jar manifest when it has one. */
    fun goeventVersion(): String = AppInfo::class.java.`package`?.implementationVersion ?: "#"

    /** The project line of a support mail's footer, ending with the label of the user id after it. */
    fun extraInfo(context: Context): String =
        "Project: ${MultiProjectManager.currentProjectId}<br />User: "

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
