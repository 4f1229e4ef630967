package net.pelvevik.androidcolocator.scan;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;

import com.google.protobuf.ByteString;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.pelvevik.androidcolocator.connection.Logger;
import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;

public final class BeaconScanHelper {

    //region PUBLIC METHODS
    /**
     * Builds a List of ScanFilter's that can be passed to the Bluetooth to run the scan
     * @param settings The beacon settings describing what should be scanned for
     * @return A List containing the ScanFilter's to be used for the scan. Empty if a non beacon
     * scan is requested
     */
    public static List<ScanFilter> buildScanFilters(ClientMessagingProtocol.AndroidBeaconSettings settings) {
        // If we are instructed to do a non beacon scan return an empty list of filters
        if (settings.hasRanging() &&
                settings.getRanging().hasNonBeaconScan() &&
                settings.getRanging().getNonBeaconScan()) {
            // An empty filter list lets the scan report every advertisement, not just beacons.
            return new ArrayList<>();
        }

        List<ScanFilter> filters = new ArrayList<>();
        List<ScanFilter> beaconFilters = new ArrayList<>();

        for (ClientMessagingProtocol.BeaconRegion region : settings.getRanging().getRegionsList()) {
            if (region.hasUUID()) {

                ScanFilter.Builder builder = new ScanFilter.Builder();
                // 23 bytes cover the 2 type bytes, 16 UUID bytes, 2 major, 2 minor and 1 trailing
                // byte that stays unmasked.
                ByteBuffer manufacturerData = ByteBuffer.allocate(23);
                ByteBuffer manufacturerDataMask = ByteBuffer.allocate(23);

                UUID uuid = UUID.fromString(region.getUUID());
                ByteBuffer uuidBuffer = ByteBuffer.wrap(new byte[16]);
                uuidBuffer.putLong(uuid.getMostSignificantBits());
                uuidBuffer.putLong(uuid.getLeastSignificantBits());
                byte[] uuidBytes = uuidBuffer.array();

                manufacturerData.put(0, (byte) 0x02); // Beacon identifier
                manufacturerData.put(1, (byte) 0x15); // Beacon identifier
                // UUID bytes fill positions 2 to 17, straight after the two type bytes.
                for (int i = 2; i <= 17; i++) {
                    manufacturerData.put(i, uuidBytes[i-2]);
                }

                // Make sure those bytes we just add to the manufacturerData have a matching mask
                for (int i = 0; i <= 17; i++) {
                    // Relative puts advance the mask position, so the mask bytes must be written
                    // in the same order as the data fields they cover.
                    manufacturerDataMask.put((byte) 0xFF);
                }

                if (region.hasMajor()) {
                    // Major is written big-endian: 0x1234 becomes 0x12 then 0x34.
                    manufacturerData.put(18, (byte) (region.getMajor() >>> 8));
                    manufacturerData.put(19, (byte) (region.getMajor() & 0xFF));

                    manufacturerDataMask.put((byte) 0xFF);
                    manufacturerDataMask.put((byte) 0xFF);

                    // Minor is only matched when major is present, because mask bytes are written
                    // relatively and must line up with positions 20 and 21.
                    if (region.hasMinor()) {
                        manufacturerData.put(20, (byte) (region.getMinor() >>> 8));
                        manufacturerData.put(21, (byte) (region.getMinor() & 0xFF));

                        manufacturerDataMask.put((byte) 0xFF);
                        manufacturerDataMask.put((byte) 0xFF);
                    }
                }

                // 76 is the Apple company identifier (0x004C) used by iBeacon manufacturer data.
                builder.setManufacturerData(76, manufacturerData.array(), manufacturerDataMask.array());
                beaconFilters.add(builder.build());
            }
        }

        // A catch-all iBeacon filter is added only when no region produced a UUID filter, so it
        // never widens a region-restricted scan.
        if (settings.hasRanging() &&
                settings.getRanging().hasIBeaconScan() &&
                beaconFilters.isEmpty() &&
                settings.getRanging().getIBeaconScan()) {
            ScanFilter.Builder builder = new ScanFilter.Builder();
            ByteBuffer manufacturerData = ByteBuffer.allocate(23);
            ByteBuffer manufacturerDataMask = ByteBuffer.allocate(23);

            manufacturerData.put(0, (byte) 0x02); // Beacon identifier
            manufacturerData.put(1, (byte) 0x15); // Beacon identifier

            // Make sure those bytes we just add to the manufacturerData have a matching mask
            for (int i = 0; i <= 1; i++) {
                // Only the two type bytes are masked, so any UUID, major and minor match.
                manufacturerDataMask.put((byte) 0xFF);
            }

            builder.setManufacturerData(76, manufacturerData.array(), manufacturerDataMask.array());
            beaconFilters.add(builder.build());
        }

        filters.addAll(beaconFilters);

        if (settings.hasRanging() &&
                settings.getRanging().hasEddystoneScan() &&
                settings.getRanging().getEddystoneScan()) {
            // Eddystone frames are matched by their 16-bit service UUID, independent of the
            // iBeacon filters.
            filters.add(new ScanFilter.Builder().setServiceUuid(eddystoneUuid).build());
        }

        return filters;
    }

    /**
     * Validates that the beaconSettings needed to execute a scan have been passed
     * @return True if the AndroidBeaconSettings have been created and can be used to do a scan
     */
    public static boolean validateSettings(ClientMessagingProtocol.AndroidBeaconSettings settings) {
        if (settings == null) {
            Logger.log(
                    LogLevel.VERBOSE,
                    ConfigKeys.BT_OBSERVER_TAG.value,
                    "Bluetooth Observer beaconSettings missing");
            return false;
        }

        if (!settings.hasRanging()) {
            Logger.log(
                    LogLevel.VERBOSE,
                    ConfigKeys.BT_OBSERVER_TAG.value,
                    "Bluetooth Observer beaconSettings.ranging missing");
            return false;
        }

        // Both maxRunTime and minOffTime must be present before a scan is allowed; the check stops
        // at the first missing field.
        if (!settings.getRanging().hasMaxRunTime()) {
            Logger.log(
                    LogLevel.VERBOSE,
                    ConfigKeys.BT_OBSERVER_TAG.value,
                    "Bluetooth Observer beaconSettings.ranging.maxRunTime missing");
            return false;
        }

        if (!settings.getRanging().hasMinOffTime()) {
            Logger.log(
                    LogLevel.VERBOSE,
                    ConfigKeys.BT_OBSERVER_TAG.value,
                    "Bluetooth Observer beaconSettings.ranging.minOffTime missing");
            return false;
        }

        return true;
    }

    /**
     * Convert scan record data into an iBeacon, this method assumes a length of 16 bytes for the UUID
     * as defined in the iBeacon specification.
     * @param rssi The received signal strength of the beacon
     * @param scanRecord A byte array of the record of the scan including all needed Flags
     * @param timestamp The timestamp of the scan
     * @return A iBeacon object with the UUID, major, minor and timestamp parsed if they could be
     * found in the scanRecord
     */
    public static ClientMessagingProtocol.IBeacon parseIBeacon(int rssi, byte[] scanRecord, long timestamp) {
        int startByte = 0;
        boolean patternFound = false;

        try {
            // Check the manufacturer data type, the Apple company id and the iBeacon type and
            // length bytes that follow the AD length byte
            while (startByte + 6 < scanRecord.length) {
                if ((scanRecord[startByte + 1] == (byte) 0xFF &&
                        scanRecord[startByte + 2] == (byte) 0x4C &&
                        scanRecord[startByte + 3] == (byte) 0x00 &&
                        scanRecord[startByte + 4] == (byte) 0x02 &&
                        scanRecord[startByte + 5] == (byte) 0x15)) {
                    // The starting position of the iBeacon data is 6 bytes after the found starting byte
                    startByte = startByte + 6;
                    patternFound = true;
                    break;
                }
                // Each advertising packet consists of a sequence of AD structures
                // The length of the AD data followed by the AD type makes up a packet
                // Unless this was an iBeacon, jump down to the length field of the next
                // AD structure, so the loop can continue
                // The length byte is unsigned and does not count itself, so we add one
                startByte += (scanRecord[startByte] & 0xFF) + 1;
            }

            if (!patternFound) {
                // Looked through all scan pieces and could not find an Apple iBeacon signature so
                // we just return an empty iBeacon object
                startByte = -1;
            }

            // startByte now points at the first UUID byte; major and minor follow at offsets 16 to
            // 19.
            if (startByte >= 0) {
                // Each byte is signed in Java but unsigned in the device so we mask it with 0xFF
                // to get a number between 0 and 255
                int major = (scanRecord[startByte + 16] & 0xFF) * 256 + (scanRecord[startByte + 17] & 0xFF);
                int minor = (scanRecord[startByte + 18] & 0xFF) * 256 + (scanRecord[startByte + 19] & 0xFF);

                // Depending on the length of the scan packet a byte near its end may hold
                // the battery level of the beacon
                int length = scanRecord.length;

                int batteryLevel;

                // Battery level is read only for the 61 and 31 byte record lengths; every other
                // length gives -1.
                if (length == 61) {
                    // Includes ManufacturerUUID and beacon's Appearance
                    batteryLevel = scanRecord[length -5] & 0xFF;
                } else if (length == 31) {
                    batteryLevel = scanRecord[length - 1] & 0xFF;
                } else {
                    batteryLevel = -1;
                }

                // Values outside 1 to 100 are stored as -1, so 0 is never reported as a battery
                // level.
                if (batteryLevel <= 0 || batteryLevel > 100) {
                    // Any battery level at or below 0 is clearly too low and anything above 100
                    // is not a valid percentage level, so we set it to -1
                    batteryLevel = -1;
                }

                return ClientMessagingProtocol
                        .IBeacon
                        .newBuilder()
                        .setRssi(rssi)
                        .setUuid(ByteString.copyFrom(Arrays.copyOfRange(scanRecord, startByte, startByte + 16)))
                        .setMajor(major)
                        .setMinor(minor)
                        .setTimestamp(timestamp)
                        .setBatteryLevel(batteryLevel)
                        .build();
            }

        } catch (ArrayIndexOutOfBoundsException exception) {
            // This exception occurs when there is a malformed packet and is ignored
            Logger.log(LogLevel.WARN, ConfigKeys.BT_OBSERVER_TAG.value, "Failed to parse BT scan");
        }

        // Callers get an empty IBeacon, never null, when no iBeacon pattern is found or the record
        // is malformed.
        return ClientMessagingProtocol.IBeacon.newBuilder().build();
    }

    /**
     * Builds the settings needed to run the Bluetooth scan
     * @return Returns a ScanSettings object
     */
    public static ScanSettings buildScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();

        // The one-second report delay makes results arrive in batches through onBatchScanResults
        // when the hardware supports batching.
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(1000);

        // Callback type and match mode setters exist only from API 23, so older devices use the
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                    .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
        }

        return builder.build();
    }

    /**
     * Convert a Bluetooth scan result to a Bluetooth protobuf object
     * @param rssi The received signal strength of the scan in dBm
     * @param scanRecord A byte array of the scan record received back
     * @param mac The device MAC address of the device as a String
     * @param timestamp The timestamp the scan was received
     * @return A Bluetooth object built from the parameters sent in
     */
    public static ClientMessagingProtocol.Bluetooth toBluetoothMessage(
            int rssi, byte[] scanRecord, String mac, long timestamp) {
        // The MAC is stored as its UTF-8 text bytes, and the raw record is copied as a single scan
        // data entry.
        return ClientMessagingProtocol.Bluetooth.newBuilder()
                .setMac(ByteString.copyFromUtf8(mac))
                .setRssi(rssi)
                .setTimestamp(timestamp)
                .addAllScanData(new ArrayList<ByteString>(Collections.singletonList(ByteString.copyFrom(scanRecord))))
                .build();
    }
    //endregion

    //region CONSTANTS
    public static final ParcelUuid eddystoneUuid = ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb");
    //endregion
}
