package net.pelvevik.androidcolocator.optins

import android.content.Context
import com.allevan.android.goevent.goframework.optins.model.NotificationOptIns
import com.google.gson.Gson
import net.pelvevik.androidcolocator.preferences.PreferenceStore

/**
 * The user's notification opt-ins, kept as JSON in the goevent preferences.
 */
class OptInStore(context: Context?) {

    private val preferences = context?.let { PreferenceStore("goevent", it) }

    /** Replaces the stored opt-ins with these, by id. */
    fun save(optIns: Map<Int, NotificationOptIns>) {
        preferences?.putString(OPT_INS_KEY, Gson().toJson(optIns.values.toList()))
    }

    companion object {
        // PreferenceKeys.optInsNotificationsKey()
        private const val OPT_INS_KEY = "opt_ins_notifications"
    }
}
