package com.allevan.android.goevent.goframework

import android.content.Context
import com.allevan.android.goevent.goframework.manager.SessionManager
import okhttp3.FormBody

/**
 * The parameters that every request to the account API carries: the session's token and type,
 * and its user id when it has one.
 */
object RequestParams {

    @JvmStatic
    fun addCommonParams(builder: FormBody.Builder, context: Context) {
        val session = SessionManager.getInstance(context)
        builder.add("auth_token", session.gcUserJSON.orEmpty())
        builder.add("auth_type", session.serviceType.orEmpty())
        session.authUserId?.let { builder.add("auth_user_id", it) }
    }
}
