package net.pelvevik.androidcolocator.h7

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.allevan.android.goevent.modules.base.audio.AudioCallback
import com.deezer.sdk.network.connect.DeezerConnect
import com.deezer.sdk.network.connect.event.DialogListener
import com.deezer.sdk.network.request.DeezerRequest
import com.deezer.sdk.network.request.event.DeezerError

/**
 * The app's Deezer session: one DeezerConnect on the application context, its login and its
 * requests.
 */
class ServiceConnector private constructor(context: Context) {

    private val deezerConnect = DeezerConnect(context, "YOUR_DEEZER_APP_ID")

    fun isConnected(): Boolean = deezerConnect.isSessionValid

    /**
     * Logs in with the given permissions. The callback's status is 2 once the session is valid,
     * else 1.
     */
    fun subscribe(activity: Activity, callback: AudioCallback, permissions: Array<out String>) {
        deezerConnect.authorize(activity, arrayOf(*permissions), object : DialogListener {
            override fun onComplete(values: Bundle?) {
                val status = Bundle(values ?: Bundle.EMPTY)
                status.putInt("status", if (isConnected()) 2 else 1)
                callback.onComplete(status)
            }

            override fun onCancel() {
                callback.onCancel()
            }

            override fun onException(e: Exception?) {
                callback.onError()
            }
        })
    }

    /** The response of a request on the session, or null when it fails. */
    fun request(request: DeezerRequest): String? = try {
        deezerConnect.requestSync(request)
    } catch (e: DeezerError) {
        null
    }

    companion object {
        private var instance: ServiceConnector? = null

        @JvmStatic
        fun getInstance(context: Context): ServiceConnector =
            instance ?: ServiceConnector(context.applicationContext).also { instance = it }
    }
}
