package net.pelvevik.androidcolocator.notification;

import android.app.Service;
import android.content.Context;

/**
 * What the service needs to move itself into the foreground: the service, and the channel, text
 * and icon of its notification (-1 when no icon was given).
 */
public class NotificationInfo {

    public final Service service;
    public final Context context;
    public final String channelId;
    public final String notificationText;
    public final int iconResId;

    public NotificationInfo(Service service, Context context, String channelId, String notificationText, int iconResId) {
        this.service = service;
        this.context = context;
        this.channelId = channelId;
        this.notificationText = notificationText;
        this.iconResId = iconResId;
    }
}
