package net.pelvevik.androidcolocator.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.pelvevik.androidcolocator.LocationCallback;
import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;
import net.pelvevik.androidcolocator.connection.DestroyTimerTask;
import net.pelvevik.androidcolocator.connection.Logger;
import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;

/**
 * Service that hosts the locator and forwards Bluetooth state changes to it.
 */
public class CoLocatorService extends Service {

    /**
     * Local binder
     */
    public class LocalBinder extends Binder {
        public CoLocatorService getService() {
            return CoLocatorService.this;
        }
    }

    /**
     * With a single thread, submitted tasks run one at a time, in submission order, off the main
     * thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final IBinder binder = new LocalBinder();
    public ServerConnector locator;

    /**
     * Only STATE_ON and STATE_OFF are forwarded. Transitional states and a missing extra (ERROR)
     * are ignored.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_ON:
                        locator.onBluetoothStateChanged(true);
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        locator.onBluetoothStateChanged(false);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Creation point of the Service.
     * It creates and starts the locator.
     */
    @Override
    public void onCreate() {
        Logger.log(LogLevel.INFO, "SERVICE", "Creating CoLo Service");

        startLocating();

        locator = new ServerConnector(this.getApplicationContext(), this);
        locator.start();

        // Register for Bluetooth state changes
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered after locator is assigned, because onReceive uses it without a null check.
        registerReceiver(stateReceiver, filter);
    }

    /**
     * Callback invoked at each time instructions to start this Service
     * are received
     *
     * @return {@code START_STICKY} - the system restarts the Service once it is killed
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(LogLevel.INFO, "SERVICE", "Start Command Called");
        return START_STICKY;
    }

    /**
     * Callback to interested parties about imminent destruction of Service.
     *
     * <p>Actions executed:
     * <ul>
     *     <li>unregisters BroadcastReceiver</li>
     *     <li>submits the locator shutdown to the executor</li>
     * </ul>
     */
    @Override
    public void onDestroy() {
        Logger.log(LogLevel.INFO, "SERVICE", "Destroying CoLo Service");

        // Pairs with the registration in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(stateReceiver);

        // This work runs on the executor after onDestroy returns, not on the main thread.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                kickStart(CoLocatorService.this);
            }
        });
    }

    /**
     * Callback to handle unbinding events. Nothing important to do here.
     *
     * @param intent Work executed on this intent
     * @return status of unbind operation
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log(LogLevel.INFO, "SERVICE", "CoLo Service unbind method called");
        return super.onUnbind(intent);
    }

    /**
     * Callback to handle task removed event. Nothing important to do here.
     *
     * @param intent Work executed on this intent
     */
    @Override
    public void onTaskRemoved(Intent intent) {
        Logger.log(LogLevel.INFO, "SERVICE", "CoLo Service on task removed method called");
        super.onTaskRemoved(intent);
    }

    /**
     * Callback to notify of a service binding event
     *
     * @param intent binding intent
     * @return binder for the Service
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.log(LogLevel.INFO, "SERVICE", "CoLo Service Bind method called");
        return binder;
    }

    /**
     * Connects the locator if needed and schedules its destroy task.
     * Does nothing while no locator exists.
     */
    public final void startLocating() {
        ServerConnector locator = this.locator;
        if (locator != null) {
            // connect() is skipped when already connected, so repeated calls do not reconnect.
            if (!locator.isConnectionActive()) {
                locator.connect();
            }
            locator.backupTimerActive = true;
            // A new Timer, with its own thread, is created on every call. The task runs once after
            // backupTimeoutMs milliseconds.
            locator.backupTimer = new Timer();
            locator.backupTask = new DestroyTimerTask(locator);
            locator.backupTimer.schedule(locator.backupTask, locator.backupTimeoutMs);
            // backupTimerScheduled is set only after the task has been scheduled.
            locator.backupTimerScheduled = true;
            locator.shutdown();
        }
    }

    /**
     * Get UUID of the locator
     *
     * @return UUID of locator
     */
    public UUID getUuid() {
        // Requires locator to be set, or this throws NullPointerException. The same holds for
        // saveAlias and requestLocation.
        return locator.deviceId;
    }

    /**
     * Set aliases for the locator
     *
     * @param aliasName  name of alias
     * @param aliasValue value of alias
     */
    public void saveAlias(String aliasName, String aliasValue) {
        ServerConnector locator = this.locator;
        // The alias is kept in memory even when the name or value is null. Only the persisting
        // step below is skipped then.
        locator.aliases.put(aliasName, aliasValue);
        Set<Map.Entry<String, String>> entries = locator.aliases.entrySet();
        Context context = locator.context;
        if (aliasName != null && aliasValue != null) {
            try {
                // Mode 0 is MODE_PRIVATE. Every stored alias is rewritten, not just the new one,
                // and apply() writes asynchronously.
                SharedPreferences sharedPreferences = context.getSharedPreferences("net.pelvevik.androidcolocator", 0);
                for (Map.Entry<String, String> entry : entries) {
                    sharedPreferences.edit().putString(entry.getKey(), entry.getValue()).apply();
                }
            } catch (Exception e) {
                // A storage failure is only logged, and the aliases are still sent below.
                Logger.log(LogLevel.WARN, ConfigKeys.CONN_TAG.value, "Failed to save aliases");
            }
        }
        if (locator.isConnectionActive()) {
            // The whole alias map is sent, not just the changed entry. Nothing is sent while
            // disconnected.
            locator.sendAliases(locator.aliases);
        }
    }

    /**
     * Enables or disables service operations
     *
     * @param enabled value determining the status of Locator service
     */
    public void setEnabled(boolean enabled) {
        // Silently ignored while no locator exists, as pushLocation is.
        if (locator != null) locator.surveyMode = enabled;
    }

    /**
     * Submits a location to the {@code locator}
     *
     * @param latitude  of the device
     * @param longitude of the device
     * @param altitude  of the device location
     * @param timeStamp timestamp of the location
     */
    public void pushLocation(double latitude, double longitude, double altitude, long timeStamp) {
        if (locator != null) locator.sendUserLocation(latitude, longitude, altitude, timeStamp);
    }

    /**
     * Requests a location to the {@code locator}
     *
     * @param callback callback handler
     * @param request  request to send
     */
    public void requestLocation(LocationCallback callback, ClientMessagingProtocol.ClientLocationRequest request) {
        locator.requestLocation(request, callback);
    }

    /**
     * Helper that runs {@link #startLocating()} on the given Service.
     *
     * @param service the Service
     */
    public static void kickStart(CoLocatorService service) {
        // Static form so the executor task in onDestroy can run startLocating on this instance.
        service.startLocating();
    }

}
