/*
 * Runs Bluetooth LE scanning in timed cycles and forwards iBeacon, Eddystone and plain Bluetooth
 * observations to the connector's message handler. Settings arrive as a message on the scanner's
 * own Handler. Each settings message stops scanning, starts a new scan and, when filtering is
 * configured, posts a recurring flush. A scan runs for maxRunTime, stops, and restarts after
 * minOffTime, so startScan, onScanTimeout, stopAndScheduleRestart and onOffTimeElapsed form one
 * loop. With the filter active, observations collect in queues, and each window flushObservations
 * sends the latest entry per device, up to maxObservations.
 */
package net.pelvevik.androidcolocator.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.pelvevik.androidcolocator.k.AdvertiserMessage;
import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;
import net.pelvevik.androidcolocator.k.MessageType;
import net.pelvevik.androidcolocator.k.TimeUtils;
import net.pelvevik.androidcolocator.listener.ConnectionListener;
import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;

import static net.pelvevik.androidcolocator.connection.Logger.log;

/**
 * Messages on handler are routed to handleMessage, which returns true in every case, so the
 * Handler does no further processing of its own.
 */
public class BeaconScanner implements Handler.Callback, ConnectionListener {

    public final Context context;

    /**
     * Observations are dispatched to hub.messageHandler; while it is null they are dropped on
     * arrival instead of being queued or sent.
     */
    public final ServerConnector hub;

    /**
     * Null until the first settings message. isFilterActive tolerates null, and startScan and
     * stopAndScheduleRestart pass it to validateSettings before reading ranging values.
     */
    public ClientMessagingProtocol.AndroidBeaconSettings beaconSettings;

    /**
     * Bound to the Looper of the thread that constructs the scanner. Results posted by
     * BluetoothScanCallback, timeouts, restarts and flushes all run there, one at a time.
     */
    public final Handler handler = new Handler(this);
    public final BluetoothAdapter bluetoothAdapter;
    /**
     * The callbacks are kept so that stop can hand the same instances back to the adapter. The
     * LeScanCallback pair is used below API 21 and the ScanCallback pair from API 21.
     */
    public BluetoothAdapter.LeScanCallback beaconLeScanCallback;
    public ScanCallback beaconScanCallback;
    public BluetoothAdapter.LeScanCallback nonBeaconLeScanCallback;
    public ScanCallback nonBeaconScanCallback;

    // Observation windows
    public final Queue<ClientMessagingProtocol.IBeacon> pendingIBeacons = new ConcurrentLinkedQueue<>();
    /**
     * Like pendingIBeacons, filled only while isFilterActive holds and emptied by
     * flushObservations once per window.
     */
    public final Queue<ClientMessagingProtocol.Bluetooth> pendingBluetooth = new ConcurrentLinkedQueue<>();
    public final Queue<ClientMessagingProtocol.EddystoneBeacon> pendingEddystone = new ConcurrentLinkedQueue<>();

    public BeaconScanner(Context context, ServerConnector hub) {
        this.hub = hub;
        this.context = context;

        // Adds this scanner to the connector's listener collection; getHandler and stop below are
        // the ConnectionListener overrides.
        hub.connectionListeners.add(this);

        // From API 18 the adapter comes from BluetoothManager through the application context;
        // earlier versions use the default adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            //noinspection deprecation
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        log(LogLevel.VERBOSE, ConfigKeys.BT_OBSERVER_TAG.value, "Bluetooth Observer Initialized");
    }

    public static void handleScanResult(BeaconScanner observer, ScanResult result) {
        // The result's timestamp is in nanoseconds on the elapsed-realtime clock, so its age is
        // converted to milliseconds and subtracted from getTrueTime. Example: a result recorded
        // 250,000,000 ns ago is dated 250 before the current true time.
        long trueTimestamp = TimeUtils.getTrueTime(observer.context) -
                (SystemClock.elapsedRealtimeNanos() - result.getTimestampNanos()) / 1000000L;

        // Every result is offered to the iBeacon path first; the Eddystone handling below runs
        // independently for the same result.
        observer.handleIBeacon(result.getRssi(), result.getScanRecord().getBytes(), trueTimestamp);

        ScanRecord scanRecord = result.getScanRecord();
        // Starts as an empty message and stays empty when the service data is missing or carries a
        // frame type other than the two handled below.
        ClientMessagingProtocol.EddystoneBeacon eddystoneMessage =
                ClientMessagingProtocol.EddystoneBeacon.newBuilder().build();

        try {
            byte[] data = scanRecord.getServiceData(BeaconScanHelper.eddystoneUuid);
            // At least two bytes are needed: the frame type in data[0] and the transmit power in
            // data[1].
            if (data != null && data.length >= 2) {
                switch (data[0]) {
                    // Eddystone UID
                    case 0b00000000: {
                        // The byte is sign-extended, so 0xEB becomes -21.
                        int transmissionPower = data[1];
                        // The UID frame's identifier is the 16 bytes at offsets 2 through 17.
                        byte[] id = Arrays.copyOfRange(data, 2, 18);

                        eddystoneMessage = ClientMessagingProtocol.EddystoneBeacon.newBuilder()
                                .setEid(ByteString.copyFrom(id))
                                .setMac(ByteString.copyFromUtf8(result.getDevice().getAddress()))
                                .setRssi(result.getRssi())
                                .setTimestamp(trueTimestamp)
                                .setTx(transmissionPower)
                                .build();
                        break;
                    }
                    // Eddystone EID
                    case 0b00110000: {
                        int transmissionPower = data[1];
                        // The EID frame carries an 8-byte identifier at offsets 2 through 9.
                        byte[] id = Arrays.copyOfRange(data, 2, 10);

                        eddystoneMessage = ClientMessagingProtocol.EddystoneBeacon.newBuilder()
                                .setEid(ByteString.copyFrom(id))
                                .setMac(ByteString.copyFromUtf8(result.getDevice().getAddress()))
                                .setRssi(result.getRssi())
                                .setTimestamp(trueTimestamp)
                                .setTx(transmissionPower)
                                .build();

                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
            // Eddystone cannot be found
        }

        if (observer.hub.messageHandler != null) {
            if (observer.isFilterActive()) {
                // Queuing or dispatch depends only on the Eddystone service data being present, so
                // the empty default message goes out for frame types not handled above.
                if (result.getScanRecord().getServiceData(BeaconScanHelper.eddystoneUuid) != null) {
                    observer.pendingEddystone.offer(eddystoneMessage);
                }
            } else {
                if (result.getScanRecord().getServiceData(BeaconScanHelper.eddystoneUuid) != null) {
                    observer.hub.messageHandler.dispatchMessage(
                            Message.obtain(observer.hub.messageHandler, MessageType.EDDYSTONE.code, eddystoneMessage));
                }
            }
        }
    }

    /**
     * Does nothing unless the filter is active. For each of the three queues it drains every entry
     * and keeps the last one per device key. It then sorts the survivors with that type's RSSI
     * comparator and dispatches at most maxObservations of them in sorted order.
     */
    public static void flushObservations(BeaconScanner observer) {
        if (observer.isFilterActive()) {
            if (observer.pendingIBeacons.size() > 0) {
                int maxObservations = observer.beaconSettings.getRanging().getFilter().getMaxObservations();
                Handler messageHandler = observer.hub.messageHandler;
                // Keep the latest observation of each beacon
                Map<String, ClientMessagingProtocol.IBeacon> latestIBeacons = new HashMap<>();
                ClientMessagingProtocol.IBeacon polled;
                while ((polled = observer.pendingIBeacons.poll()) != null) {
                    // Later entries overwrite earlier ones under the same uuid:major:minor key.
                    // For example, three sightings of one beacon followed by one of another leave
                    // two entries, each the most recent.
                    latestIBeacons.put(polled.getUuid() + ":" + polled.getMajor() + ":" + polled.getMinor(), polled);
                }
                List<ClientMessagingProtocol.IBeacon> pendingIbeaconsList = new ArrayList<>();
                pendingIbeaconsList.addAll(latestIBeacons.values());
                Collections.sort(pendingIbeaconsList, new IBeaconRssiComparator());
                // Caps the loop at the list length. With 5 distinct beacons and maxObservations 3,
                // the first 3 after sorting are sent; with 2 beacons, both are sent.
                if (pendingIbeaconsList.size() <= maxObservations) {
                    maxObservations = pendingIbeaconsList.size();
                }
                for (int index = 0; index < maxObservations; index++) {
                    messageHandler.dispatchMessage(
                            Message.obtain(messageHandler, MessageType.IBEACON.code, pendingIbeaconsList.get(index)));
                }
            }
            if (observer.pendingBluetooth.size() > 0) {
                int maxObservations = observer.beaconSettings.getRanging().getFilter().getMaxObservations();
                Handler messageHandler = observer.hub.messageHandler;
                // Keep the latest observation of each device
                Map<String, ClientMessagingProtocol.Bluetooth> latestBluetooth = new HashMap<>();
                ClientMessagingProtocol.Bluetooth polled;
                while ((polled = observer.pendingBluetooth.poll()) != null) {
                    // Bluetooth and Eddystone entries are keyed by the string form of their MAC
                    // field instead.
                    latestBluetooth.put(polled.getMac().toString(), polled);
                }
                List<ClientMessagingProtocol.Bluetooth> pendingBluetoothList = new ArrayList<>();
                pendingBluetoothList.addAll(latestBluetooth.values());
                Collections.sort(pendingBluetoothList, new BluetoothRssiComparator());
                if (pendingBluetoothList.size() <= maxObservations) {
                    maxObservations = pendingBluetoothList.size();
                }
                for (int index = 0; index < maxObservations; index++) {
                    messageHandler.dispatchMessage(
                            Message.obtain(messageHandler, MessageType.BLUETOOTH.code, pendingBluetoothList.get(index)));
                }
            }
            if (observer.pendingEddystone.size() > 0) {
                int maxObservations = observer.beaconSettings.getRanging().getFilter().getMaxObservations();
                Handler messageHandler = observer.hub.messageHandler;
                // Keep the latest observation of each device
                Map<String, ClientMessagingProtocol.EddystoneBeacon> latestEddystone = new HashMap<>();
                ClientMessagingProtocol.EddystoneBeacon polled;
                while ((polled = observer.pendingEddystone.poll()) != null) {
                    latestEddystone.put(polled.getMac().toString(), polled);
                }
                List<ClientMessagingProtocol.EddystoneBeacon> pendingEddystoneList = new ArrayList<>();
                pendingEddystoneList.addAll(latestEddystone.values());
                Collections.sort(pendingEddystoneList, new EddystoneRssiComparator());
                if (pendingEddystoneList.size() <= maxObservations) {
                    maxObservations = pendingEddystoneList.size();
                }
                for (int index = 0; index < maxObservations; index++) {
                    messageHandler.dispatchMessage(
                            Message.obtain(messageHandler, MessageType.EDDYSTONE.code, pendingEddystoneList.get(index)));
                }
            }

            // Now we have flushed the observations, clear the queues
            observer.pendingIBeacons.clear();
            observer.pendingBluetooth.clear();
            observer.pendingEddystone.clear();
        }
    }

    /**
     * Parses the raw record and drops it if it matches an exclude region. Otherwise it queues the
     * beacon for the next flush when filtering is active, or dispatches it at once.
     */
    public final void handleIBeacon(int rssi, byte[] scanRecord, long time) {
        ClientMessagingProtocol.IBeacon ibeacon = BeaconScanHelper.parseIBeacon(rssi, scanRecord, time);
        boolean add = true;

        // Check if on exclude filter
        if (beaconSettings.hasRanging() &&
                beaconSettings.getRanging().hasFilter() &&
                beaconSettings.getRanging().getFilter().getExcludeRegionsList() != null) {
            for (ClientMessagingProtocol.BeaconRegion checkBeacon :
                    beaconSettings.getRanging().getFilter().getExcludeRegionsList()) {
                // A region matches on UUID plus whichever of major and minor it defines. Example:
                // a region with major 5 and no minor excludes U:5:9 but keeps U:6:9. A region with
                // only minor 9 excludes U:1:9 and U:2:9. A region with neither excludes every
                // beacon with that UUID.
                if (ibeacon.getUuid().toString().equals(checkBeacon.getUUID())) {
                    // Check major and or minor defined and then compare
                    if (checkBeacon.hasMajor()) {
                        if (ibeacon.getMajor() != checkBeacon.getMajor()) {
                            continue;
                        } else if (checkBeacon.hasMinor()) {
                            if (ibeacon.getMinor() == checkBeacon.getMinor()) {
                                add = false;
                                break;
                            }
                        } else {
                            // Major match and no minor, exclude!
                            add = false;
                            break;
                        }
                    } else if (!checkBeacon.hasMinor() || ibeacon.getMinor() == checkBeacon.getMinor()) {
                        // UUID match with no major and no or matching minor, exclude!
                        add = false;
                        break;
                    }
                }
            }

        }

        if (add) {
            // Reached only by beacons that pass the exclude filter; without a message handler the
            // beacon is neither queued nor sent.
            if (hub.messageHandler == null) return;
            if (isFilterActive()) {
                pendingIBeacons.offer(ibeacon);
            } else {
                hub.messageHandler.dispatchMessage(Message.obtain(hub.messageHandler, MessageType.IBEACON.code, ibeacon));
            }
        }
    }

    /**
     * Builds a plain Bluetooth message for a non-beacon advertisement. It applies the same
     * queue-or-dispatch choice as iBeacons but has no exclude filter.
     */
    public final void handleBluetoothDevice(int rssi, byte[] scanRecord, String mac, long timestamp) {
        ClientMessagingProtocol.Bluetooth bluetooth =
                BeaconScanHelper.toBluetoothMessage(rssi, scanRecord, mac, timestamp);
        if (hub.messageHandler == null) return;
        if (isFilterActive()) {
            pendingBluetooth.offer(bluetooth);
        } else {
            hub.messageHandler.dispatchMessage(Message.obtain(hub.messageHandler, MessageType.BLUETOOTH.code, bluetooth));
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public void destroy() {
        log(LogLevel.INFO, ConfigKeys.BT_OBSERVER_TAG.value, "Bluetooth Observer Destroy Called");
        stop();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Settings are replaced first, then the scan restarts with them. stop drops every
        // pending callback, so the flush is posted again afterwards.
        if (message.what == AdvertiserMessage.BT_SETTINGS_MESSAGE.code) {
            log(LogLevel.VERBOSE, ConfigKeys.BT_OBSERVER_TAG.value, "BeaconSettings received");
            // The beacon settings can only ever change on a bt settings message, so set them here.
            beaconSettings = (ClientMessagingProtocol.AndroidBeaconSettings) message.obj;
            stop();
            startScan();
            if (isFilterActive()) {
                scheduleFlush();
            }
        } else if (message.what == AdvertiserMessage.STOP_BT.code ||
                message.what == AdvertiserMessage.STOP_ALL.code) {
            stop();
        }

        return true;
    }

    @Override
    public void stop() {
        log(LogLevel.INFO, ConfigKeys.BT_OBSERVER_TAG.value, "Bluetooth Observer Stop Called");
        try {
            // Clearing every callback and message also cancels any pending scan timeout, restart
            // and flush, plus scan results posted but not yet run. After a stop message, the cycle
            // therefore stays off until new settings arrive.
            handler.removeCallbacksAndMessages(null);
            if (bluetoothAdapter != null) {
                // The stop call must match the API used to start the scan: BluetoothLeScanner from
                // API 21, stopLeScan on API 18 to 20.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (beaconScanCallback != null)
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(beaconScanCallback);
                    if (nonBeaconScanCallback != null)
                        bluetoothAdapter.getBluetoothLeScanner().stopScan(nonBeaconScanCallback);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (beaconLeScanCallback != null)
                        bluetoothAdapter.stopLeScan(beaconLeScanCallback);
                    if (nonBeaconLeScanCallback != null)
                        bluetoothAdapter.stopLeScan(nonBeaconLeScanCallback);
                }

            }

        } catch (Exception e) {
            // Failures are logged and swallowed, so handleMessage still goes on to startScan after
            // a failed stop.
            log(LogLevel.ERROR, ConfigKeys.BT_OBSERVER_TAG.value, "Failed to stop Bluetooth Observer " + e);
        }
    }


    public final void startScan() {
        try {
            // Invalid settings return before any scan or timeout is posted, so the run/off cycle
            // halts until another settings message arrives.
            if (!BeaconScanHelper.validateSettings(beaconSettings)) {
                return;
            }

            // A disabled adapter likewise starts nothing and posts no timeout, and an exception
            // anywhere in this block ends the cycle the same way.
            if (bluetoothAdapter.isEnabled()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    beaconScanCallback = new BluetoothScanCallback(this);
                    bluetoothAdapter.getBluetoothLeScanner().startScan(
                            BeaconScanHelper.buildScanFilters(beaconSettings),
                            BeaconScanHelper.buildScanSettings(),
                            beaconScanCallback);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    beaconLeScanCallback = new LegacyScanCallback(this);
                    ClientMessagingProtocol.BeaconRanging ranging = beaconSettings.getRanging();
                    // Below API 21, filtering is by service UUID only: two configured regions give
                    // a two-element UUID array. A malformed UUID string throws and lands in the
                    // catch below.
                    UUID[] regionUuids = new UUID[ranging.getRegionsList().size()];
                    int index = 0;
                    for (ClientMessagingProtocol.BeaconRegion beaconRegion : ranging.getRegionsList()) {
                        regionUuids[index] = UUID.fromString(beaconRegion.getUUID());
                        index++;
                    }
                    //noinspection deprecation
                    bluetoothAdapter.startLeScan(regionUuids, beaconLeScanCallback);
                }

                // Start non-beacon scanning
                if (beaconSettings.getRanging().hasNonBeaconScan()) {
                    if (beaconSettings.getRanging().getNonBeaconScan()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            nonBeaconScanCallback = new ScanResultCallback(this);
                            // A null filter list asks the platform for every advertisement, which
                            // ScanResultCallback receives alongside the beacon scan.
                            bluetoothAdapter.getBluetoothLeScanner().startScan(
                                    null,
                                    BeaconScanHelper.buildScanSettings(),
                                    nonBeaconScanCallback);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            nonBeaconLeScanCallback = new LegacyMacScanCallback(this);
                            bluetoothAdapter.startLeScan(null, nonBeaconLeScanCallback);
                        }
                    }
                }

                // Bounds the scan in time: postDelayed takes milliseconds, so a maxRunTime of
                // 10000 stops the scan after 10 seconds.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onScanTimeout(BeaconScanner.this);
                    }
                }, beaconSettings.getRanging().getMaxRunTime());
            }
        } catch (Exception e) {
            log(LogLevel.WARN, ConfigKeys.BT_OBSERVER_TAG.value, "Bluetooth scan failed to start");
        }
    }

    public static void onScanTimeout(BeaconScanner scanner) {
        scanner.stopAndScheduleRestart();
    }

    public static void onOffTimeElapsed(BeaconScanner scanner) {
        scanner.startScan();
        // stop cancelled the flush along with the scan, so it is posted again with the restart.
        if (scanner.isFilterActive()) {
            scanner.scheduleFlush();
        }
    }

    /**
     * Stops the scan and, if the settings are still valid, posts the restart after minOffTime.
     * Example: maxRunTime 10000 with minOffTime 5000 gives 10 seconds on and 5 seconds off,
     * repeating.
     */
    public final void stopAndScheduleRestart() {
        stop();

        if (BeaconScanHelper.validateSettings(beaconSettings)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onOffTimeElapsed(BeaconScanner.this);
                }
            }, beaconSettings.getRanging().getMinOffTime());
        }
    }

    /**
     * True only when ranging has a filter whose maxObservations and windowSize are both set and
     * nonzero. For example, maxObservations 3 with windowSize 0 disables filtering, and every
     * observation is dispatched at once.
     */
    public boolean isFilterActive() {
        return beaconSettings != null &&
                beaconSettings.hasRanging() &&
                beaconSettings.getRanging().hasFilter() &&
                beaconSettings.getRanging().getFilter().hasMaxObservations() &&
                beaconSettings.getRanging().getFilter().getMaxObservations() != 0 &&
                beaconSettings.getRanging().getFilter().hasWindowSize() &&
                beaconSettings.getRanging().getFilter().getWindowSize() != 0;
    }

    /**
     * Posts a flush after windowSize milliseconds, and the flush reposts itself while the filter
     * stays active. With a windowSize of 2000, queued observations are sent every 2 seconds until
     * stop clears the handler.
     */
    public final void scheduleFlush() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flushObservations(BeaconScanner.this);
                    if (BeaconScanner.this.isFilterActive()) {
                        scheduleFlush();
                    }
                }
            }, beaconSettings.getRanging().getFilter().getWindowSize());
        }
    }
}
