/*
 * Runs a background favorites sync for a logged-in session. onHandleIntent first settles any
 * pending account sync, then either uploads favorites (SYNC) or downloads the list (LIST), and
 * calls stopSyncing on each of its return paths. Both network paths store the response body in
 * SessionManager, along with a reference time taken from the Gc-Reference-Date header. They report
 * success through the optional ResultReceiver taken from the intent.
 */
package com.allevan.android.goevent.modules.base.favorites

import android.content.Intent
import android.os.ResultReceiver
import com.allevan.android.goevent.goframework.GOAccountService
import com.allevan.android.goevent.goframework.manager.SessionManager
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

class FavoritesSyncService : GOAccountService(LOG_TAG) {
    /**
     * Set at the start of each onHandleIntent; it is null when the intent carries no receiver, and
     * then success is not reported.
     */
    private var statusReceiver: ResultReceiver? = null

    private fun fetchFavoritesList() {
        val sessionManager = SessionManager.getInstance(this@FavoritesSyncService)
        if (!sessionManager.isLoggedIn) return
        try {
            val call = httpClient.newCall(FavoritesRequestType.LIST.request(this@FavoritesSyncService))
            val response = call.execute()
            // A non-2xx status becomes a RuntimeException, so it lands in the catch below and ends
            // the call quietly, skipping saveFavorites and the receiver.
            if (!response.isSuccessful) throw RuntimeException("Http error " + response.code + " " + response.message)
            val data = response.body
            sessionManager.saveFavorites(data?.string(), getReferenceTimeMillis(response))

            // Report success to the receiver passed in the intent
            if (statusReceiver != null) statusReceiver!!.send(0, null)
        } catch (e:Exception) {
            // Only exceptions that are none of IOException, JSONException or RuntimeException are
            // rethrown. A missing header or an unparsable header value from getReferenceTimeMillis
            // is a RuntimeException, so it is swallowed too.
            if(!(e is IOException
                || e is JSONException
                || e is RuntimeException)) {
                throw e
            }
        }
    }

    private fun syncFavorites() {
        val sessionManager = SessionManager.getInstance(this@FavoritesSyncService)
        if (!sessionManager.isLoggedIn) return
        try {
            val call = httpClient.newCall(FavoritesRequestType.SYNC.request(this@FavoritesSyncService))
            val response = call.execute()
            if (!response.isSuccessful) throw RuntimeException("Http error " + response.code + "  " + response.message)

            val data = response.body
            sessionManager.saveFavorites(data?.string(), getReferenceTimeMillis(response))

            // Report success to the receiver passed in the intent
            if (statusReceiver != null) statusReceiver!!.send(0, null)
        } catch (e:Exception) {
            if(!(e is IOException
                        || e is JSONException
                        || e is RuntimeException)) {
                throw e
            }
        }
    }

    private fun getReferenceDateHeader(response: Response): String {
        return response.header("Gc-Reference-Date", null)
            ?: throw RuntimeException("Http no header returned from Gc-Reference-Date")
    }

    /**
     * The header value is taken as seconds and multiplied by 1000 into milliseconds, so a header
     * of 1700000000 gives 1700000000000.
     */
    private fun getReferenceTimeMillis(response: Response): Long {
        return java.lang.Long
            .parseLong(getReferenceDateHeader(response)) * 1000
    }

    override fun onHandleIntent(intent: Intent?) {
        statusReceiver = intent?.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER")
        intent?.getBooleanExtra("extra_send_share_favorites", false) == true
        val sessionManager = SessionManager.getInstance(this@FavoritesSyncService)
        // If there is a pending sync request, first try to sync the account
        if (sessionManager.hasPendingSync() == true) {
            // With a pending sync, the favorites step runs only if syncing is allowed and
            // syncAccount succeeds; otherwise the run stops here.
            if (sessionManager.isSyncAllowed == false) {
                sessionManager.stopSyncing()
                return
            } else if(syncAccount() == false) {
                sessionManager.stopSyncing()
                return
            }
        }

        // A due sync or the extra_force_sync flag uploads favorites; otherwise only the list is
        // fetched.
        if (SessionManager.getInstance(this@FavoritesSyncService).isSyncDue
            || intent?.getBooleanExtra("extra_force_sync", false) == true) {
            syncFavorites()
        } else {
            fetchFavoritesList()
        }
        sessionManager.stopSyncing()
    }

    companion object {
        private val LOG_TAG: String = FavoritesSyncService::class.java.simpleName
    }
}
