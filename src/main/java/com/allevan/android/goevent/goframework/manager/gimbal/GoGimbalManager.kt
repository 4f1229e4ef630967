/*
 * Decides whether the Gimbal background service should run, and starts or stops it through the
 * application context. It should run only when fine location permission is granted and
 * ConfigManager entry 203700 holds a non-empty string. GimbalBackgroundService.running keeps it
 * from sending a start while the service is marked running, or a stop while it is not. Instances
 * come from the ConsentProviderFactory companion, and flush re-runs the same check.
 */
package com.allevan.android.goevent.goframework.manager.gimbal

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.allevan.android.goevent.goframework.manager.CacheFlushable
import com.allevan.android.goevent.goframework.manager.ConfigManager
import net.pelvevik.androidcolocator.common.ConsentProviderFactory

internal class GoGimbalManager(private val application: Application) :
    CacheFlushable {
    /**
     * One explicit intent is reused for both startService and stopService, so both target the same
     * service class.
     */
    private val serviceIntent: Intent = Intent(application, GimbalBackgroundService::class.java)

    companion object : ConsentProviderFactory<GoGimbalManager, Application>(::GoGimbalManager)

    private val isApiKeySet: Boolean
        get() {
            val apiKey = apiKey

            // Null counts as unset: null gives !(true) = false, "" gives false, and "abc" gives
            // true.
            return !(apiKey?.isEmpty() ?: true)
        }

    /**
     * Checks only fine location; coarse location alone leaves this false.
     */
    private val hasLocationPermission: Boolean
        get() = ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    /**
     * Whether the Gimbal module was configured.
     */
    val isConfigured: Boolean
        get() = isApiKeySet

    /**
     * Accessor for the Gimbal API key.
     */
    val apiKey: String?
        get() = ConfigManager.getInstance(application).getString(203700)

    /**
     * Starts the Gimbal service when the location permission is granted and the API key is set,
     * stops it otherwise.
     */
    fun updateService() {
        try {
            if (hasLocationPermission && isConfigured) {
                if (!GimbalBackgroundService.running) {
                    application.startService(serviceIntent)
                }
            } else if (GimbalBackgroundService.running) {
                application.stopService(serviceIntent)
            }
        } catch (error: Throwable) {
        }

    }

    /**
     * A cache flush re-applies the start or stop decision, for example after the config or the
     * permission has changed.
     */
    override fun flush(context: Context) {
        updateService()
    }
}
