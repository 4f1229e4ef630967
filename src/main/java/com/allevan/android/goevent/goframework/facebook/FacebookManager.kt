package com.allevan.android.goevent.goframework.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.ResultReceiver
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.Profile
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import java.util.Collections
import java.util.WeakHashMap

/**
 * The user's Facebook session, as the Facebook SDK holds it. Without an initialised SDK the user
 * counts as not logged in.
 */
object FacebookManager {

    interface UserListener {
        fun onUserConnected(context: Context)
        fun onUserDisconnected(context: Context)
        fun onUserNotConnected(context: Context)
        fun onLoginSuccess(alreadyConnected: Boolean) {}
        fun onLoginResult(code: Int) {}
    }

    interface Callbacks {
        fun onLoginStarted(context: Context)
        fun onLoginCancelled(context: Context)
        fun onLoginFailed(context: Context)
        fun onLoginCompleted(context: Context)
    }

    private const val ONBOARDING_SHOWN_KEY = "facebook_onboarding_shown"

    // Listeners are held weakly: a screen that goes away without removing itself is not kept.
    private val listeners: MutableSet<UserListener> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))
    private val callbackManager: CallbackManager by lazy { CallbackManager.Factory.create() }
    private var resultReceiver: ResultReceiver? = null

    @JvmStatic
    fun isEnabled(): Boolean = FacebookSdk.isInitialized()

    @JvmStatic
    fun isLoggedIn(): Boolean = isEnabled() && AccessToken.isCurrentAccessTokenActive()

    /** A session whose token or data access has expired must log in again. */
    @JvmStatic
    fun needsReconnect(): Boolean {
        if (!isEnabled()) return false
        val token = AccessToken.getCurrentAccessToken() ?: return false
        return token.isExpired || token.isDataAccessExpired
    }

    /** The Facebook onboarding is offered once, to users who are not logged in. */
    @JvmStatic
    fun isOnboardingRequired(): Boolean {
        if (!isEnabled() || isLoggedIn()) return false
        return !PreferenceStore("goevent", FacebookSdk.getApplicationContext()).getBoolean(ONBOARDING_SHOWN_KEY, false)
    }

    @JvmStatic
    fun markOnboardingShown(context: Context) {
        PreferenceStore("goevent", context).putBoolean(ONBOARDING_SHOWN_KEY, true)
    }

    @JvmStatic
    fun addUserListener(activity: Activity, listener: UserListener) {
        listeners.add(listener)
    }

    @JvmStatic
    fun removeUserListener(listener: UserListener) {
        listeners.remove(listener)
    }

    /** Told the result of the next login. */
    @JvmStatic
    fun setResultReceiver(receiver: ResultReceiver?) {
        resultReceiver = receiver
    }

    /**
     * The login screen belongs to Facebook's login library, which this build does not have: the
     * login fails and the user stays not connected.
     */
    @JvmStatic
    fun login(activity: Activity, callbacks: Callbacks) {
        callbacks.onLoginStarted(activity)
        if (isLoggedIn()) {
            callbacks.onLoginCompleted(activity)
            notifyConnected(activity, true)
            return
        }
        callbacks.onLoginFailed(activity)
        listenersCopy().forEach { it.onUserNotConnected(activity) }
    }

    /** Hands an activity result to the SDK; a Facebook login result is passed on to the listeners. */
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!isEnabled() || !callbackManager.onActivityResult(requestCode, resultCode, data)) return
        val context = FacebookSdk.getApplicationContext()
        if (isLoggedIn()) {
            notifyConnected(context, false)
        } else {
            listenersCopy().forEach { it.onUserNotConnected(context) }
        }
        listenersCopy().forEach { it.onLoginResult(resultCode) }
        resultReceiver?.send(resultCode, null)
    }

    /** Shows the user's Facebook picture, if there is a profile. */
    @JvmStatic
    fun loadProfileImage(imageView: ImageView) {
        if (!isEnabled()) return
        val profile = Profile.getCurrentProfile() ?: return
        val size = maxOf(imageView.width, imageView.height, 1)
        Glide.with(imageView).load(profile.getProfilePictureUri(size, size)).into(imageView)
    }

    private fun notifyConnected(context: Context, alreadyConnected: Boolean) {
        listenersCopy().forEach {
            it.onUserConnected(context)
            it.onLoginSuccess(alreadyConnected)
        }
    }

    private fun listenersCopy(): List<UserListener> = synchronized(listeners) { listeners.toList() }
}
