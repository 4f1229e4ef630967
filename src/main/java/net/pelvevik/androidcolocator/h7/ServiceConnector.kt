package net.pelvevik.androidcolocator.h7

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.allevan.android.goevent.modules.base.audio.AudioCallback
import com.deezer.sdk.network.connect.DeezerConnect
import com.deezer.sdk.network.connect.event.DialogListener
import com.deezer.sdk.network.request.DeezerRequest
import com.deezer.sdk.network.request.event.DeezerError
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import org.json.JSONException
import org.json.JSONObject

/**
 * The app's Deezer session: one DeezerConnect on the application context, its login and its
 * requests.
 */
class ServiceConnector(context: Context) {

    val deezerConnect = DeezerConnect(context, "YOUR_DEEZER_APP_ID")

    /** The signed-in user's Deezer profile (id, firstname, lastname, email, status). */
    private val profile = PreferenceStore(PreferenceKeys.deezerKey(), context)

    fun isConnected(): Boolean = deezerConnect.isSessionValid

    /**
     * Logs in with the given permissions. The callback's status is 2 once the session is valid,
     * else 1.
     */
    fun subscribe(activity: Activity?, callback: AudioCallback?, permissions: Array<out String>?) {
        deezerConnect.authorize(activity, arrayOf(*permissions.orEmpty()), object : DialogListener {
            override fun onComplete(values: Bundle?) {
                val status = Bundle(values ?: Bundle.EMPTY)
                status.putInt("status", if (isConnected()) 2 else 1)
                callback?.onComplete(status)
            }

            override fun onCancel() {
                callback?.onCancel()
            }

            override fun onException(e: Exception?) {
                callback?.onError()
            }
        })
    }

    /** Whether the stored profile has a paid subscription (Deezer's status 1 or 2). */
    fun isPremium(): Boolean = profile.getInt("status", 0) > 0

    /** Fetches the user's profile on a background thread and stores it; nothing changes when it fails. */
    fun refreshUser() {
        Thread {
            val user = request(DeezerRequest("user/me", null, "GET"))?.let {
                try {
                    JSONObject(it)
                } catch (e: JSONException) {
                    null
                }
            } ?: return@Thread
            profile.edit()
                    .putString("id", user.optString("id"))
                    .putString("firstname", user.optString("firstname"))
                    .putString("lastname", user.optString("lastname"))
                    .putString("email", user.optString("email"))
                    .putInt("status", user.optInt("status"))
                    .apply()
        }.start()
    }

    /** The response of a request on the session, or null when it fails. */
    fun request(request: DeezerRequest): String? = try {
        deezerConnect.requestSync(request)
    } catch (e: DeezerError) {
        null
    }

    /** The answer to a GET of the API path with these parameters; throws DeezerError when it fails. */
    fun executeRequest(path: String, params: Bundle?): String? = deezerConnect.requestSync(DeezerRequest(path, params, "GET"))

    companion object {
        private var instance: ServiceConnector? = null

        @JvmStatic
        fun getInstance(context: Context): ServiceConnector =
            instance ?: ServiceConnector(context.applicationContext).also { instance = it }
    }
}
