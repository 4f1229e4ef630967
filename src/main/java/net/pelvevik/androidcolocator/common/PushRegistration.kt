package net.pelvevik.androidcolocator.common

import android.content.Context
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.modules.multiproject.MultiProjectManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Registers the device's push id with the alerts server for the current project and language, so
 * that pushes follow a change of project. Without a push id there is nothing to register.
 */
class PushRegistration(context: Context) {

    private val context = context.applicationContext

    fun register() {
        val registrationId = PreferenceStore("goevent", context).getString(PreferenceKeys.registrationIdKey(), null)
        if (registrationId.isNullOrEmpty()) return

        val body = FormBody.Builder()
            .add("registration_id", registrationId)
            .add("project_id", MultiProjectManager.currentProjectId)
            .add("language", GOLocaleManager.obtain(context).languageIndex.toString())
            .build()
        val request = Request.Builder().url(ApiUrls.registerUrl).post(body).build()

        GlobalScope.launch(Dispatchers.IO) {
            try {
                OkHttpClient().newCall(request).execute().close()
            } catch (e: Exception) {
                // Registered again at the next project change
            }
        }
    }
}
