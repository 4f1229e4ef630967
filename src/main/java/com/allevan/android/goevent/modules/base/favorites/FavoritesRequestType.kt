/*
 * Builds the OkHttp POST requests for the three favorites calls. Each enum constant picks its own
 * form body and its own URL, and request joins the two. Every value is read from the
 * SessionManager for the given context at call time, so a request reflects the session as it
 * stands when request is called. All three URLs are made by formatting an ApiUrls template with
 * the session's userId.
 */
package com.allevan.android.goevent.modules.base.favorites

import android.content.Context
import com.allevan.android.goevent.goframework.manager.SessionManager
import net.pelvevik.androidcolocator.common.ApiUrls
import okhttp3.FormBody
import okhttp3.Request
import java.util.Locale

enum class FavoritesRequestType {
    SYNC,
    LIST,
    FRIENDS_FAVORITE;

    private fun buildRequest(body: FormBody, url: String): Request {
        return Request.Builder().url(url).post(body).build()
    }

    /**
     * The when covers every constant as an expression, so a new constant without a body builder
     * fails to compile instead of sending an empty form.
     */
    private fun buildBody(context: Context): FormBody = when(this) {
        SYNC -> buildSyncBody(context)
        LIST -> buildListBody(context)
        FRIENDS_FAVORITE -> buildFriendsFavoriteBody(context)
    }

    private fun buildFriendsFavoriteBody(context: Context): FormBody {
        val builder = FormBody.Builder()
        val token = SessionManager.getInstance(context).gcUserJSON
        builder.add(PARAM_AUTH_TOKEN, token)
        // Unlike LIST and SYNC, this body uses a fixed literal auth type rather than the session's
        // serviceType, and it never sends auth_user_id.
        builder.add(PARAM_AUTH_TYPE, "facebook-mobile")
        return builder.build()
    }

    private fun buildListBody(context: Context): FormBody {
        val sessionManager = SessionManager.getInstance(context)
        val builder = FormBody.Builder()
        builder.add(PARAM_AUTH_TOKEN, sessionManager.gcUserJSON)
        builder.add(PARAM_AUTH_TYPE, sessionManager.serviceType)
        // auth_user_id is added only when the session has one; a null id leaves the field out
        // rather than sending an empty value.
        sessionManager.authUserId?.let {
            builder.add(PARAM_AUTH_USER_ID, it)
        }
        return builder.build()
    }

    private fun buildSyncBody(context: Context): FormBody {
        val sessionManager = SessionManager.getInstance(context)
        val builder = FormBody.Builder()
        builder.add(PARAM_AUTH_TOKEN, sessionManager.gcUserJSON)
        builder.add(
            PARAM_SHARE_FAVORITES,
            if (sessionManager.isFavSharingEnabled) PARAM_COPY_TRUE else PARAM_COPY_FALSE
        )
        sessionManager.authUserId?.let {
            builder.add(PARAM_AUTH_USER_ID, it)
        }
        // With no stored favorites, the data field carries an empty JSON array, so the field is
        // present in every SYNC body.
        builder.add(PARAM_DATA, sessionManager.favoritesData() ?: PARAM_EMPTY_DATA)
        builder.add(PARAM_AUTH_TYPE, sessionManager.serviceType)
        builder.add(PARAM_CALLBACK, "1")
        return builder.build()
    }

    private fun buildUrl(context: Context): String {
        val sessionManager = SessionManager.getInstance(context)
        return when(this) {
            SYNC -> String.format(Locale.US, ApiUrls.favoritesUpdateUrl, sessionManager.userId)
            LIST -> String.format(Locale.US, ApiUrls.favoritesListUrl, sessionManager.userId)
            FRIENDS_FAVORITE -> String.format(Locale.US, ApiUrls.favoritesFriendsUrl, sessionManager.userId)
        }
    }

    /**
     * Builds the body first, then the URL, and returns a POST request without running it.
     */
    fun request(context: Context): Request {
        return buildRequest(buildBody(context), buildUrl(context))
    }

    companion object {
        private val PARAM_AUTH_TOKEN = "auth_token"
        private val PARAM_AUTH_TYPE = "auth_type"
        private val PARAM_AUTH_USER_ID = "auth_user_id"
        private val PARAM_DATA = "data"
        private val PARAM_CALLBACK = "callback"
        private val PARAM_SHARE_FAVORITES = "share_favorites"
        private val PARAM_COPY_TRUE = "1"
        private val PARAM_COPY_FALSE = "0"
        private val PARAM_EMPTY_DATA = "[]"
    }
}
