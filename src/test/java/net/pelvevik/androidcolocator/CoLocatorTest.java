package net.pelvevik.androidcolocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.android.gms.location.LocationResult;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.connector.LocationResponse;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol.AndroidGeoSettings;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol.AndroidSettings;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol.AndroidWifiSettings;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol.BeaconRanging;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol.ClientLocationRequest;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol.ClientLocationResponse;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol.ClientMessage;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol.GlobalSettings;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol.ServerMessage;
import net.pelvevik.androidcolocator.service.CoLocatorService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the proximity service against the positioning server stand-in on 127.0.0.1 (TLS, as the
 * service always uses wss), reached through CoLocator.start's server address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoLocatorTest {

    private static final String[] PERMISSIONS = {
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();
    private final PositioningServer server = new PositioningServer();
    private ServiceController<CoLocatorService> serviceController;

    @Before
    public void setUp() throws Exception {
        server.start();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // A device's active network has a type name, Robolectric's default one has none
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    @After
    public void tearDown() throws Exception {
        if (serviceController != null && serviceController.get().locator != null) {
            serviceController.get().locator.disconnect();
        }
        server.shutdown();
    }

    private ServerConnector startColocator() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Robolectric creates no service on bind: the service is built here and bound by CoLocator
        serviceController = Robolectric.buildService(CoLocatorService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CoLocatorService.class), serviceController.get().binder);
        CoLocator.start(app, "key", "127.0.0.1:" + server.getPort() + "/socket");
        assertEquals(CoLocatorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        serviceController.create();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CoLocator.instance().connected);
        ServerConnector locator = serviceController.get().locator;
        waitFor(() -> locator.connected);
        return locator;
    }

    private void waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }

    /** Advances the clock a second at a time until the server receives a matching message. */
    private ClientMessage receive(Predicate<ClientMessage> wanted) throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ClientMessage message = server.received.poll(250, TimeUnit.MILLISECONDS);
            if (message != null && wanted.test(message)) {
                return message;
            }
        }
        fail("no such message reached the server");
        return null;
    }

    /** Gives a user location while offline: it is kept in the database and reaches the server after the reconnect. */
    private void keepsAUserLocationWhileOfflineAndSendsItOnReconnect() throws InterruptedException {
        CoLocator.instance().sendUserLocation(59.92, 10.76, 5, System.currentTimeMillis());
        SQLiteDatabase database = app.openOrCreateDatabase("coloDatabase", Context.MODE_PRIVATE, null);
        waitFor(() -> {
            try (Cursor cursor = database.rawQuery("SELECT count(*) FROM SingleMessageStore", null)) {
                return cursor.moveToFirst() && cursor.getInt(0) == 1;
            }
        });

        // The reconnect is due one second after the drop
        server.acceptConnection();
        ClientMessage batch = receive(m -> m.getUserInputLocationMessageCount() > 0);
        assertEquals(59.92, batch.getUserInputLocationMessage(0).getLatitude(), 1e-9);
    }

    @Test(expected = SecurityException.class)
    public void startWithoutPermissionsThrowsSecurityException() {
        CoLocator.start(app, "key", "127.0.0.1:" + server.getPort() + "/socket");
    }

    @Test
    public void appliesServerSettingsAndSendsObservationsInBatches() throws Exception {
        server.settings = ServerMessage.newBuilder()
                .setGlobalSettings(GlobalSettings.newBuilder().setRadioSilence(1000))
                .setAndroidSettings(AndroidSettings.newBuilder()
                        .setGeoSettings(AndroidGeoSettings.newBuilder()
                                .setPriority(AndroidGeoSettings.Priority.HIGH_ACCURACY).setMinTime(1000))
                        .setWifiSettings(AndroidWifiSettings.newBuilder().setEnabled(true).setInterval(30000))
                        .setBeaconSettings(AndroidBeaconSettings.newBuilder().setRanging(BeaconRanging.newBuilder()
                                .setMaxRunTime(60000).setMinOffTime(1000).setIBeaconScan(true))))
                .build();
        BluetoothAdapter bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bluetooth).setEnabled(true);
        server.acceptConnection();
        ServerConnector locator = startColocator();
        waitFor(() -> locator.batchIntervalMs == 1000 && locator.wifiScanner.settings != null && locator.wifiWorker.enabled
                && !shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // A fix as the fused location provider delivers it, and a Wi-Fi scan through the shadow
        Location location = new Location("fused");
        location.setLatitude(59.91);
        location.setLongitude(10.75);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        app.sendBroadcast(new Intent("net.pelvevik.androidcolocator.GEO")
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                        LocationResult.create(Collections.singletonList(location))));
        ScanResult scan = ShadowScanResult.newInstance("festival", "aa:bb:cc:dd:ee:ff", "", -60, 2412);
        scan.timestamp = SystemClock.elapsedRealtime() * 1000;
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(scan));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // An iBeacon advertisement (major 7, minor 9) as the BLE scanner reports it
        byte[] record = new byte[27];
        System.arraycopy(new byte[]{0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15}, 0, record, 0, 6);
        record[23] = 7;
        record[25] = 9;
        android.bluetooth.le.ScanResult beacon = new android.bluetooth.le.ScanResult(
                bluetooth.getRemoteDevice("11:22:33:44:55:66"), ScanRecord.parseFromBytes(record), -70,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon);
        }

        ClientMessage batch = receive(m -> m.getLocationMessageCount() > 0 && m.getWifiMessageCount() > 0
                && m.getIbeaconMessageCount() > 0);
        assertEquals(59.91, batch.getLocationMessage(0).getLatitude(), 1e-9);
        assertEquals("aa:bb:cc:dd:ee:ff", batch.getWifiMessage(0).getBssid());
        assertEquals(-60, batch.getWifiMessage(0).getRssi());
        assertEquals(7, batch.getIbeaconMessage(0).getMajor());
        assertEquals(9, batch.getIbeaconMessage(0).getMinor());
    }

    @Test
    public void answersASingleLocationRequest() throws Exception {
        server.reply = ServerMessage.newBuilder().addLocationResponses(ClientLocationResponse.newBuilder()
                .setLatitude(59.9).setLongitude(10.7).setFloor(2).setTimestamp(1000)).build();
        server.acceptConnection();
        startColocator();
        BlockingQueue<LocationResponse> answers = new LinkedBlockingQueue<>();
        CoLocator.instance().requestLocation(new LocationCallback() {
            @Override
            public void onLocationReceived(LocationResponse location) {
                answers.add(location);
            }

            @Override
            public void onLocationsReceived(List<LocationResponse> locations) {
                fail("a SINGLE request gets one location");
            }
        });

        ClientMessage request = receive(ClientMessage::hasLocationRequest);
        assertEquals(ClientLocationRequest.Type.SINGLE, request.getLocationRequest().getType());
        LocationResponse answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(answer);
        assertEquals(59.9, answer.getLatitude(), 1e-9);
        assertEquals(2, answer.getFloor());
    }

    @Test
    public void keepsMessagesInTheDatabaseWhileOfflineAndSendsThemOnReconnect() throws Exception {
        server.acceptConnection();
        ServerConnector locator = startColocator();
        server.opened.take().close(1001, "server restart");
        waitFor(() -> !locator.connected);

        keepsAUserLocationWhileOfflineAndSendsItOnReconnect();
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void aWifiScanResultOlderThanTenSecondsDoesNotStopKeepingMessagesWhileOffline() throws Exception {
        server.settings = ServerMessage.newBuilder()
                .setGlobalSettings(GlobalSettings.newBuilder().setRadioSilence(1500))
                .setAndroidSettings(AndroidSettings.newBuilder()
                        .setWifiSettings(AndroidWifiSettings.newBuilder().setEnabled(true).setInterval(30000)))
                .build();
        server.acceptConnection();
        ServerConnector locator = startColocator();
        waitFor(() -> locator.wifiWorker.enabled);
        server.opened.take().close(1001, "server restart");
        waitFor(() -> !locator.connected);

        ScanResult scan = ShadowScanResult.newInstance("festival", "aa:bb:cc:dd:ee:ff", "", -60, 2412);
        scan.timestamp = (SystemClock.elapsedRealtime() - 10000) * 1000;
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Collections.singletonList(scan));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        keepsAUserLocationWhileOfflineAndSendsItOnReconnect();
    }
}
