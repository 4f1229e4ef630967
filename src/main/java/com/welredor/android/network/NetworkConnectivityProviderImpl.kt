package com.welredor.android.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.welredor.android.network.NetworkConnectivityProvider.Status
import io.reactivex.Observable
import net.pelvevik.androidcolocator.errorreporting.ErrorLogger

/**
 * Follows the connectivity broadcasts while someone is subscribed.
 */
class NetworkConnectivityProviderImpl(
    context: Context,
    private val errorLogger: ErrorLogger
) : NetworkConnectivityProvider {
    private val appContext = context.applicationContext

    @Suppress("DEPRECATION")
    private fun currentStatus(): Status {
        val manager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (manager.activeNetworkInfo?.isConnected == true) Status.CONNECTED else Status.NOT_CONNECTED
    }

    @Suppress("DEPRECATION")
    private val status: Observable<Status> = Observable.create<Status> { emitter ->
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                emitter.onNext(currentStatus())
            }
        }
        appContext.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        emitter.setCancellable {
            try {
                appContext.unregisterReceiver(receiver)
            } catch (e: IllegalArgumentException) {
                errorLogger.reportError("Unable to unregister connectivity receiver", e)
            }
        }
        emitter.onNext(currentStatus())
    }
        .distinctUntilChanged()
        .replay(1)
        .refCount()

    override fun networkStatus(): Observable<Status> = status
}
