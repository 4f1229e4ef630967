/*
 * Runs Gimbal as a started Android service: onCreate sets the Gimbal key from ConfigManager entry
 * 203700, registers a listener that logs place visit starts and ends, then starts Gimbal. The
 * companion running flag is set in onStartCommand and cleared in onDestroy, which also removes the
 * listener; GoGimbalManager reads that flag to decide whether to start or stop this service.
 */
package com.allevan.android.goevent.goframework.manager.gimbal

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.gimbal.android.Gimbal
import com.gimbal.android.PlaceEventListener
import com.gimbal.android.PlaceManager
import com.gimbal.android.Visit
import com.allevan.android.goevent.goframework.manager.ConfigManager

/**
 * Used to wrap a Gimbal service.
 */
internal class GimbalBackgroundService : Service() {
    private var visitListener: PlaceEventListener? = null

    companion object {
        /**
         * Any caller can read it but only this class writes it; it turns true when a start command
         * arrives, not when onCreate runs.
         */
        var running = false
            private set
    }

    private fun registerVisitListener() {
        visitListener = VisitListener()
        PlaceManager.getInstance().addListener(visitListener)
    }

    override fun onCreate() {
        Gimbal.setApiKey(application, ConfigManager.getInstance(application).getString(203700))

        registerVisitListener()

        Gimbal.start()
    }

    override fun onDestroy() {
        super.onDestroy()

        running = false
        // Removes the same listener instance that onCreate registered.
        PlaceManager.getInstance().removeListener(visitListener)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        running = true

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and sets running back to true.
        return Service.START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private class VisitListener : PlaceEventListener() {
        override fun onVisitEnd(visit: Visit) {
            Log.i("Gimbal", "End visit: " + visit.place.name)
        }

        override fun onVisitStart(visit: Visit) {
            Log.i("Gimbal", "Start visit: " + visit.place.name)
        }
    }
}
