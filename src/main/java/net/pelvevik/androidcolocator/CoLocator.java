/*
 * Records notification settings and a socket URI in private shared preferences, then starts and
 * binds the background location service, and keeps one CoLocator in a static field. Until the
 * binding reports connected, location requests, survey mode, aliases and location samples are held
 * in fields. ServiceBinding replays them onto the service when it connects and clears the stored
 * samples. While connected, each public call goes straight to the service. stop unbinds and stops
 * the service, unregisters the expiry receiver and clears the static instance, and ExpiryReceiver
 * calls stop when its broadcast arrives.
 */
package net.pelvevik.androidcolocator;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;
import net.pelvevik.androidcolocator.connection.Logger;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;
import net.pelvevik.androidcolocator.service.CoLocatorService;

public class CoLocator {

    /**
     * Writes with commit, which is synchronous, so the values are stored before this returns. A
     * null channelId leaves any channel id stored earlier in place.
     */
    public static void setServiceNotificationInfo(Application application, String text, int icon, String channelId) {
        SharedPreferences sp = application.getSharedPreferences(
                ConfigKeys.PREFERENCE_FILE.value, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ConfigKeys.NOTIFICATION_TEXT.value, text);
        editor.putInt(ConfigKeys.NOTIFICATION_ICON.value, icon);
        if (channelId != null) {
            editor.putString(ConfigKeys.NOTIFICATION_CHANNEL_ID.value, channelId);
        }
        editor.commit();
    }

    public static void start(Application application, String apiKey, String socketUri) {
        // The instance is replaced before the permission checks, so if a permission is missing a
        // SecurityException is thrown with the new instance already set, and the service is
        // neither started nor bound.
        instance = new CoLocator(application);
        checkPermission(application, "android.permission.INTERNET");
        checkPermission(application, "android.permission.ACCESS_NETWORK_STATE");
        checkPermission(application, "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS");
        checkPermission(application, "android.permission.BLUETOOTH");
        checkPermission(application, "android.permission.BLUETOOTH_ADMIN");
        checkPermission(application, "android.permission.ACCESS_WIFI_STATE");
        checkPermission(application, "android.permission.CHANGE_WIFI_STATE");
        SharedPreferences sp = instance.context.getSharedPreferences(ConfigKeys.PREFERENCE_FILE.value, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ConfigKeys.URI.value, "wss://" + socketUri + '/' + apiKey);
        editor.apply();
        // The service is started before it is bound, so it keeps running after an unbind. An
        // IllegalStateException, thrown when the app may not start services from the background,
        // is logged, and nothing is retried.
        try {
            Intent service = new Intent(application, CoLocatorService.class);
            application.startService(service);
            application.bindService(service, instance.serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (IllegalStateException e) {
            Logger.log(LogLevel.ERROR, ConfigKeys.COLO_TAG.value, "Not allowed to start service, " +
                    "app is in background");
        }
    }

    /**
     * Throws on the first missing permission, which stops start before the URI is stored.
     */
    public static void checkPermission(Application application, String permission) {
        int res = application.checkCallingOrSelfPermission(permission);
        if (res != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission " + permission + " is required");
        }
    }

    public static CoLocator instance() {
        return instance;
    }

    public static boolean isDebugging() {
        return debugging;
    }

    public static void setDebugging(boolean debugging) {
        CoLocator.debugging = debugging;
    }

    /**
     * Builds the socket URI from the API key: the key becomes a subdomain of a fixed host, with
     * port 443 and path /socket.
     */
    @Deprecated
    public static void init(Application application, String apiKey) {
        CoLocator.start(application, apiKey, apiKey + ".positioning.example:443/socket");
    }

    /**
     * Here socketUri comes before apiKey, the reverse of the argument order of start.
     */
    @Deprecated
    public static void init(Application application, String socketUri, String apiKey) {
        CoLocator.start(application, apiKey, socketUri);
    }

    public static void start(Application application, String apiKey) {
        CoLocator.start(application, apiKey, apiKey + ".positioning.example:443/socket");
    }

    public static boolean debugging = false;

    /**
     * Set by start and cleared by stop. It is null before start, after stop and after an expiry
     * broadcast.
     */
    public static CoLocator instance = null;

    public final Application context;

    /**
     * Null until onServiceConnected. The forwarding calls check connected first, and connected
     * becomes true only after this field is assigned.
     */
    public CoLocatorService mService;

    public final ServiceBinding serviceConnection = new ServiceBinding();
    public final Map<String, String> aliases = new HashMap<>();
    public final List<LocationSample> locations = new ArrayList<>();
    /**
     * Boxed so that null means never set; only a non-null value is sent to the service on connect.
     */
    public Boolean surveyMode;
    public boolean connected = false;
    /**
     * Holds only the latest request. Register, single request and unregister each overwrite it,
     * and the latest one is replayed on every connect because nothing clears it.
     */
    public ClientMessagingProtocol.ClientLocationRequest clientLocationRequest;
    public LocationCallback locationCallback;
    public final ExpiryReceiver expiryReceiver = new ExpiryReceiver();

    public CoLocator(Application context) {
        this.context = context;
    }

    /**
     * The callback is cleared before sending, so the STOP request reaches the service with a null
     * callback. The STOP request also stays stored for replay on the next connect.
     */
    public void unregisterLocationListener() {
        this.locationCallback = null;
        clientLocationRequest = ClientMessagingProtocol.ClientLocationRequest.newBuilder()
                .setType(ClientMessagingProtocol.ClientLocationRequest.Type.STOP)
                .build();
        if (connected) {
            mService.requestLocation(locationCallback, clientLocationRequest);
        }
    }

    public void registerLocationListener(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
        clientLocationRequest = ClientMessagingProtocol.ClientLocationRequest.newBuilder()
                .setType(ClientMessagingProtocol.ClientLocationRequest.Type.ONGOING)
                .build();
        if (connected) {
            mService.requestLocation(locationCallback, clientLocationRequest);
        }
    }

    /**
     * Samples are stored only while disconnected, and the stored samples are pushed once on the
     * next connect.
     */
    public void sendUserLocation(double latitude, double longitude, double altitude, long timestamp) {
        if (connected) {
            mService.pushLocation(latitude, longitude, altitude, timestamp);
        } else {
            locations.add(new LocationSample(latitude, longitude, altitude, timestamp));
        }
    }

    /**
     * SINGLE request, stored and forwarded the same way as the ONGOING one in
     * registerLocationListener.
     */
    public void requestLocation(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
        clientLocationRequest = ClientMessagingProtocol.ClientLocationRequest.newBuilder()
                .setType(ClientMessagingProtocol.ClientLocationRequest.Type.SINGLE)
                .build();
        if (connected) {
            mService.requestLocation(locationCallback, clientLocationRequest);
        }
    }

    @Deprecated
    public void setAlias(String name, String alias) {
        addAlias(name, alias);
    }

    /**
     * A repeated name overwrites its earlier alias. Aliases stay in the map after they are sent,
     * so every connect sends all of them again.
     */
    public void addAlias(String name, String alias) {
        aliases.put(name, alias);
        if (connected) {
            mService.saveAlias(name, alias);
        }

    }

    /**
     * Unbinding a service that is not bound, or unregistering a receiver that is not registered,
     * throws IllegalArgumentException. Both are ignored so that the later steps still run.
     */
    public void stop() {
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            // Service was not bound
        }

        Intent service = new Intent(context, CoLocatorService.class);
        context.stopService(service);

        try {
            context.unregisterReceiver(expiryReceiver);
        } catch (IllegalArgumentException e) {
            // Expiry receiver was not registered
        }
        CoLocator.instance = null;
    }

    @Deprecated
    public void destroy() {
        stop();
    }

    public void setSurveyMode(boolean locationSharingEnabled) {
        surveyMode = locationSharingEnabled;
        if (connected) {
            mService.setEnabled(locationSharingEnabled);
        }
    }

    /**
     * Returns an empty string rather than null while the service is unbound or has no UUID.
     */
    public String getDeviceId() {
        UUID uuid = mService != null ?
                mService.getUuid() :
                null;
        return uuid == null ?
                "" :
                uuid.toString();
    }

    /**
     * Returns the value it set, so a caller can assign and test in one expression.
     */
    public static boolean setConnected(CoLocator colocator, boolean connected) {
        colocator.connected = connected;
        return connected;
    }

    /**
     * Any broadcast this receives ends the whole session through stop, which also clears the
     * static instance.
     */
    public class ExpiryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(LogLevel.VERBOSE, ConfigKeys.COLO_TAG.value, "Expiry Received Alarm");
            CoLocator.this.stop();
        }
    }

    public class ServiceBinding implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's LocalBinder, which gives the service object
            // directly in the same process.
            CoLocator.this.mService = ((CoLocatorService.LocalBinder) service).getService();
            // Survey mode and the latest location request are applied before connected becomes
            // true.
            if (surveyMode != null) {
                mService.setEnabled(surveyMode);
            }

            if (clientLocationRequest != null) {
                mService.requestLocation(locationCallback, clientLocationRequest);
            }

            // Set before the replay; from now on new samples and aliases go straight to the
            // service instead of into the fields.
            setConnected(CoLocator.this, true);
            // Replay aliases and locations recorded before the service was bound
            if (!aliases.isEmpty()) {
                for (Map.Entry<String, String> entry : aliases.entrySet()) {
                    mService.saveAlias(entry.getKey(), entry.getValue());
                }
            }
            if (!locations.isEmpty()) {
                for (LocationSample l : locations) {
                    mService.pushLocation(l.latitude, l.longitude, l.altitude, l.timestamp);
                }
                // Samples are cleared after sending, unlike aliases, so each stored sample is
                // pushed once.
                locations.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is reset and mService keeps its old reference. Later samples and
            // aliases are stored again until the next connect.
            setConnected(CoLocator.this, false);
        }
    }

    /**
     * Holds one sample while disconnected. As an inner class, each instance also refers to its
     * CoLocator.
     */
    public class LocationSample {

        public LocationSample(double latitude, double longitude, double altitude, long timestamp) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
            this.timestamp = timestamp;
        }

        public double latitude;
        public double longitude;
        public double altitude;
        public long timestamp;
    }
}
