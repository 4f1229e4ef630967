package com.allevan.android.goevent.goframework.notification

/**
 * A builder of reminders of the user's favourites: these still go through when notifications are
 * off, as long as the favourites reminder is on.
 */
abstract class ReminderNotificationBuilder<P>(payload: P) : BaseNotificationBuilder<P>(payload)
