package com.allevan.android.goevent.goframework.notification

import android.content.Context
import com.allevan.android.goevent.goframework.notification.model.notification.GCNotification
import net.pelvevik.androidcolocator.database.DatabaseManager

/**
 * The reminder of a favourite show: its title, start time and venue, read from the schedule
 * database, e.g. "The Lanterns · 20:30 · Main Stage".
 */
class AlertNotification(payload: AlertPayload) : ReminderNotificationBuilder<AlertPayload>(payload) {

    override fun buildSync(context: Context, listener: NotificationCallback) {
        val cursor = DatabaseManager.getInstance(context).database.rawQuery(
            "SELECT ShowsExtended.object_title, ShowsExtended.time_start, Venues.title FROM ShowsExtended " +
                "LEFT JOIN Venues ON Venues._id = ShowsExtended.venue_id WHERE ShowsExtended._id = ?",
            arrayOf(payload.showId.toString())
        )
        cursor.use {
            if (!it.moveToFirst()) {
                listener.onError(NotificationCallback.Error("No show ${payload.showId}"))
                return
            }
            val text = listOfNotNull(it.getString(0), it.getString(1)?.take(5), it.getString(2)).joinToString(" · ")
            listener.onBuilt(GCNotification(payload.id, text, null, true))
        }
    }
}
