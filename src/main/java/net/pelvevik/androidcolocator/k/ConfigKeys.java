/*
 * Maps configuration keys, log tags and preference names to string values. toString returns the
 * value, so constants can be concatenated or passed directly as tags.
 */
package net.pelvevik.androidcolocator.k;

public enum ConfigKeys {
    COLO_TAG("COLO"),
    URI("colocator_uri"),
    COLOCATOR_ID("coLocator_id"),
    PREFERENCE_FILE("CoLo.prefs"),
    CONN_TAG("CONN"),
    RECONN_TAG("RECONN"),
    SOCKET_TAG("SOCKET"),
    /**
     * BT_OBSERVER_TAG and BT_ADVERTISER_TAG share the value "BT", so their log lines carry the
     * same tag even though the constants differ.
     */
    BT_OBSERVER_TAG("BT"),
    BT_ADVERTISER_TAG("BT"),
    GPS_TAG("GPS"),
    WIFI_TAG("WIFI"),
    TIMER("TIMER"),
    CACHE("CACHE"),
    STORED_SETTINGS("STORED_SETTINGS"),
    NOTIFICATION_TEXT("notificationText"),
    NOTIFICATION_ICON("notificationIcon"),
    NOTIFICATION_CHANNEL_ID("channelID"),
    SERVICE_MANAGER("SERVICE_MANAGER"),
    INERTIAL_TAG("INERTIAL"),
    CONTACT_TAG("CONTACT");

    public final String value;

    ConfigKeys(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
