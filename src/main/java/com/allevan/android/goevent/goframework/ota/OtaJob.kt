package com.allevan.android.goevent.goframework.ota

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.concurrent.Callable

/**
 * One run of the content update: its tasks in order, each when it has work. When one of them
 * installed new content, the app hears at the end that the update is finished.
 */
class OtaJob(private val context: Context, private val tasks: List<OtaTask>) : Callable<OtaJob.Result> {

    enum class Result { DONE, ERROR }

    override fun call(): Result {
        var result = Result.DONE
        var installed = false
        for (task in tasks) {
            val taskResult = if (Thread.currentThread().isInterrupted) task.onCancel() else task.run()
            if (taskResult == Result.ERROR) {
                result = Result.ERROR
            } else if (taskResult == Result.DONE && task is OtaUpdater) {
                installed = true
            }
        }
        if (installed) {
            val appContext = context.applicationContext
            Handler(Looper.getMainLooper()).post {
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(Intent(OtaUpdater.ACTION_OTA)
                        .putExtra(OtaUpdater.EXTRA_OTA_FINISHED, true))
            }
        }
        return result
    }
}
