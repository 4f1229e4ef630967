/*
 * Turns an alert broadcast into a notification request. When alerts are enabled in settings and
 * the intent carries a data URI, the numeric id at the end of that URI becomes the alert's type
 * id. That id goes to the notification manager together with a new random identifier.
 */
package com.allevan.android.goevent.goframework.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;

import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.SettingsManager;
import com.allevan.android.goevent.goframework.notification.AlertNotification;
import com.allevan.android.goevent.goframework.notification.AlertPayload;

import java.util.UUID;

public class AlertReceiver extends BroadcastReceiver {

	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.allevan.android.summerfest.schedule", "performances/*", 2048);
		uriMatcher.addURI("com.allevan.android.summerfest.schedule", "shows/*", 2304);
	}

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		if (!SettingsManager.getInstance(context).areAlertsEnabled()) return;

		final Uri alarmUri = intent.getData();

		if (alarmUri == null) return;

		// parseId reads the last path segment as a long, so a non-numeric segment throws
		// NumberFormatException; the result is then narrowed to int.
		int alarmNotificationTypeId = (int) ContentUris.parseId(alarmUri);

		GONotificationManager notificationManager = GONotificationManager.Companion.from(context);
		// A fresh random UUID hash for each broadcast gives each request its own identifier even
		// when the same URI repeats.
		notificationManager.requestNotification(new AlertNotification(new AlertPayload(String.valueOf(UUID.randomUUID().hashCode()), alarmNotificationTypeId)));
	}
}
