/*
 * Connects the app to the Nemopay account API: it turns a session id read from WebView cookies
 * into an access token, keeps both in a PreferenceStore, fetches the account balance for listeners
 * and registers the app's local user id with the service. loadSessionFromCookies starts the main
 * path: it stores the session id, completeLogin swaps it for a token, and the success callback
 * runs onSessionCheck, which requests balances. Every HTTP call goes through postRequest, whose
 * URL buildUrl assembles from the current sessionId, systemId and appKey. These calls run in
 * coroutines tied to one Job that cancelJobs replaces, and their callbacks run on the main
 * dispatcher.
 */
package net.pelvevik.androidcolocator.weezevent

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import com.google.gson.Gson
import com.allevan.android.goevent.goframework.GOBlurModalActivity
import com.allevan.android.goevent.goframework.manager.ConfigManager2
import com.allevan.android.goevent.goframework.manager.GOAnalyticsManager
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.pelvevik.androidcolocator.analytics.auth.AuthenticatorUtils
import net.pelvevik.androidcolocator.common.ApiUrls
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.navigation.ActivityLauncher
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements CoroutineScope so every launch in this class uses coroutineContext; the context is
 * held weakly, so calls that need it do nothing, or pass null, once it has been collected.
 */
class Weezevent(private val context: WeakReference<Context>) : CoroutineScope {

    /**
     * Notified through the callbacks list, which logout walks after clearing credentials and
     * cookies.
     */
    interface SessionListener {
        fun onLogout()
    }

    /**
     * Read on every launch, so after cancelJobs swaps job, new coroutines attach to the fresh Job.
     * Dispatchers.IO keeps postRequest's blocking execute call off the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    /**
     * A var so cancelJobs can replace it; launching under a cancelled Job would start every new
     * coroutine already cancelled.
     */
    private var job = Job()
    /**
     * LinkedHashSet keeps listeners in the order they were added and ignores duplicates. A
     * listener stays until removeListener is called with it.
     */
    private val listeners: MutableSet<WeezeventListener> = LinkedHashSet()
    private val callbacks: ArrayList<SessionListener> = ArrayList()

    /**
     * Copied from the companion config values in init and added as system_id and app_key query
     * parameters to every URL built by buildUrl.
     */
    private var systemId: String? = null
    private var appKey: String? = null

    private var userId: String? = null
    /**
     * Changed only through storeSessionId so the field and preferences agree; buildUrl adds it to
     * TOKEN_SWAP, BALANCE and EXTERNAL_ID URLs.
     */
    private var sessionId: String? = null

    private var preferences: PreferenceStore? = null
    /**
     * Changed only through storeAccessToken; refreshSession sends it as the token form field, and
     * hasAccessToken decides from it which fragment and URL the login intent uses.
     */
    private var accessToken: String? = null

    /**
     * Config is read before credentials are restored. The store calls write loaded values back, so
     * a missing saved value is removed again; with no context, preferences stays null and both
     * credentials start null.
     */
    init {
        preferences = context.get()?.let { PreferenceStore("goevent", it) }

        val config = ConfigManager2.getInstance(context.get())

        // Sets the shared companion fields, which loadSessionFromCookies reads to build the
        // session cookie prefix.
        weezeventSystemId = config.getString(Weezevent.WEEZEVENT_SYSTEM_ID_KEY)
        weezeventAppKey = config.getString(Weezevent.WEEZEVENT_APP_KEY)

        systemId = weezeventSystemId
        appKey = weezeventAppKey

        storeAccessToken(preferences?.getString(PreferenceKeys.weezeventAccessTokenKey(), null))
        storeSessionId(preferences?.getString(PreferenceKeys.weezeventSessionIdKey(), null))
    }

    // Cookies cleared by expireCookies carry the value '', which counts as no content
    private fun hasContent(s: String) =
        !s.replace("''", "", true).isBlank()

    /**
     * Splits on '; ' and then on '=', passing only parts 0 and 1: a=b=c gives value b, and a=
     * gives a null value because the empty trailing part is dropped.
     */
    private fun parseCookies(cookies: String, consumer: (name: String, value: String?) -> Unit) {
        cookies.split("; ".toRegex()).dropLastWhile { it.isEmpty() }
            .forEach {
                val parts = it.split("=".toRegex()).dropLastWhile { token -> token.isEmpty() }
                parts.getOrNull(0)?.let { name ->
                    consumer(name, parts.getOrNull(1))
                }
            }
    }

    /**
     * With a session id, the swap and the check share one coroutine: join waits for the swap, then
     * notifyLoginState runs on Main. Without one, notifyLoginState runs at once on the caller's
     * thread. Analytics tracking runs immediately in both cases, not after the swap.
     */
    private fun completeLogin(callback: SessionCallback?) {
        // swapSessionIdForToken runs in the background, so notifyLoginState waits for the swap to
        // finish before it checks the token.
        if (sessionId != null) {
            launchSafely {
                swapSessionIdForToken(callback).join()
                withContext(Dispatchers.Main) {
                    notifyLoginState(callback)
                }
            }
        } else {
            notifyLoginState(callback)
        }

        context.get()?.let {
            GOAnalyticsManager.from(it).track(
                AuthenticatorUtils.authenticatorFor(
                    AuthenticatorUtils.AuthenticatorType.WEEZEVENT.authenticatorName
                )
            )
        }
    }

    /**
     * Reports only failure; success comes from swapSessionIdForToken. sendExternalId is started
     * whether or not a token exists.
     */
    private fun notifyLoginState(callback: SessionCallback?) {
        if (!hasAccessToken()) {
            callback?.onFailure(ErrorCode.NO_ACCESS_TOKEN)
        }

        sendExternalId()
    }

    /**
     * Any Exception thrown by block, CancellationException included, ends the coroutine here. The
     * returned Job lets callers join or ignore it.
     */
    private fun launchSafely(block: suspend () -> Unit): Job {
        return launch {
            try {
                block()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * With no access token nothing is sent and the callback is never called. A null response
     * becomes an empty object, so getString throws and the callback gets NO_SESSION_ID on Main.
     */
    private fun refreshSession(callback: SessionCallback?): Job = launchSafely {
        accessToken?.let {
            val body = mapOf("token" to it)
            (postRequest(RequestType.LOGIN, body) ?: JSONObject()).let {
                // A local that shadows the field; the field and preferences change only in
                // storeSessionId below.
                var sessionId: String? = null
                try {
                    sessionId = it.getString("sessionid")
                } catch (e: JSONException) {
                }

                withContext(Dispatchers.Main) {
                    if (sessionId == null) {
                        callback?.onFailure(ErrorCode.NO_SESSION_ID)
                    } else {
                        storeSessionId(sessionId)
                        callback?.onSuccess()
                    }
                }
            }
        }
    }

    /**
     * A null BALANCE response (network error, non-2xx status or bad JSON) triggers refreshSession,
     * whose success repeats the call once with retry set, so one call leads to at most two BALANCE
     * requests.
     */
    private fun requestBalances(retry: Boolean = false): Job = launchSafely {
        val json = postRequest(RequestType.BALANCE)

        if (json == null) {
            refreshSession(object : SessionCallback {
                override fun onFailure(errorCode: Int) {
                    listeners.forEach { listener ->
                        listener.onError(ErrorCode.NO_SESSION_ID)
                    }
                }

                override fun onSuccess() {
                    if (!retry) {
                        requestBalances(true)
                    }
                }
            })
        } else {
            try {
                // balances holds a JSON object; each value becomes a float (0 if not numeric),
                // then they are summed and divided by 100. Example: values 1250 and 300 give 15.5.
                val balances = Gson()
                    .fromJson(json.getString("balances"), Map::class.java)
                    .values
                    .map {
                        it.toString().toFloatOrNull() ?: 0f
                    }
                    .fold(0f) { total, value -> total + value } / 100f
                withContext(Dispatchers.Main) {
                    listeners.forEach { listener ->
                        listener.onBalanceReceived(balances)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Reads the local user id with an empty-string default and posts it in the form body, while
     * the session id goes in the URL query. The userId field is set after the request returns and
     * stays null when preferences is missing.
     */
    private fun sendExternalId() = launchSafely {
        var userId: String? = null
        preferences?.getString(PreferenceKeys.gcUserIdKey(), "")?.let { localId ->
            userId = localId
            postRequest(RequestType.EXTERNAL_ID, mapOf(
                "type" to "allevan_android_id",
                "id" to localId
            ))
        }

        this@Weezevent.userId = userId
    }

    /**
     * Null removes the saved key; any other value, even blank, is saved as given. The field is set
     * even when preferences is null.
     */
    private fun storeSessionId(sessionId: String?) {
        if (sessionId == null) {
            preferences?.edit()?.apply {
                remove(PreferenceKeys.weezeventSessionIdKey())
                apply()
            }
        } else {
            preferences?.putString(PreferenceKeys.weezeventSessionIdKey(), sessionId)
        }

        this@Weezevent.sessionId = sessionId
    }

    /**
     * Same rules as storeSessionId, applied to the access token.
     */
    private fun storeAccessToken(accessToken: String?) {
        if (accessToken == null) {
            preferences?.edit()?.apply {
                remove(PreferenceKeys.weezeventAccessTokenKey())
                apply()
            }
        } else {
            preferences?.putString(PreferenceKeys.weezeventAccessTokenKey(), accessToken)
        }

        this@Weezevent.accessToken = accessToken
    }

    /**
     * Reads key from the TOKEN_SWAP reply. A null or empty key reports TOKEN_SWAP_FAILED; a
     * non-empty key is stored before onSuccess, so hasAccessToken is already true inside the
     * callback. A null response makes no callback at all.
     */
    private fun swapSessionIdForToken(callback: SessionCallback?) = launchSafely {
        postRequest(RequestType.TOKEN_SWAP)?.let {
            val accessToken = try {
                it.getString("key")
            } catch (e: Exception) {
                null
            }

            withContext(Dispatchers.Main) {
                if (accessToken.isNullOrEmpty()) {
                    callback?.onFailure(ErrorCode.TOKEN_SWAP_FAILED)
                } else {
                    storeAccessToken(accessToken)
                    callback?.onSuccess()
                }
            }
        }
    }

    /**
     * Chooses the path in buildUrl; LOGIN and EXTERNAL_ID_WITHOUT_USER never carry a session id.
     */
    private enum class RequestType {
        TOKEN_SWAP, LOGIN, BALANCE, EXTERNAL_ID, EXTERNAL_ID_WITHOUT_USER
    }

    /**
     * Starts from an https URL on NEMOPAY_AUTHORITY under SERVICES_PATH and MY_ACCOUNT_PATH. For
     * the three session-bound types, a blank session id leaves out both the method path and
     * sessionid. The result passes through ApiUrls.host.
     */
    private fun buildUrl(requestType: RequestType): String {
        val uriBuilder = Uri.Builder().scheme(HTTPS)
            .authority(NEMOPAY_AUTHORITY)
            .appendPath(SERVICES_PATH)
            .appendPath(MY_ACCOUNT_PATH)

        when (requestType) {
            RequestType.TOKEN_SWAP -> {
                if (!sessionId.isNullOrBlank()) {
                    uriBuilder.appendPath(GET_AUTH_TOKEN_PATH).appendQueryParameter(
                        SESSION_ID_KEY,
                        sessionId
                    )
                }
            }
            RequestType.BALANCE -> {
                if (!sessionId.isNullOrBlank()) {
                    uriBuilder.appendPath(GET_USER_DETAILS_PATH).appendQueryParameter(
                        SESSION_ID_KEY,
                        sessionId
                    )
                }
            }
            RequestType.LOGIN -> {
                uriBuilder.appendPath(LOGIN_AUTH_TOKEN_PATH)
            }
            RequestType.EXTERNAL_ID -> {
                if (!sessionId.isNullOrBlank()) {
                    uriBuilder.appendPath(SET_EXTERNAL_ID_PATH).appendQueryParameter(
                        SESSION_ID_KEY,
                        sessionId
                    )
                }
            }
            RequestType.EXTERNAL_ID_WITHOUT_USER -> {
                uriBuilder.appendPath(SET_EXTERNAL_ID_WITHOUT_USER)
            }
        }

        return ApiUrls.host(uriBuilder
            .appendQueryParameter(SYSTEM_ID_KEY, systemId)
            .appendQueryParameter(APP_KEY_KEY, appKey)
            .build()
            .toString())
    }

    /**
     * Blocks its thread on execute, so it is only called from coroutines on IO. Returns the parsed
     * object for a 2xx reply with a valid JSON body, and null for a missing body, bad JSON, a
     * non-2xx status or any thrown exception. onExecuted gets the HTTP success flag, or false if
     * the call throws.
     */
    private fun postRequest(
        requestType: RequestType,
        body: Map<String, String>? = null,
        onExecuted: ((successful: Boolean) -> Unit) = {}
    ): JSONObject? {
        val formBuilder = FormBody.Builder().apply {
            body?.forEach {
                add(it.key, it.value)
            }
        }
        val request = Request.Builder()
            .url(buildUrl(requestType))
            .post(formBuilder.build())
            .build()

        return try {
            val response = OkHttpClient().newCall(request).execute()

            onExecuted(response.isSuccessful)

            if (response.isSuccessful) {
                // use closes the body after reading; with no body the function returns null at
                // once.
                val jsonResponse = response.body?.use {
                    it.string()
                } ?: return null

                try {
                    JSONObject(jsonResponse)
                } catch (e: JSONException) {
                    null
                }
            } else {
                val statusCode = response.code
                null
            }
        } catch (e: Exception) {
            onExecuted(false)
            null
        }
    }

    /**
     * Overwrites each cookie of the authority and both URLs with the value '' rather than deleting
     * it; hasContent treats that value as empty. filterNotNull skips accountUrl until launchUrl
     * has loaded it.
     */
    private fun expireCookies() {
        arrayOf(
            Weezevent.NEMOPAY_AUTHORITY,
            Weezevent.loginUrl,
            Weezevent.accountUrl
        ).filterNotNull().forEach { url ->
            CookieManager.getInstance().getCookie(url)?.let { cookieString ->
                if (cookieString.isNotEmpty()) {
                    parseCookies(cookieString) { name, _ ->
                        CookieManager.getInstance().setCookie(url, "$name='';")
                    }
                }
            }

        }
    }

    /**
     * Without a token, listeners get NO_ACCESS_TOKEN on the caller's thread; with one, the result
     * arrives later through onBalanceReceived or onError.
     */
    fun onSessionCheck() {
        if (hasAccessToken()) {
            requestBalances()
        } else {
            listeners.forEach { listener ->
                listener.onError(ErrorCode.NO_ACCESS_TOKEN)
            }
        }
    }

    /**
     * Clears the resend flag before trying and sets it back to true only after a failed or
     * throwing call. EXTERNAL_ID_WITHOUT_USER needs no session id.
     */
    fun sendId() = launchSafely {
        preferences?.edit()?.putBoolean("weezevent_should_send_id_pref", false)?.apply()

        val localId = preferences?.getString(PreferenceKeys.gcUserIdKey(), "")

        //If the localId is not set then there is nothing to send
        if (localId != null) {
            postRequest(
                requestType = RequestType.EXTERNAL_ID_WITHOUT_USER,
                body = mapOf(
                    "type" to "allevan_android_id",
                    "id" to localId
                )
            ) { success ->
                if (!success) {
                    preferences?.edit()?.putBoolean("weezevent_should_send_id_pref", true)?.apply()
                }
            }
        }

        userId = localId
    }

    /**
     * A null listener is ignored.
     */
    fun addListener(listener: WeezeventListener?) {
        listener?.let {
            listeners.add(it)
        }
    }

    fun removeListener(listener: WeezeventListener) {
        listeners.remove(listener)
    }

    /**
     * Cancels every coroutine launched so far, including one waiting in join, then installs a new
     * Job so later launches still run.
     */
    fun cancelJobs() {
        job.cancel()
        job = Job()
    }

    /**
     * Stores the value of any cookie whose name starts, ignoring case, with the prefix plus the
     * system id, if hasContent accepts it; with several matches the last wins. completeLogin runs
     * even when none matched, using any session id restored in init. Failures reach every
     * listener.
     */
    fun loadSessionFromCookies(weezeventUrl: String) {
        val cookies = CookieManager.getInstance().getCookie(weezeventUrl)
        if (cookies.isNullOrBlank()) {
            return
        }

        val sessionKey = "session%2B${weezeventSystemId}"
        parseCookies(cookies) { name, value ->
            if (name.startsWith(sessionKey, true)) {
                value?.let {
                    if (hasContent(value)) {
                        storeSessionId(it)
                    }
                }
            }
        }

        completeLogin(object : SessionCallback {
            override fun onFailure(errorCode: Int) {
                listeners.forEach { listener ->
                    listener.onError(errorCode)
                }
            }

            override fun onSuccess() {
                onSessionCheck()
            }
        })
    }

    /**
     * Credentials are cleared in memory and preferences, running coroutines are cancelled and
     * cookies overwritten before each callback hears onLogout.
     */
    fun logout() {
        storeSessionId(null)
        storeAccessToken(null)
        cancelJobs()
        expireCookies()

        callbacks.forEach {
            it.onLogout()
        }
    }

    /**
     * launchUrl tests the same credential pair, so the account fragment gets the account URL and
     * the login fragment the login URL, after cookies are expired.
     */
    fun createLoginIntent(): Intent {
        val arguments = Bundle()
        val fragmentClass = if (hasAccessToken() && hasSessionId()) {
            WeezeventAccountFragment::class.java
        } else {
            expireCookies()
            WeezeventLoginFragment::class.java
        }
        arguments.putString("com.allevan.android.goevent.ARGS_WEEZEVENT_URL", launchUrl)
        return ActivityLauncher.intentFor(
            context.get(),
            GOBlurModalActivity::class.java,
            fragmentClass,
            arguments
        )
    }

    /**
     * Each read reloads loginUrl and accountUrl from config into the companion fields that
     * expireCookies also uses. With both credentials, the session id is appended to the account
     * URL as query text.
     */
    val launchUrl: String
        get() {
            val configManager = ConfigManager2.getInstance(context.get())
            loginUrl =  configManager.getString(WEEZEVENT_LOGIN_URL_KEY)
            accountUrl = configManager.getString(WEEZEVENT_ACCOUNT_URL_KEY)
            return if (hasAccessToken() && hasSessionId()) {
                accountUrl + "&auth=" + 0 + "&sessionid=" + sessionId
            } else {
                loginUrl
            }
        }

    fun hasSessionId() = !sessionId.isNullOrBlank()

    fun hasAccessToken() = !accessToken.isNullOrBlank()

    /**
     * Passed as plain Ints to SessionCallback.onFailure and WeezeventListener.onError.
     */
    object ErrorCode {
        const val TOKEN_SWAP_FAILED = 1
        const val NO_SESSION_ID = 2
        const val NO_ACCESS_TOKEN = 3
    }

    /**
     * Holds config values shared across instances and the single instance; that instance holds its
     * context only through a WeakReference.
     */
    @SuppressLint("StaticFieldLeak")
    companion object {
        private const val LOG_TAG = "a"

        private const val HTTPS = "https"

        private const val SYSTEM_ID_KEY = "system_id"
        private const val APP_KEY_KEY = "app_key"
        private const val SESSION_ID_KEY = "sessionid"

        private const val WEEZEVENT_ACCOUNT_URL_KEY = "weezevent_account_url"
        private const val WEEZEVENT_LOGIN_URL_KEY = "weezevent_login_url"
        private const val WEEZEVENT_SYSTEM_ID_KEY = "weezevent_system_id"
        private const val WEEZEVENT_APP_KEY = "weezevent_app_key"

        private const val NEMOPAY_AUTHORITY = "api.nemopay.net"
        private const val SERVICES_PATH = "services"
        private const val MY_ACCOUNT_PATH = "MYACCOUNT"
        private const val LOGIN_AUTH_TOKEN_PATH = "loginAuthToken"
        private const val GET_AUTH_TOKEN_PATH = "getAuthToken"
        private const val GET_USER_DETAILS_PATH = "getUserDetails"
        private const val SET_EXTERNAL_ID_PATH = "setExternalId"
        private const val SET_EXTERNAL_ID_WITHOUT_USER = "setExternalIdWithoutUser"

        /**
         * Keeps this default until launchUrl reads the configured value.
         */
        private var loginUrl: String = "https://widget.nemopay.net/#/?system_id=demo"
        private var accountUrl: String? = null

        private var weezeventSystemId: String? = null
        private var weezeventAppKey: String? = null

        private var instance: Weezevent? = null

        /**
         * Only the first call creates the instance; later calls ignore their context, so the
         * instance keeps the first context it was given.
         */
        fun getInstance(context: Context): Weezevent {
            return instance ?: Weezevent(WeakReference(context)).also { instance = it }
        }
    }
}
