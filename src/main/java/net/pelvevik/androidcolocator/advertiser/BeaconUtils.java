/*
 * Static helpers that turn one advertisement entry from the settings message into a beacon and a
 * configured transmitter, check those entries, and time their cycles. A fixed identifier yields an
 * iBeacon-style beacon. Otherwise an ephemeral identifier is derived from a secret and the current
 * true time, so it changes over time and has to be recomputed whenever advertising restarts. The
 * period helper gives the delay to the next boundary of an on-plus-off cycle anchored at a start
 * time.
 */
package net.pelvevik.androidcolocator.advertiser;

import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import net.pelvevik.androidcolocator.k.TimeUtils;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

public class BeaconUtils {

    /**
     * Lower-case digits, indexed by a 4-bit value when the identifier is hex-encoded.
     */
    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    // Derives the time-based ephemeral identifier from the advertisement's secret, as a hex string.
    public static String computeEid(ClientMessagingProtocol.EID eid, Context context)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // ECB with no padding encrypts exactly one 16-byte block per call, so both inputs below
        // are 16 bytes; any other length throws IllegalBlockSizeException.
        Cipher ecbCipher = Cipher.getInstance("AES/ECB/NoPadding");
        // Only the first 16 bytes of the secret form the AES-128 key; a shorter secret makes
        // SecretKeySpec throw IllegalArgumentException.
        ecbCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(eid.getSecret()
                .toByteArray(), 0, 16, "AES"));

        // True time is in milliseconds; dividing gives seconds, and the int cast keeps the low 32
        // bits.
        long time = TimeUtils.getTrueTime(context) / 1000;
        int timeInt = (int) time;
        // First block: zeros, 0xff at index 11, then the upper 16 bits of the seconds value in the
        // last two bytes, so the derived rotating key only changes every 65536 seconds.
        byte[] ir = {
                0, 0, 0, 0,
                0, 0, 0, 0,
                0, 0, 0, (byte) 0xff,
                0, 0, (byte) (timeInt >>> 24 & 0xff),
                (byte) (timeInt >>> 16 & 0xff),
        };

        byte[] rotatingKey = ecbCipher.doFinal(ir);
        // Clearing the low K bits quantises the time; with K = 4, 0x12345 becomes 0x12340, so the
        // identifier stays the same across each 16-second window.
        timeInt = timeInt >>> eid.getK();
        timeInt = timeInt << eid.getK();

        ecbCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(rotatingKey, "AES"));
        // Second block: K at index 11 and the quantised seconds big-endian in bytes 12 to 15,
        // encrypted under the rotating key.
        byte[] encryptedId = ecbCipher.doFinal(new byte[]{
                0, 0, 0, 0,
                0, 0, 0, 0,
                0,
                0, 0,
                Integer.valueOf(eid.getK()).byteValue(),
                (byte) (timeInt >>> 24 & 0xff),
                (byte) (timeInt >>> 16 & 0xff),
                (byte) (timeInt >>> 8 & 0xff),
                (byte) (timeInt & 0xff),
        });
        // Only the first 8 encrypted bytes are kept, matching the 8-byte identifier field i:4-11
        // of the ephemeral layout.
        encryptedId = Arrays.copyOf(encryptedId, 8);
        char[] chars = new char[encryptedId.length * 2];
        for (int i = 0; i < encryptedId.length; ++i) {
            // Masking turns a negative byte into 0 to 255; for 0xa7, val is 167, giving 'a' (167
            // >>> 4 = 10) then '7'.
            int val = encryptedId[i] & 0xff;
            chars[i * 2] = HEX_DIGITS[val >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[val & 15];
        }
        // The result is "0x" followed by 16 hex digits.
        return "0x" + new String(chars);
    }

    /**
     * Builds a transmitter whose parser layout matches the beacon kind, maps the requested
     * frequency to an Android advertise mode, and maps the requested power one step down to a TX
     * power level (HIGHEST to HIGH, down to LOW to ULTRA_LOW). A value not listed leaves the
     * transmitter's default setting.
     */
    public static BeaconTransmitter createTransmitter(ClientMessagingProtocol.BeaconAdvertisement adv, Context context) {

        // iBeacon layout for fixed identifiers, Eddystone layout for ephemeral identifiers
        String layout = adv.hasIdentifier() ?
                "m:2-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24" :
                "s:0-1=feaa,m:2-2=30,p:3-3:-41,i:4-11";

        BeaconTransmitter transmitter = new BeaconTransmitter(context, new
                BeaconParser().setBeaconLayout(layout));

        switch (adv.getFrequency()) {
            case HIGH:
                transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
                break;
            case MEDIUM:
                transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
                break;
            case LOW:
                transmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
                break;
        }

        switch (adv.getPower()) {
            case HIGHEST:
                transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
                break;
            case HIGH:
                transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM);
                break;
            case MEDIUM:
                transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_LOW);
                break;
            case LOW:
                transmitter.setAdvertiseTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_ULTRA_LOW);
                break;
        }
        return transmitter;
    }

    /**
     * Gives the power value written into the beacon frame for the same power setting that
     * createTransmitter maps; any value not listed gives 0.
     */
    public static int getTxPower(ClientMessagingProtocol.BeaconAdvertisement adv) {
        switch (adv.getPower()) {
            case LOW:
                return -100; // [dBm]
            case MEDIUM:
                return -75; // [dBm]
            case HIGH:
                return -66; // [dBm]
            case HIGHEST:
                return -56; // [dBm]
            default:
                return 0;
        }
    }

    // Milliseconds until the next period boundary, counted from the given start time.
    public static long timeToNextPeriod(long startTime, long period, Context context) {
        // Example: start 1000, period 10000, now 25500 gives elapsed 24500, remainder 4500, result
        // 5500. Exactly on a boundary gives a full period, never 0. A zero period throws
        // ArithmeticException, so callers first check that both periods are non-zero.
        return period - (TimeUtils.getTrueTime(context) - startTime) % period;
    }

    public static Beacon createBeacon(ClientMessagingProtocol.BeaconAdvertisement adv, Context context)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // The iBeacon form uses the UUID, with major and minor defaulting to "0", plus one zero
        // data field. The other form uses the ephemeral identifier computed now, so crypto
        // exceptions reach the caller.
        return (adv.hasIdentifier() ?
                new Beacon.Builder()
                        .setId1(adv.getIdentifier().getUUID())
                        .setId2(adv.getIdentifier().hasMajor() ? "" + adv.getIdentifier().getMajor() : "0")
                        .setId3(adv.getIdentifier().hasMinor() ? "" + adv.getIdentifier().getMinor() : "0")
                        .setManufacturer(0x004c)
                        .setTxPower(getTxPower(adv))
                        .setDataFields(Collections.singletonList(0L)) :
                new Beacon.Builder()
                        .setId1(computeEid(adv.getEid(), context))
                        .setManufacturer(0x004c)
                        .setTxPower(getTxPower(adv)))
                .build();
    }

    /**
     * Rejects null or empty lists. Every entry needs an identifier or an ephemeral secret, plus a
     * frequency and a power. A start time, if given, must be positive and not later than now,
     * which keeps the elapsed time in timeToNextPeriod non-negative.
     */
    public static boolean isValidSettings(ClientMessagingProtocol.AndroidBeaconSettings settings, Context context) {
        if (settings == null ||
                settings.getAdvertisementsList() == null ||
                settings.getAdvertisementsList().isEmpty()) {
            return false;
        }
        for (ClientMessagingProtocol.BeaconAdvertisement adv : settings.getAdvertisementsList()) {
            if ((!adv.hasIdentifier() && !adv.hasEid()) ||
                    !adv.hasFrequency() ||
                    !adv.hasPower() ||
                    (adv.hasStartTime() &&
                            (adv.getStartTime() <= 0 || adv.getStartTime() > TimeUtils.getTrueTime(context)))) {
                return false;
            }
        }
        return true;
    }
}
