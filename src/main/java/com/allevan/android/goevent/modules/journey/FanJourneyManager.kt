package com.allevan.android.goevent.modules.journey

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.manager.ConfigManager2
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import net.pelvevik.androidcolocator.CoLocator
import net.pelvevik.androidcolocator.common.ConsentProviderFactory
import net.pelvevik.androidcolocator.common.PermissionManager
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.config.ContentTypes
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import java.io.File
import java.util.Date

/**
 * Follows the fan through the festival: on a festival day the proximity service (CoLocator) runs
 * and the fused location updates go to LocationUpdateReceiver. What the journey did is kept in a
 * log that goes with the support mails.
 */
class FanJourneyManager(context: Context) {

    companion object : ConsentProviderFactory<FanJourneyManager, Context>(::FanJourneyManager)

    private val application = context.applicationContext as Application

    private val preferences = PreferenceStore("goevent", application)

    private val logFile: File
        get() = File(application.filesDir, "journey.log")

    private val isRunning: Boolean
        get() = preferences.getBoolean(PreferenceKeys.journeyIsRunningKey(), false)

    /** The fused location updates, every ten minutes at the power of a network fix. */
    private val locationIntent: PendingIntent
        get() = PendingIntent.getBroadcast(application, 0,
                Intent(application, LocationUpdateReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)

    /**
     * Starts the monitoring when today is a festival day (between general_date_start and
     * general_date_end), stops it on any other day.
     */
    fun startIfDuringFestival(activity: Activity) {
        if (ConfigManager2.getInstance(activity).getState() == ContentTypes.FestivalState.During) {
            start()
        } else {
            stop()
        }
    }

    /** The new content may move the festival's dates: a running journey starts again from them. */
    fun resetMonitoringAfterOTA(activity: Activity) {
        if (isRunning) {
            stop()
            startIfDuringFestival(activity)
        }
    }

    /** A support mail carries the journey's log once the journey has run on this device. */
    fun shouldAttachLog(): Boolean {
        return logFile.exists()
    }

    /** Adds the journey's log to the mail and opens the mail client. */
    fun addAttachmentAndStartActivity(activity: FragmentActivity, intent: Intent) {
        // The app's file provider shares the files folder, where the log is kept.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".pt.fancam", logFile)
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(uri))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(intent)
    }

    /**
     * The proximity service starts with the key of config colocator_api_key, on the server of
     * colocator_socket_uri ("host:port/path") or else the service's own; without a key it stays off.
     * The location updates need fine location.
     */
    private fun start() {
        val config = ConfigManager2.getInstance(application)
        val apiKey = config.getString("colocator_api_key")
        if (CoLocator.instance() == null && apiKey.isNotEmpty()) {
            val socketUri = config.getString("colocator_socket_uri")
            if (socketUri.isEmpty()) {
                CoLocator.start(application, apiKey)
            } else {
                CoLocator.start(application, apiKey, socketUri)
            }
        }
        if (PermissionManager.isPermissionGranted(application, Manifest.permission.ACCESS_FINE_LOCATION)) {
            val request = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 10 * 60 * 1000L).build()
            LocationServices.getFusedLocationProviderClient(application)
                .requestLocationUpdates(request, locationIntent)
        }
        if (!isRunning) {
            preferences.putBoolean(PreferenceKeys.journeyIsRunningKey(), true)
            log("started, proximity service " + if (CoLocator.instance() != null) "on" else "off")
        }
    }

    private fun stop() {
        if (isRunning) {
            CoLocator.instance()?.stop()
            LocationServices.getFusedLocationProviderClient(application).removeLocationUpdates(locationIntent)
            preferences.putBoolean(PreferenceKeys.journeyIsRunningKey(), false)
            log("stopped")
        }
    }

    private fun log(event: String) {
        logFile.appendText("${Date()} journey $event\n")
    }
}
