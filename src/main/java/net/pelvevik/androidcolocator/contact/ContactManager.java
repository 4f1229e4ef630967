/*
 * Drives Bluetooth LE advertising and scanning from contact settings messages that arrive on its
 * own Handler. When a settings message differs from the current one, it is stored, a short service
 * UUID is expanded, the EID is regenerated, and everything restarts. If a configuration has both
 * duration and interval, each start posts an OFF timer after duration, and each stop posts an ON
 * timer after interval, which gives an on/off duty cycle. Scan results are posted to the same
 * handler, and processScanResult turns each valid EID into a CONTACT message for the controller's
 * messageHandler. The advertising and scanning flags stop a second start, and the callbacks clear
 * them on failure. startAdvertising, startScanning and updateEid need settings to be non-null.
 */
package net.pelvevik.androidcolocator.contact;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import net.pelvevik.androidcolocator.listener.ConnectionListener;
import net.pelvevik.androidcolocator.connection.Logger;
import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.k.AdvertiserMessage;
import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;
import net.pelvevik.androidcolocator.k.MessageType;
import net.pelvevik.androidcolocator.k.TimeUtils;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;

/**
 * Bluetooth contact handler for the SDK. Bluetooth is managed based on the contact settings
 * messages received, which determine when advertising and scanning are started, stopped and
 * which EID is used.
 */
public class ContactManager implements Handler.Callback, ConnectionListener {

    public Context context;
    /**
     * Receives this manager as a connection listener, and its messageHandler gets every contact
     * message built from scan results.
     */
    public final ServerConnector controller;
    public final Handler handler;    // Used for internal event scheduling

    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothLeScanner scanner;
    public BluetoothLeAdvertiser advertiser;

    /**
     * Null until the first settings message arrives, and set back to null by STOP_CONTACT or
     * STOP_ALL. startAdvertising, startScanning and updateEid read it without a null check.
     */
    public ClientMessagingProtocol.AndroidContactSettings settings;
    /**
     * An empty value makes both start methods skip silently. Otherwise it must be a full UUID
     * string by the time they run.
     */
    public String serviceUuid = "";
    /**
     * Used as the manufacturer-data key both when advertising and when extracting EIDs from scans.
     * Nothing shown reassigns it, so sender and receiver use the same key.
     */
    public int manufacturerId = 1023;   // Set to a default
    /**
     * A 16-character hex string from generateEid. Its bytes form the advertised manufacturer data,
     * which gives the 16-byte length that extractEid requires.
     */
    public String eid = "";

    public boolean settingsReceived = false;
    public boolean advertising = false;
    public boolean scanning = false;
    /**
     * Keeps at most one clock-offset EID refresh pending. stop() resets it because
     * removeCallbacksAndMessages also drops that pending runnable.
     */
    public boolean clockOffsetScheduled = false;

    public ContactManager(Context context, ServerConnector controller) {
        this.context = context;
        this.controller = controller;

        // Handler(Callback) binds to the constructing thread's Looper. The constructor must
        // therefore run on a thread that has one, and timers, scan-result posts and handleMessage
        // all run one after another on that thread.
        handler = new Handler(this);
        // Registers through ConnectionListener, the interface that stop() and getHandler()
        // implement.
        controller.connectionListeners.add(this);
        // Fetches the adapter, advertiser and scanner once. If Bluetooth is unavailable, they stay
        // null and the start methods only log.
        initBluetooth();
        Logger.log(LogLevel.INFO, ConfigKeys.CONTACT_TAG.value, "BluetoothContactManager Initialized");
    }

    /**
     * Runs on the handler thread, posted from scanCallback. scanTime is read when the post runs,
     * not when the callback fired.
     */
    public void processScanResult(ScanResult result, long scanTime) {
        // Null when the record has no data for manufacturerId or the data is not exactly 16 bytes.
        // Such results are dropped without a message.
        String eid = ContactUtils.extractEid(result, manufacturerId);
        if (eid == null) {
            return;
        }

        int rssi = result.getRssi();

        // Create a message to send to the messaging service
        ClientMessagingProtocol.ContactMessage contactResult =
                ClientMessagingProtocol.ContactMessage.newBuilder()
                        .setRssi(rssi).setEid(eid).setTimestamp(scanTime)
                        .build();

        // dispatchMessage delivers synchronously on this thread and does not go through the
        // messageHandler's queue.
        controller.messageHandler.dispatchMessage(Message.obtain(
                controller.messageHandler, MessageType.CONTACT.code, contactResult));
        Logger.log(LogLevel.VERBOSE, ConfigKeys.CONTACT_TAG.value,
                "Contact: EID " + eid + "  RSSI " + rssi + "  Timestamp " + scanTime);
    }

    /**
     * The same instance is passed to stopAdvertising. Clearing advertising on failure lets a later
     * ON message try again.
     */
    public AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            advertising = false;
            Logger.log(LogLevel.ERROR, ConfigKeys.CONTACT_TAG.value,
                    "Advertiser failed to start with errorCode " + errorCode);
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            Logger.log(LogLevel.VERBOSE, ConfigKeys.CONTACT_TAG.value, "Advertiser started successfully ");
        }
    };

    /**
     * The same instance is passed to stopScan, so the scan being stopped is the one this manager
     * started.
     */
    public ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            if (!results.isEmpty()) {
                for (int i = 0; i < results.size(); i++) {
                    if (results.get(i) != null) {
                        if (results.get(i).getDevice() != null) {

                            // Copied into a final local so the Runnable can capture this exact
                            // element of the batch.
                            final ScanResult result = results.get(i);
                            // Each result is posted separately, so processing runs on the handler
                            // thread alongside the state changes instead of on the Bluetooth
                            // callback thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    processScanResult(result, TimeUtils.getTrueTime(context));
                                }
                            });
                        }
                    }
                }
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            super.onScanFailed(errorCode);
            // Clearing the flag lets a later CONTACT_SCANNER_ON message start scanning again.
            scanning = false;
            Logger.log(LogLevel.ERROR, ConfigKeys.CONTACT_TAG.value,
                    "Scanner failed with error code " + errorCode);
        }

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            super.onScanResult(callbackType, result);
            if (result != null) {
                if (result.getDevice() != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            processScanResult(result, TimeUtils.getTrueTime(context));
                        }
                    });
                }
            }
        }
    };

    @Override
    public void stop() {
        Logger.log(LogLevel.INFO, ConfigKeys.CONTACT_TAG.value, "BluetoothContactManager Stop Called");
        stopContactTracing();
        handler.removeCallbacksAndMessages(null);
        // The pending clock-offset runnable was just removed. Without this reset, updateEid would
        // never schedule another refresh.
        clockOffsetScheduled = false;
    }

    /**
     * Does the same as stop(), with an extra log line. No other resource is released here.
     */
    public void destroy() {
        Logger.log(LogLevel.INFO, ConfigKeys.CONTACT_TAG.value, "BluetoothContactManager Destroy Called");
        stop();
    }

    /**
     * Does nothing if already advertising, if the settings have no advertiser, or if serviceUuid
     * is empty. settings must be non-null.
     */
    public final void startAdvertising() {

        if (!advertising) {
            if (settings.hasContactAdvertiser() && !serviceUuid.isEmpty()) {
                final ClientMessagingProtocol.ContactAdvertiser contactAdvertiser = settings.getContactAdvertiser();

                // Maps the advertiser's frequency and power enums to Android advertise mode and TX
                // power. The advertisement is connectable and has no timeout.
                AdvertiseSettings advertiseSettings = ContactUtils.buildAdvertiseSettings(settings);

                // serviceUuid must already be a full UUID string. A 4-character ID is expanded in
                // handleMessage; an empty value skips advertising and a short value makes fromString throw.
                ParcelUuid pUuid = new ParcelUuid(java.util.UUID.fromString(serviceUuid));
                // Hex characters are single-byte in common charsets, so a 16-character EID gives
                // 16 bytes. If no EID was ever generated, the payload is empty.
                byte[] advDataBytes = eid.getBytes();

                AdvertiseData advData = new AdvertiseData.Builder()
                        .setIncludeDeviceName(false)
                        .setIncludeTxPowerLevel(true)
                        .addServiceUuid(pUuid)
                        .addManufacturerData(manufacturerId, advDataBytes)
                        .build();

                if (advertiser != null) {
                    advertiser.startAdvertising(advertiseSettings, advData, advertiseCallback);
                    // Set as soon as the request is made, before the result callback.
                    // onStartFailure resets it.
                    advertising = true;

                    // The cycle runs only when both fields are present, and duration is used as
                    // milliseconds. Example: duration 10000 and interval 50000 means 10 s on, the
                    // OFF timer fires, stopAdvertising posts ON after 50 s, then repeat, for a 60
                    // s period.
                    if (contactAdvertiser.hasDuration() &&
                            contactAdvertiser.hasInterval()) {
                        long duration = contactAdvertiser.getDuration();
                        handler.postDelayed(
                                new AdvertiseTimer(this, false, contactAdvertiser.toString()), duration);
                    }

                    Logger.log(LogLevel.INFO, ConfigKeys.CONTACT_TAG.value, "Advertiser started");
                } else {
                    Logger.log(LogLevel.INFO, ConfigKeys.CONTACT_TAG.value,
                            "Advertiser is null. Advertising cannot start");
                }
            }
        }
    }

    /**
     * Advertising starts before scanning. Both methods read settings, so this must come after a
     * settings message has been applied.
     */
    public void start() {
        Logger.log(LogLevel.INFO, ConfigKeys.CONTACT_TAG.value, "Contact Tracing starting...");

        startAdvertising();
        startScanning();
    }

    public final void startScanning() {
        if (!scanning) {
            if (settings.hasContactScanner() && !serviceUuid.isEmpty()) {
                final ClientMessagingProtocol.ContactScanner contactScanner = settings.getContactScanner();

                List<ScanFilter> filters = new ArrayList<>();
                // Filters on the configured service UUID, so only devices advertising that UUID
                // are reported to scanCallback.
                ScanFilter scanFilter = new ScanFilter.Builder()
                        .setServiceUuid(new ParcelUuid(java.util.UUID.fromString(serviceUuid)))
                        .build();
                filters.add(scanFilter);
                // Only the scan mode comes from the settings. Other ScanSettings values stay at
                // the builder defaults.
                ScanSettings scanSettings = ContactUtils.buildScanSettings(settings);

                if (scanner != null) {
                    scanner.startScan(filters, scanSettings, scanCallback);
                    scanning = true;

                    // Same duty cycle as advertising: the OFF timer fires after duration, then
                    // stopScanning posts ON after interval.
                    if (contactScanner.hasDuration() &&
                            contactScanner.hasInterval()) {
                        long duration = contactScanner.getDuration();
                        handler.postDelayed(new ScanTimer(this, false,
                                contactScanner.toString()), duration);
                    }

                    Logger.log(LogLevel.VERBOSE, ConfigKeys.CONTACT_TAG.value, "Scanner started with normal callback");
                } else {
                    Logger.log(LogLevel.WARN, ConfigKeys.CONTACT_TAG.value,
                            "Scanner is null. Cannot start scanning");
                }
            }
        }
    }

    /**
     * Stops whether or not advertising is flagged on. When a cycle is configured, it also
     * schedules the next ON, so stopping for good needs stop(), which clears the handler queue.
     */
    public final void stopAdvertising() {
        if (advertiser != null) {
            advertiser.stopAdvertising(advertiseCallback);
            advertising = false;
            if (settings != null && settings.hasContactAdvertiser()) {
                final ClientMessagingProtocol.ContactAdvertiser contactAdvertiser = settings.getContactAdvertiser();
                if (contactAdvertiser.hasDuration() &&
                        contactAdvertiser.hasInterval()) {
                    long interval = contactAdvertiser.getInterval();
                    handler.postDelayed(new AdvertiseTimer(this, true,
                            contactAdvertiser.toString()), interval);
                }
            }
        }
        Logger.log(LogLevel.INFO, ConfigKeys.CONTACT_TAG.value, "Advertiser stopped");
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == AdvertiserMessage.CONTACT_SETTINGS_MESSAGE.code) {
            ClientMessagingProtocol.AndroidContactSettings newSettings = (ClientMessagingProtocol.AndroidContactSettings) msg.obj;

            // Set even when the settings are identical, because the ON branches below depend on
            // it.
            settingsReceived = true;

            // If the settings are the same as those already in operation then just return
            Logger.log(LogLevel.INFO, ConfigKeys.CONTACT_TAG.value, "New contact settings");
            // Protobuf equals compares field values. On the first message, settings is null, so
            // the new settings are always applied.
            if (newSettings.equals(settings)) {
                Logger.log(LogLevel.VERBOSE, ConfigKeys.CONTACT_TAG.value,
                        "BluetoothContactManager found identical settings");
            } else {
                Logger.log(LogLevel.VERBOSE, ConfigKeys.CONTACT_TAG.value,
                        "BluetoothContactManager found different settings");
                settings = newSettings;
                // Get and format the service UUID
                if (newSettings.hasServiceUUID()) {
                    serviceUuid = newSettings.getServiceUUID();
                    // Example: "180A" becomes "0000180A-0000-1000-8000-00805F9B34FB". Other
                    // lengths are kept unchanged, and if the message has no UUID, the previous
                    // serviceUuid stays.
                    if (serviceUuid.length() == 4) {
                        serviceUuid = "0000" + serviceUuid + "-0000-1000-8000-00805F9B34FB";
                        Logger.log(LogLevel.VERBOSE, ConfigKeys.CONTACT_TAG.value,
                                "BluetoothContactManager Converted short UUID "
                                        + newSettings.getServiceUUID() + " to full UUID " + serviceUuid);
                    }
                }
                // Get and initialise the EID
                updateEid();
                // A full stop and start is needed because the UUID, EID and timing can all change.
                // stop() also drops the pending cycle timers, the old settings' ones too, so only
                // the cycle that start() begins runs.
                stop();
                start();
            }
        } else if (msg.what == AdvertiserMessage.CONTACT_ADVERTISER_ON.code) {
            // ON timers are ignored while Bluetooth is off or no settings are in force.
            // bluetoothAdapter is read without a null check.
            if (bluetoothAdapter.isEnabled()) {
                if (settingsReceived) {
                    Logger.log(LogLevel.VERBOSE, ConfigKeys.CONTACT_TAG.value,
                            "BluetoothContactManager Advertiser starting at: "
                                    + TimeUtils.getTrueTime(context));
                    startAdvertising();
                }
            }
        } else if (msg.what == AdvertiserMessage.CONTACT_ADVERTISER_OFF.code) {
            // There is no settingsReceived check, because stopAdvertising handles null settings.
            if (bluetoothAdapter.isEnabled()) {
                Logger.log(LogLevel.VERBOSE, ConfigKeys.CONTACT_TAG.value,
                        "BluetoothContactManager Advertiser stopping");
                stopAdvertising();
            }
        } else if (msg.what == AdvertiserMessage.CONTACT_SCANNER_OFF.code) {
            if (bluetoothAdapter.isEnabled()) {
                Logger.log(LogLevel.VERBOSE, ConfigKeys.CONTACT_TAG.value, "BluetoothContactManager Scanner stopping");
                stopScanning();
            }
        } else if (msg.what == AdvertiserMessage.CONTACT_SCANNER_ON.code) {
            if (bluetoothAdapter.isEnabled()) {
                if (settingsReceived) {
                    Logger.log(LogLevel.VERBOSE, ConfigKeys.CONTACT_TAG.value,
                            "BluetoothContactManager Scanner starting at: "
                                    + TimeUtils.getTrueTime(context));
                    startScanning();
                }
            }
        } else if (msg.what == AdvertiserMessage.STOP_CONTACT.code || msg.what == AdvertiserMessage.STOP_ALL.code) {
            // Settings are cleared before stop(), so the stop methods find null and post no
            // restart timers. The next settings message then compares against null and is applied
            // in full.
            settingsReceived = false;
            settings = null;

            stop();
        }

        return true;
    }

    public void stopContactTracing() {
        Logger.log(LogLevel.INFO, ConfigKeys.CONTACT_TAG.value, "Contact Tracing stopping...");
        stopAdvertising();
        stopScanning();
        if (handler != null) {
            try {
                // Only these two codes are removed here. stop() clears everything else afterwards.
                handler.removeMessages(AdvertiserMessage.BT_TRIGGER_ON.code);
                handler.removeMessages(AdvertiserMessage.BT_TRIGGER_OFF.code);
            } catch (Exception ignored) {
            }
        }
    }

    public final void stopScanning() {
        if (scanner != null) {
            // When the adapter is not on, this returns without calling stopScan. The scanning flag
            // keeps its value and no restart timer is posted.
            if (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                Logger.log(LogLevel.INFO, ConfigKeys.CONTACT_TAG.value,
                        "Cannot turn scanning off since Bluetooth is OFF");
                return;
            }
            scanner.stopScan(scanCallback);
            scanning = false;
            // Null after STOP_CONTACT or STOP_ALL. In that case no ON timer is scheduled.
            if (settings != null) {
                if (settings.hasContactScanner()) {
                    final ClientMessagingProtocol.ContactScanner contactScanner = settings.getContactScanner();
                    if (contactScanner.hasDuration() &&
                            contactScanner.hasInterval()) {
                        long interval = contactScanner.getInterval();
                        handler.postDelayed(new ScanTimer(this, true,
                                contactScanner.toString()), interval);
                    }
                }
            }
        }
        Logger.log(LogLevel.INFO, ConfigKeys.CONTACT_TAG.value, "Scanner stopped");
    }

    /**
     * Bluetooth going off ends advertising and scanning without any callback, so only the flags
     * are cleared; the settings stay, and the connector restarts tracing when Bluetooth is back.
     */
    public void onBluetoothDisabled() {
        Logger.log(LogLevel.INFO, ConfigKeys.CONTACT_TAG.value, "Bluetooth disabled, contact tracing halted");
        // Only the flags are cleared, so the later start calls are not blocked by the !advertising
        // and !scanning guards.
        advertising = false;
        scanning = false;
    }

    /**
     * Requires settings to be non-null. If the settings carry no EID, the previous eid string
     * stays in use.
     */
    public final void updateEid() {
        if (settings.hasEid()) {
            final ClientMessagingProtocol.EID eidMessage = settings.getEid();
            try {
                // Create the new EID
                eid = ContactUtils.generateEid(eidMessage, context);
                Logger.log(LogLevel.VERBOSE, ConfigKeys.CONTACT_TAG.value,
                        "New EID created " + eid);

                // Schedule any clock offset
                if (eidMessage.hasClockOffset()) {
                    // Keeps at most one refresh pending. The runnable clears the flag before
                    // calling updateEid, so that call can schedule again.
                    if (!clockOffsetScheduled) {
                        clockOffsetScheduled = true;

                        int clockOffset = eidMessage.getClockOffset();
                        // The clock offset is used as a delay in milliseconds.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clockOffsetScheduled = false;
                                updateEid();
                            }
                        }, clockOffset);
                    }
                }
            } catch (GeneralSecurityException e) {
                // On a cryptography failure, eid keeps its previous value.
                Logger.log(LogLevel.ERROR, ConfigKeys.CONTACT_TAG.value, e.toString());
            }
        }
    }

    public final void initBluetooth() {
        bluetoothManager = (BluetoothManager) context.getApplicationContext()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        // On API 18 and above, the adapter comes from BluetoothManager. Below that, the default
        // adapter is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // Initialising advertising and scanning functions
        if (bluetoothAdapter != null) {
            // Either may be null, for example when Bluetooth is off at this moment. They are
            // fetched only here and not refreshed later.
            advertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
            scanner = bluetoothAdapter.getBluetoothLeScanner();
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
