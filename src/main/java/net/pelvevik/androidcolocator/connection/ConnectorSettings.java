/*
 * Holds capability flags for a connector and reads notification settings from a private
 * shared-preferences file through the given Context, reopening the file on each call so later
 * writes are seen.
 */
package net.pelvevik.androidcolocator.connection;

import android.content.Context;

import net.pelvevik.androidcolocator.k.ConfigKeys;

/*
Holds connector settings and reads the stored notification preferences.
 */
public class ConnectorSettings {

    /**
     * Boxed Booleans start as null, so null means not yet set rather than false.
     */
    public Boolean hasBle, canAdvertise, isBTOn, hasLocationPermission, isGPSOn, isForegroundService, hasRtt;

    public final Context context;

    public String getNotificationChannelId() {
        return context.getSharedPreferences(ConfigKeys.PREFERENCE_FILE.value, Context.MODE_PRIVATE)
                .getString(ConfigKeys.NOTIFICATION_CHANNEL_ID.value, null);
    }

    public String getNotificationText() {
        return context.getSharedPreferences(ConfigKeys.PREFERENCE_FILE.value, Context.MODE_PRIVATE)
                .getString(ConfigKeys.NOTIFICATION_TEXT.value, null);
    }

    public int getNotificationIcon() {
        // A missing icon key yields -1, while the string getters yield null.
        return context.getSharedPreferences(ConfigKeys.PREFERENCE_FILE.value, Context.MODE_PRIVATE)
                .getInt(ConfigKeys.NOTIFICATION_ICON.value, -1);
    }

    public ConnectorSettings(Context context) {
        this.context = context;
    }
}
