/*
 * Turns server settings messages into device state. applySettings stores each message
 * Base64-encoded in shared preferences and records a device id or a radio-silence send interval on
 * the ServerConnector. It forwards each per-sensor Android setting, or a stop code, to every
 * connection listener's Handler, moves the service into or out of the foreground, and answers a
 * pending location request. loadSettings replays the last stored message through the same path, so
 * coordinator and listener state can be rebuilt from preferences before a new server message
 * arrives. dispatchMessage is the one fan-out point for every listener-bound message.
 */
package net.pelvevik.androidcolocator.connection;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.google.protobuf.MessageLiteOrBuilder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.pelvevik.androidcolocator.connector.LocationResponse;
import net.pelvevik.androidcolocator.k.AdvertiserMessage;
import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;
import net.pelvevik.androidcolocator.listener.ConnectionListener;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;
import net.pelvevik.androidcolocator.notification.NotificationInfo;

public class SettingsHandler {
    /**
     * Used only for foreground switching; an iconResId of -1 or a null text or channel id turns
     * that step off with a warning.
     */
    public NotificationInfo notificationInfo;
    /**
     * Shared with the socket side: applySettings reads connectionListeners for every dispatch,
     * writes deviceId and batchIntervalMs, and clears locationCallback and locationRequest here.
     */
    public ServerConnector coordinator;
    public final Context appContext;

    public SettingsHandler(Context appContext, ServerConnector coordinator,
                           NotificationInfo notificationInfo) {
        this.appContext = appContext;
        this.coordinator = coordinator;
        this.notificationInfo = notificationInfo;
    }

    /**
     * Reads the message that applySettings stored under STORED_SETTINGS; with no stored string
     * nothing happens. A Base64 or protobuf failure, or any exception thrown while applying, is
     * logged and swallowed, and steps done before the failure are kept. Applying the message
     * writes the same stored value back again.
     */
    public void loadSettings(SharedPreferences preferences) {
        String settingsString = preferences.getString(ConfigKeys.STORED_SETTINGS.value, null);
        if (settingsString != null) {
            try {
                ClientMessagingProtocol.ServerMessage settings =
                        ClientMessagingProtocol.ServerMessage.parseFrom(Base64.decode(settingsString, Base64.DEFAULT));
                applySettings(settings);
            } catch (Exception e) {
                Logger.log(LogLevel.ERROR, ConfigKeys.CONN_TAG.value, "Settings load failed", e);
            }
        }
    }

    // Sends the message to the handler of every registered connection listener
    public void dispatchMessage(int id, MessageLiteOrBuilder msg) {
        for (ConnectionListener target : coordinator.connectionListeners) {
            Handler handler = target.getHandler();
            // A fresh Message is obtained for each listener because one Message can be queued on
            // only one Handler. A listener whose handler is missing or whose looper thread has
            // died is skipped with an error log, and the others still receive theirs.
            Message message = Message.obtain(target.getHandler(), id, msg);
            if (handler != null && handler.getLooper() != null && handler.getLooper().getThread().isAlive() && message != null) {
                handler.sendMessage(message);
            } else {
                Logger.log(LogLevel.ERROR, ConfigKeys.CONN_TAG.value, "Failed to send message");
            }
        }
    }

    /**
     * Null input is ignored. Otherwise the raw message is persisted first, so even a message
     * holding only location responses replaces the stored settings. The global settings, Android
     * settings and location responses are then handled in that order.
     */
    public void applySettings(ClientMessagingProtocol.ServerMessage serverMessage) {
        if(serverMessage != null) {
            // Persist the raw settings
            SharedPreferences settingsPreferences = appContext.getSharedPreferences(ConfigKeys.PREFERENCE_FILE.value, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settingsPreferences.edit();
            // Stored as Base64 text because SharedPreferences holds strings; loadSettings decodes
            // it with the same DEFAULT flag.
            String settingsContainerString = Base64.encodeToString(serverMessage.toByteArray(), Base64.DEFAULT);
            editor.putString(ConfigKeys.STORED_SETTINGS.value, settingsContainerString);
            editor.apply();

            Logger.log(LogLevel.VERBOSE, ConfigKeys.CONN_TAG.value, "Saved settings");

            if (serverMessage.hasGlobalSettings() || serverMessage.hasAndroidSettings()) {
                Logger.log(LogLevel.INFO, ConfigKeys.CONN_TAG.value, "New settings from server " + serverMessage.toString());
            }

            if (serverMessage.hasGlobalSettings()) {
                // Id and radio silence are exclusive here: when an id is present, any
                // radio-silence value in the same message is not read.
                if (serverMessage.getGlobalSettings().hasId()) {
                    // Server has sent us an Id
                    byte[] idbytes = serverMessage.getGlobalSettings().getId().toByteArray();
                    ByteBuffer b = ByteBuffer.wrap(idbytes);
                    long most = b.getLong();
                    long least = b.getLong();
                    UUID receivedId = new UUID(most, least);

                    Logger.log(LogLevel.VERBOSE, ConfigKeys.CONN_TAG.value, "Received device id " + receivedId);

                    coordinator.deviceId = receivedId;

                    Logger.log(LogLevel.INFO, ConfigKeys.CONN_TAG.value, "Device Id persisted: " + receivedId.toString());
                    // The id is kept in memory on the coordinator and also saved as its UUID
                    // string under COLOCATOR_ID, apart from the stored settings blob.
                    SharedPreferences idPreferences = appContext.getSharedPreferences(ConfigKeys.PREFERENCE_FILE.value, Context.MODE_PRIVATE);
                    SharedPreferences.Editor idEditor = idPreferences.edit();
                    idEditor.putString(ConfigKeys.COLOCATOR_ID.value, receivedId.toString());
                    idEditor.apply();
                } else if (serverMessage.getGlobalSettings().hasRadioSilence()) {
                    // Radio silence period sent by the server; a non-zero value schedules the next send
                    coordinator.batchIntervalMs = serverMessage.getGlobalSettings().getRadioSilence();
                    // A value of 0 still overwrites the previous interval but schedules nothing.
                    if (coordinator.batchIntervalMs != 0) {
                        coordinator.scheduleSend();
                    }
                }
            }

            if (serverMessage.hasAndroidSettings()) {
                // Hand each setting to the listeners, stopping the ones that got no settings
                if (serverMessage.getAndroidSettings().hasGeoSettings()) {
                    // Each of the five categories produces exactly one dispatch, so every listener
                    // gets five messages per Android settings block, in the order geo, beacon,
                    // wifi, inertial, contact. A STOP code carries a null payload.
                    dispatchMessage(AdvertiserMessage.GEO_SETTINGS_MESSAGE.code, serverMessage.getAndroidSettings().getGeoSettings());
                } else {
                    dispatchMessage(AdvertiserMessage.STOP_GEO.code, null);
                }
                if (serverMessage.getAndroidSettings().hasBeaconSettings()) {
                    dispatchMessage(AdvertiserMessage.BT_SETTINGS_MESSAGE.code, serverMessage.getAndroidSettings().getBeaconSettings());
                } else {
                    dispatchMessage(AdvertiserMessage.STOP_BT.code, null);
                }
                if (serverMessage.getAndroidSettings().hasWifiSettings()) {
                    dispatchMessage(AdvertiserMessage.WIFI_SETTINGS_MESSAGE.code, serverMessage.getAndroidSettings().getWifiSettings());
                } else {
                    dispatchMessage(AdvertiserMessage.STOP_WIFI.code, null);
                }
                if (serverMessage.getAndroidSettings().hasInertialSettings()) {
                    dispatchMessage(AdvertiserMessage.INERTIAL_SETTINGS_MESSAGE.code, serverMessage.getAndroidSettings().getInertialSettings());
                } else {
                    dispatchMessage(AdvertiserMessage.STOP_INERTIAL.code, null);
                }
                if (serverMessage.getAndroidSettings().hasContactSettings()) {
                    dispatchMessage(AdvertiserMessage.CONTACT_SETTINGS_MESSAGE.code, serverMessage.getAndroidSettings().getContactSettings());
                } else {
                    dispatchMessage(AdvertiserMessage.STOP_CONTACT.code, null);
                }
                // Foreground switching runs only on API 21 and above, and compares the state
                // reported for the service found by its class name with what the server asks for.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


                    if (notificationInfo.iconResId != -1 && notificationInfo.notificationText != null && notificationInfo.channelId != null) {
                        ActivityManager manager = (ActivityManager) notificationInfo.context.getSystemService(Context.ACTIVITY_SERVICE);
                        boolean runningInForeground = false;
                        if (manager != null) {
                            // Scanning stops at the first entry whose class name matches. If none
                            // matches or no ActivityManager is available, the service counts as
                            // not in the foreground.
                            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                                if ("net.pelvevik.androidcolocator.service.CoLocatorService".equals(service.service.getClassName())) {
                                    runningInForeground = service.foreground;
                                    break;
                                }
                            }
                        }
                        // An absent foregroundService field counts as false, so a settings block
                        // without it moves a foreground service back to the background. Nothing is
                        // called when the running state already matches the request.
                        boolean requestedForeground = false;
                        if (serverMessage.getAndroidSettings().hasForegroundService())
                            requestedForeground = serverMessage.getAndroidSettings().getForegroundService();
                        if (runningInForeground != requestedForeground) {
                            if (requestedForeground) {
                                NotificationCompat.Builder mBuilder =
                                        new NotificationCompat.Builder(notificationInfo.context, notificationInfo.channelId);
                                mBuilder.setSmallIcon(notificationInfo.iconResId);
                                mBuilder.setContentText(notificationInfo.notificationText);
                                mBuilder.setOngoing(true);
                                mBuilder.setCategory("service");
                                // Notification id 1 holds the ongoing notification;
                                // stopForeground(true) below also removes it.
                                notificationInfo.service.startForeground(1, mBuilder.build());
                            } else {
                                notificationInfo.service.stopForeground(true);
                            }
                        }
                    } else
                        Logger.log(LogLevel.WARN, ConfigKeys.SERVICE_MANAGER.value, "Service not updated because notification info is missing");

                }
            }

            // If this is a reply to a request handle it
            if (coordinator.locationCallback != null && coordinator.locationRequest != null && coordinator.locationRequest.hasType() && serverMessage.getLocationResponsesCount() > 0) {
                // This runs only when a callback and a typed request are pending and the message
                // carries at least one response; otherwise the request stays pending. For a SINGLE
                // request the response with the largest timestamp wins, and on ties the first one:
                // timestamps 5, 9, 9 deliver the second. The callback and request are then
                // cleared, so later responses are not delivered.
                if (coordinator.locationRequest.getType().equals(ClientMessagingProtocol.ClientLocationRequest.Type.SINGLE)) {
                    LocationResponse latestLocation = null;
                    for (ClientMessagingProtocol.ClientLocationResponse location : serverMessage.getLocationResponsesList()) {
                        if (latestLocation == null || location.getTimestamp() > latestLocation.getTimestamp()) {
                            latestLocation = new LocationResponse(location);
                        }
                    }

                    if (latestLocation != null) {
                        coordinator.locationCallback.onLocationReceived(latestLocation);
                    }
                    coordinator.locationCallback = null;
                    coordinator.locationRequest = null;
                } else if (coordinator.locationRequest.getType().equals(ClientMessagingProtocol.ClientLocationRequest.Type.ONGOING)) {
                    // ONGOING requests get every response in message order and stay registered, so
                    // each later message with responses calls onLocationsReceived again.
                    List<LocationResponse> responses = new ArrayList<>();
                    for (ClientMessagingProtocol.ClientLocationResponse location : serverMessage.getLocationResponsesList()) {
                        responses.add(new LocationResponse(location));
                    }
                    coordinator.locationCallback.onLocationsReceived(responses);
                }
            }
        }
    }
}
