/*
 * Hands out Android system services, checking location permissions first for Bluetooth and
 * location access. Lookup failures become logged messages and null results. Callers must handle
 * null from getBluetoothAdapter, getBluetoothManager and getLocationManager.
 */
package net.pelvevik.androidcolocator.system;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import net.pelvevik.androidcolocator.logging.Logger;
import net.pelvevik.androidcolocator.logging.TaggedLogger;
import net.pelvevik.androidcolocator.permissions.PermissionChecker;

public class SystemServices {

    public static final Logger logger = new Logger(PermissionChecker.class.getName());
    public static final TaggedLogger errorLogger = new TaggedLogger(PermissionChecker.class.getName());

    public final Context context;
    public final PermissionChecker permissionChecker;

    public SystemServices(Context context, PermissionChecker permissionChecker) {
        this.context = context;
        this.permissionChecker = permissionChecker;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        // Below API 18 there is no BluetoothManager, so no adapter is returned. On newer versions,
        // any exception from the manager or adapter lookup is logged and also turned into null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                BluetoothManager btManager = getBluetoothManager();
                return btManager == null ? null : btManager.getAdapter();
            } catch (Exception ex) {
                errorLogger.delegate.warn("Failure while initializing BluetoothManager / BluetoothAdapter.", new Object[]{ex});
                return null;
            }
        } else {
            return null;
        }
    }

    public final BluetoothManager getBluetoothManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager btManager;
            // From Android 10 only fine location is accepted, before that coarse location suffices
            boolean granted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? permissionChecker.hasPermission("android.permission.ACCESS_FINE_LOCATION")
                    : permissionChecker.hasPermission("android.permission.ACCESS_FINE_LOCATION")
                    || permissionChecker.hasPermission("android.permission.ACCESS_COARSE_LOCATION");
            // Without the permission, the service lookup is skipped entirely and null is returned
            // after an info log.
            if (granted) {
                try {
                    btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    if (btManager == null) {
                        logger.error("Unable to get BluetoothManager when permission granted");
                    }
                    return btManager;
                } catch (SecurityException e) {
                    // A SecurityException despite a granted permission is logged, and execution
                    // falls through to the null return below.
                    logger.warn("Bluetooth permission is reported as granted but request for BluetoothManager System Service failed", e);
                }
            } else {
                logger.info("Permission not granted for BluetoothManager access");
            }
        }
        return null;
    }

    public LocationManager getLocationManager() {
        try {
            // Only fine location counts here, on every API level, unlike the Bluetooth check.
            if (permissionChecker.hasFineLocationPermission()) {
                return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            } else {
                logger.warn("android.permission.ACCESS_FINE_LOCATION permission not granted. Unable to use Locations");
                return null;
            }
        } catch (SecurityException e) {
            // A SecurityException from the check or the lookup is logged and mapped to null, like
            // a missing permission.
            logger.warn("android.permission.ACCESS_FINE_LOCATION permission not granted. Unable to use Locations", e);
            return null;
        }
    }

    public WifiManager getWifiManager() {
        // WifiManager is fetched from the application context, so the service holds no reference
        // to a shorter-lived Context such as an Activity.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public PowerManager getPowerManager() {
        // These lookups do no permission check and return whatever getSystemService returns.
        return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

}
