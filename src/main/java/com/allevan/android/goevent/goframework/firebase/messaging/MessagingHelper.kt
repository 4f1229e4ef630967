package com.allevan.android.goevent.goframework.firebase.messaging

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import net.pelvevik.androidcolocator.preferences.PreferenceStore

/**
 * Push registration and the reminder alarms: an alarm sends AlertReceiver the schedule URI of the
 * show or performance it is for.
 */
object MessagingHelper {

    private const val PREFERENCES = "goevent"
    // PreferenceKeys.registrationIdKey()
    private const val REGISTRATION_ID_KEY = "registration_id"
    private const val ALARMS_KEY = "reminder_alarms"
    private const val SCHEDULE_AUTHORITY = "com.allevan.android.summerfest.schedule"
    private const val ALERT_RECEIVER = "com.allevan.android.goevent.goframework.receiver.AlertReceiver"

    /** The device got a push registration id. */
    @JvmStatic
    fun hasRegistrationId(context: Context): Boolean =
        !PreferenceStore(PREFERENCES, context).getString(REGISTRATION_ID_KEY, null).isNullOrEmpty()

    /** The URI an alarm carries: content://…schedule/shows/12 or …/performances/12. */
    private fun alarmUri(table: String, id: Long): Uri =
        ContentUris.withAppendedId(Uri.parse("content://$SCHEDULE_AUTHORITY/$table"), id)

    /** Sets the reminder alarm of a show ("shows") or performance ("performances"); an earlier one for it is replaced. */
    @JvmStatic
    fun setAlarm(context: Context, table: String, id: Long, triggerAtMillis: Long) {
        val uri = alarmUri(table, id)
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent(context, uri))
        val preferences = PreferenceStore(PREFERENCES, context)
        val alarms = HashSet(preferences.getStringSet(ALARMS_KEY, emptySet()) ?: emptySet())
        alarms.add(uri.toString())
        preferences.edit().putStringSet(ALARMS_KEY, alarms).apply()
    }

    /** Cancels every reminder alarm set. */
    @JvmStatic
    fun cancelAlarms(context: Context) {
        val preferences = PreferenceStore(PREFERENCES, context)
        val alarmManager = alarmManager(context)
        preferences.getStringSet(ALARMS_KEY, emptySet())?.forEach {
            alarmManager.cancel(pendingIntent(context, Uri.parse(it)))
        }
        preferences.edit().remove(ALARMS_KEY).apply()
    }

    private fun alarmManager(context: Context) = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    private fun pendingIntent(context: Context, uri: Uri): PendingIntent {
        val intent = Intent().setClassName(context, ALERT_RECEIVER).setData(uri)
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }
}
