/*
 * Syncs the signed-in account with the user endpoint and stores the server's reply in the session.
 * syncAccount builds its request through buildRequest and buildFormBody, sends it on the inherited
 * httpClient and reads upid and share_favorites from the JSON body into SessionManager. It returns
 * true only when both values were stored, and false in every other case, including when there is
 * no user JSON.
 */
package com.allevan.android.goevent.goframework

import com.allevan.android.goevent.gcframework.util.GCSyncService
import com.allevan.android.goevent.goframework.manager.SessionManager
import net.pelvevik.androidcolocator.common.ApiUrls
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject

abstract class GOAccountService(name: String) : GCSyncService(name) {

    companion object {
        private val LOG_TAG = GOAccountService::class.java.simpleName
    }

    /**
     * Reads the current session and preference values each time it is called, so the form reflects
     * the state at the moment of the sync.
     */
    private fun buildFormBody(): FormBody {
        val accountManager = SessionManager.getInstance(this)
        val preferences = PreferenceStore("goevent", this)
        val gcUserId = preferences.getString(PreferenceKeys.gcUserIdKey(), "")
        val authUserId = accountManager.authUserId
        val builder = FormBody
            .Builder()
            .add(
                "auth_type",
                accountManager.serviceType
            )
            .add(
                "auth_token",
                SessionManager.getInstance(this).gcUserJSON
            )
            .add("gc_user_id", gcUserId!!)
        // auth_user_id is sent only when the session has one; otherwise the form carries just the
        // three fields above.
        if (authUserId != null) {
            builder.add("auth_user_id", authUserId)
        }
        return builder.build()
    }

    private fun buildRequest(): Request =
        Request
            .Builder()
            .url(ApiUrls.userUrl)
            .post(buildFormBody())
            .build()

    protected fun syncAccount(): Boolean {
        val sessionManager = SessionManager.getInstance(this)
        val gcUserJSON = sessionManager.gcUserJSON
        // Without the user JSON there is no auth_token to send, so no request is made.
        if (gcUserJSON.isNullOrEmpty()) {
            return false
        }
        try {
            // execute() is OkHttp's blocking call, so this runs on whatever thread calls
            // syncAccount.
            val response = httpClient.newCall(buildRequest()).execute()
            if (!response.isSuccessful) {
                // A 401 clears the session only when the session manager reports it can refresh;
                // the call still counts as failed.
                if (response.code == 401 && sessionManager.canRefresh()) {
                    sessionManager.clearSession()
                }
                // The catch block below catches this, so the caller only sees false.
                throw RuntimeException("Http error $response.code() $response.message()")
            }
            val jsonResponse = JSONObject(response.body?.string())
            val upid = jsonResponse.getInt("upid")
            val share_favorites = jsonResponse.getString("share_favorites")
            // org.json returns the text "null" for a JSON null, so a missing preference and "1"
            // both mean sharing is on; for example, "0" turns it off.
            sessionManager.setShareFavorites(share_favorites == "null" || share_favorites == "1")
            sessionManager.setUpid(upid)
            return true
        } catch (e: Exception) {
            return false
        }
    }
}
