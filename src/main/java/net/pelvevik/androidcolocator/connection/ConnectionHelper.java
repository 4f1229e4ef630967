/*
 * Builds the TLS WebSocket used to reach the server and adds device status to outgoing client
 * messages. connectWebSocket returns null when building the URI, setting up TLS or creating the
 * socket fails, so callers must check for null. addDeviceStatus is throttled by two static
 * timestamps shared by all callers: status is gathered at most every 30 seconds and battery at
 * most every five minutes. Capability flags are compared with values cached on the
 * ConnectorSettings object, and a Capability is attached only when one of them differs, so the
 * same settings object must be passed on every call.
 */
package net.pelvevik.androidcolocator.connection;

import static net.pelvevik.androidcolocator.k.LogLevel.ERROR;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;
import net.pelvevik.androidcolocator.common.TimeConstants;
import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.TimeUtils;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;

import org.altbeacon.beacon.BeaconTransmitter;

public class ConnectionHelper {

    /**
     * Time of the last status pass; starting at zero lets the first call through the 30-second
     * gate.
     */
    public static long lastCheckTime = 0;
    /**
     * Time of the last battery read; starting at zero makes the first status pass read the
     * battery.
     */
    public static long lastBatteryCheckTime = 0;

    public static WebSocket connectWebSocket(Uri serverAddress, UUID token, Context context) {
        WebSocket tcpClient = null;
        try {
            URI constructedUri = Logger.buildSocketUri(serverAddress, token, context);
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Passing nulls makes the context use the default key managers, trust managers and
            // random source, so server certificates are checked against the system trust store.
            sslContext.init(null, null, null);
            WebSocketFactory factory = new WebSocketFactory();
            factory.setSSLContext(sslContext);
            // Hostname checking is on, so a certificate for another host fails the connect with
            // HostnameUnverifiedException.
            factory.setVerifyHostname(true);
            // createSocket only builds the socket; connecting is a separate, later call.
            tcpClient = factory.createSocket(constructedUri);
        } catch (URISyntaxException e) {
            Logger.log(ERROR, ConfigKeys.CONN_TAG.value, "Application passed a bad URL", e);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            Logger.log(ERROR, ConfigKeys.CONN_TAG.value, "SSL Key manager failed", e);
        } catch (IOException e) {
            Logger.log(ERROR, ConfigKeys.CONN_TAG.value, "Failed to create SSL socket", e);
        }
        // Null when any of the caught failures happened.
        return tcpClient;
    }

    public static ClientMessagingProtocol.ClientMessage.Builder addDeviceStatus(ClientMessagingProtocol.ClientMessage.Builder
                                                                                 clientMessageBuilder, ConnectorSettings connectorSettings, Context context) {
        long currentTime = TimeUtils.getTrueTime(context);
        // Example: with lastCheckTime 100000 and currentTime 120000, the 20000 ms gap is under
        // 30000, so the builder is returned unchanged and neither timestamp moves.
        if (currentTime - lastCheckTime < 30 * TimeConstants.ONE_SECOND_MILLIS) {
            return clientMessageBuilder;
        }

        long batteryCheckTime = TimeUtils.getTrueTime(context);
        if (batteryCheckTime - lastBatteryCheckTime >= 5 * TimeConstants.ONE_MINUTE_MILLIS) {
            // Registering a null receiver for the sticky battery broadcast only returns its last
            // intent and subscribes to nothing.
            Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryStatus != null) {
                // Without the extra, -1 is used and sent to the server unchanged.
                int batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                clientMessageBuilder.setBattery(ClientMessagingProtocol.Battery.newBuilder()
                        .setBattery(batteryLevel)
                        .build())
                        .setSentTime(TimeUtils.getTrueTime(context));
            }
            // Advances even when no battery intent came back, so the next read waits another five
            // minutes.
            lastBatteryCheckTime = batteryCheckTime;
        }

        boolean hasBleFeature = connectorSettings.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        // A result of 0 from checkTransmissionSupported counts as advertising being supported.
        boolean canAdvertise = BeaconTransmitter.checkTransmissionSupported(connectorSettings.context) == 0;
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isBTOn = defaultAdapter != null && defaultAdapter.isEnabled();
        // True only when both fine and coarse location are granted.
        boolean hasLocationPermissions = (ContextCompat.checkSelfPermission(connectorSettings.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && (ContextCompat.checkSelfPermission(connectorSettings.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
        boolean isGPSOn = ((LocationManager)connectorSettings.context.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Whether a foreground service runs is judged from the notification settings: text and
        // channel set and an icon other than -1.
        boolean isForegroundServiceRunning = connectorSettings.getNotificationText() != null && connectorSettings.getNotificationIcon() != -1 && connectorSettings.getNotificationChannelId() != null;
        boolean hasRttFeature = false;
        // The Wi-Fi RTT feature is checked only from Android P; older versions report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            hasRttFeature = connectorSettings.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_RTT);
        }

        ClientMessagingProtocol.Capability capability = null;

        // Capabilities are only sent when one of them has changed
        if (connectorSettings.hasBle == null ||
                connectorSettings.hasBle != hasBleFeature ||
                connectorSettings.canAdvertise == null ||
                connectorSettings.canAdvertise != canAdvertise ||
                connectorSettings.isBTOn == null ||
                connectorSettings.isBTOn != isBTOn ||
                connectorSettings.hasLocationPermission == null ||
                connectorSettings.hasLocationPermission != hasLocationPermissions ||
                connectorSettings.isGPSOn == null ||
                connectorSettings.isGPSOn != isGPSOn ||
                connectorSettings.isForegroundService == null ||
                connectorSettings.isForegroundService != isForegroundServiceRunning ||
                connectorSettings.hasRtt == null ||
                connectorSettings.hasRtt != hasRttFeature) {
            // The null checks make the first pass always send capabilities; the cache is updated
            // before building, so later passes send them again only after another change.
            connectorSettings.hasBle = hasBleFeature;
            connectorSettings.canAdvertise = canAdvertise;
            connectorSettings.hasLocationPermission = hasLocationPermissions;
            connectorSettings.isBTOn = isBTOn;
            connectorSettings.isGPSOn = isGPSOn;
            connectorSettings.isForegroundService = isForegroundServiceRunning;
            connectorSettings.hasRtt = hasRttFeature;
            // The expiry time is -1 in every capability sent.
            capability = ClientMessagingProtocol.Capability.newBuilder()
                    .setHasBle(connectorSettings.hasBle)
                    .setCanAdvertise(connectorSettings.canAdvertise)
                    .setIsBTOn(connectorSettings.isBTOn)
                    .setHasLocationPermission(connectorSettings.hasLocationPermission)
                    .setIsGPSOn(connectorSettings.isGPSOn)
                    .setForegroundService(connectorSettings.isForegroundService)
                    .setExpiryTime(-1)
                    .setRtt(connectorSettings.hasRtt)
                    .build();
        }

        if (capability != null) {
            clientMessageBuilder.setCapability(capability);
        }
        // Moves only on calls that passed the 30-second gate, whether or not a capability was
        // added.
        lastCheckTime = currentTime;
        return clientMessageBuilder;
    }
}
