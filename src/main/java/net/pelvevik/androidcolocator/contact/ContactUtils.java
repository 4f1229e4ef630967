package net.pelvevik.androidcolocator.contact;

import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.google.protobuf.ByteString;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import net.pelvevik.androidcolocator.connection.Logger;
import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;
import net.pelvevik.androidcolocator.k.TimeUtils;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;

/**
 * Collection of utility methods
 */

public class ContactUtils {

    /**
     * Lowercase hex digits indexed by nibble value, so every EID string is lowercase and exactly
     * two characters per byte.
     */
    public static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    /**
     * Generates an EID based on the secret key of the given EID message
     *
     * @param eid     message containing the secret as a byte array
     * @param context context used to get the current time
     * @return EID as a hex String
     * @throws GeneralSecurityException cryptography exceptions
     */
    public static String generateEid(ClientMessagingProtocol.EID eid, Context context) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        // Get a cipher
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

        // Initialise with the secret
        SecretKeySpec key = new SecretKeySpec(eid.getSecret().toByteArray(), 0, 16, "AES");
        // Only the first 16 bytes of the secret form the AES-128 key; a secret shorter than 16
        // bytes makes the key spec throw before this init.
        cipher.init(Cipher.ENCRYPT_MODE, key);

        // Get the current time value
        long timeMs = TimeUtils.getTrueTime(context);
        // Seconds since the epoch fit in an int well past the current era; the cast keeps only the
        // low 32 bits, which is all the byte arrays below use.
        int time = (int) (timeMs / 1000);     // Truncate to int in seconds

        // Create the time step index
        byte[] rotationIvStartInput =
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, (byte) 0xFF, 0, 0, (byte) ((time >>> 24) & 0xFF),
                        (byte) ((time >>> 16) & 0xFF)};

        // Calculate the rotation key
        byte[] rotationKey = cipher.doFinal(rotationIvStartInput);

        // Remove any lower order bits from the time that are less than K. These are not used as part
        // of the time step.
        int j = (time >>> eid.getK()) << eid.getK();

        // Reinitialise with the rotation key
        key = new SecretKeySpec(rotationKey, "AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);

        // Second block: byte 11 holds K and bytes 12 to 15 hold the big-endian time step j. With K
        // = 9 and time = 1000, j = 512 and the last four bytes are 00 00 02 00.
        byte[] rotationIvInput =
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, Integer.valueOf(eid.getK()).byteValue(),
                        (byte) ((j >>> 24) & 0xFF), (byte) ((j >>> 16) & 0xFF),
                        (byte) ((j >>> 8) & 0xFF),
                        (byte) ((j) & 0xFF)};

        // Calculate the EID
        byte[] result = cipher.doFinal(rotationIvInput);
        // AES/ECB/NoPadding with a 16-byte input yields one 16-byte block; only its first 8 bytes
        // form the EID, giving a 16-character hex string.
        result = Arrays.copyOf(result, 8);

        // Encode the EID bytes as hex characters
        char[] chars = new char[2 * result.length];
        // Each byte becomes two hex characters, high nibble first; masking with 0xFF stops
        // negative bytes from indexing outside HEX_CHARS.
        for (int i = 0; i < result.length; i++) {
            int v = result[i] & 0xFF;
            chars[i * 2] = HEX_CHARS[v >>> 4];
            chars[i * 2 + 1] = HEX_CHARS[v & 0xF];
        }

        // Create the EID string
        return new String(chars);
    }

    /**
     * Extracts an EID from the manufacturer specific data of a Bluetooth scan event
     *
     * @param result         Bluetooth result received from a Bluetooth scan
     * @param manufacturerID manufacturer id whose data holds the EID
     * @return UTF-8 String representation of the EID, or null if there is no valid EID
     */
    public static String extractEid(ScanResult result, int manufacturerID) {
        // Any NullPointerException from a missing scan record is logged and treated as no EID
        // rather than being thrown to the scan handler.
        try {
            if (result.getScanRecord()
                    .getManufacturerSpecificData(manufacturerID) != null) {
                byte[] eid = result.getScanRecord()
                        .getManufacturerSpecificData(manufacturerID);
                // Only payloads of exactly 16 bytes are accepted, matching the 16-character hex
                // EID that startAdvertising broadcasts as bytes.
                if (eid.length != 16) {
                    Logger.log(LogLevel.INFO, ConfigKeys.CONTACT_TAG.value,
                            "Scan result manufacturer data doesn't contain a valid EID. length " + eid.length);
                } else {
                    ByteString data = ByteString.copyFrom(eid);
                    // The payload is turned back into text because the advertiser sends the hex
                    // EID string's bytes, not the raw 8 EID bytes.
                    return data.toStringUtf8();
                }
            }
        } catch (NullPointerException e) {
            Logger.log(LogLevel.ERROR, ConfigKeys.CONTACT_TAG.value, e.toString());
        }
        return null;
    }

    /**
     * Maps the configured frequency and power onto the platform constants by enum position, so
     * reordering those enums changes the mapping; unmatched positions keep the builder defaults.
     */
    public static AdvertiseSettings buildAdvertiseSettings(ClientMessagingProtocol.AndroidContactSettings androidContactSettings) {

        final ClientMessagingProtocol.ContactAdvertiser contactAdvertiser = androidContactSettings.getContactAdvertiser();

        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();

        switch (contactAdvertiser.getFrequency().ordinal()) {
            case 0:
                builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
                break;
            case 1:
                builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
                break;
            case 2:
                builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
                break;
        }

        switch (contactAdvertiser.getPower().ordinal()) {
            case 0:
                builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW);
                break;
            case 1:
                builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_LOW);
                break;
            case 2:
                builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM);
                break;
            case 3:
                builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
                break;
        }

        // A timeout of 0 means advertising keeps going until stopAdvertising is called; any duty
        // cycling comes from the AdvertiseTimer posts.
        builder.setConnectable(true)
                .setTimeout(0);

        return builder.build();
    }

    /**
     * The scan mode order here differs from the advertiser frequency order: position 0 is
     * balanced, not low power. Unmatched positions keep the builder default.
     */
    public static ScanSettings buildScanSettings(ClientMessagingProtocol.AndroidContactSettings androidContactSettings) {

        final ClientMessagingProtocol.ContactScanner contactScanner = androidContactSettings.getContactScanner();

        ScanSettings.Builder builder = new ScanSettings.Builder();

        switch (contactScanner.getScanMode().ordinal()) {
            case 0:
                builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
                break;
            case 1:
                builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                break;
            case 2:
                builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
                break;
        }

        return builder.build();
    }
}
