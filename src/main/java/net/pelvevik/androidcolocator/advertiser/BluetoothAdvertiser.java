/*
 * Drives beacon advertising from messages handled on one Handler, so all changes to the map and
 * state objects run on that handler's thread. A settings message rebuilds every advertisement
 * under a fresh random key in activeAdvertisements. After that, ON and OFF trigger messages
 * alternate: each starts or stops a transmitter and schedules the opposite trigger, until stop
 * empties the map and the queue. Delayed triggers are posted as Runnables that later send a
 * message carrying the key, so a trigger whose key has gone is ignored.
 */
package net.pelvevik.androidcolocator.advertiser;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.pelvevik.androidcolocator.connection.Logger;
import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.listener.ConnectionListener;
import net.pelvevik.androidcolocator.k.AdvertiserMessage;
import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;
import net.pelvevik.androidcolocator.k.TimeUtils;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconTransmitter;

public class BluetoothAdvertiser implements Handler.Callback, ConnectionListener {

    public final BluetoothAdapter bluetoothAdapter;
    public final Context context;
    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so the constructor must
     * run on a thread that has a Looper; every message arrives in handleMessage.
     */
    public final Handler handler = new Handler(this);
    /**
     * Keyed by random UUID strings; the whole map is replaced whenever different settings arrive.
     */
    public final Map<String, AdvertisementState> activeAdvertisements = new HashMap<>();
    public final ServerConnector settingsSource;
    /**
     * The last settings received, compared against each new settings message so identical updates
     * can be skipped.
     */
    public ClientMessagingProtocol.AndroidBeaconSettings settings;

    public BluetoothAdvertiser(Context context, ServerConnector settingsSource) {
        this.settingsSource = settingsSource;
        this.context = context;

        settingsSource.connectionListeners.add(this);

        BluetoothManager bluetoothManager;
        // BluetoothManager is only available from API 18; older versions fall back to the default
        // adapter.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bluetoothManager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        Logger.log(LogLevel.VERBOSE, ConfigKeys.BT_ADVERTISER_TAG.value, "Bluetooth Advertiser Initialized");
    }

    /**
     * Starts an entry that has no sync start time. If both periods are non-zero, the first ON
     * trigger comes after offPeriod, so the cycle begins in the off phase. Otherwise the
     * transmitter starts at once and stays on with the beacon built at settings time. The
     * identifier must already be in activeAdvertisements, or the get returns null and the call
     * throws.
     */
    public final void scheduleAdvertisement(ClientMessagingProtocol.BeaconAdvertisement adv, String identifier) {
        if (adv.hasOnPeriod() && adv.getOnPeriod() != 0 && adv.hasOffPeriod() && adv.getOffPeriod() != 0) {

            postTrigger(adv.getOffPeriod(), identifier, true);
        } else {

            AdvertisementState state = activeAdvertisements.get(identifier);
            state.transmitter.startAdvertising(state.beacon);
            state.advertising = true;

            activeAdvertisements.put(identifier, state);
        }
    }

    @Override
    public void stop() {
        Logger.log(LogLevel.INFO, ConfigKeys.BT_ADVERTISER_TAG.value, "Bluetooth Advertiser Stop Called");
        stopAllBeaconAdvertising();
        // Passing null also drops the pending Runnables from postTrigger, which
        // stopAllBeaconAdvertising leaves queued.
        handler.removeCallbacksAndMessages(null);
    }

    public void destroy() {
        Logger.log(LogLevel.INFO, ConfigKeys.BT_ADVERTISER_TAG.value, "Bluetooth Advertiser Destroy Called");
        stop();
    }

    /**
     * Removes queued trigger messages, stops every transmitter and empties the map. A failure is
     * logged, not thrown, and an exception from one transmitter skips the remaining ones and the
     * clear.
     */
    public final void stopAllBeaconAdvertising() {
        try {
            Logger.log(LogLevel.INFO, ConfigKeys.BT_ADVERTISER_TAG.value, "Bluetooth Advertiser stopAllBeaconAdvertising Called");
            if (handler != null) {
                try {
                    handler.removeMessages(AdvertiserMessage.BT_TRIGGER_ON.code);
                    handler.removeMessages(AdvertiserMessage.BT_TRIGGER_OFF.code);
                } catch (Exception e) {
                }
            }
            for (AdvertisementState state : activeAdvertisements.values()) {
                state.transmitter.stopAdvertising();
            }
            activeAdvertisements.clear();
        } catch (Exception e) {
            Logger.log(LogLevel.WARN, ConfigKeys.BT_ADVERTISER_TAG.value, "Bluetooth Advertiser failed to stop all beacon advertising");
        }
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {

        if (msg.what == AdvertiserMessage.BT_SETTINGS_MESSAGE.code) {
            Logger.log(LogLevel.VERBOSE, ConfigKeys.BT_ADVERTISER_TAG.value, "BluetoothSettings received");
            ClientMessagingProtocol.AndroidBeaconSettings newSettings = (ClientMessagingProtocol.AndroidBeaconSettings) msg.obj;
            // Identical settings are ignored only while something is active. If the last attempt
            // left the map empty (invalid settings, Bluetooth off or a failure), resending the
            // same settings tries again.
            if (newSettings.equals(settings) && !activeAdvertisements.isEmpty()) {
                Logger.log(LogLevel.VERBOSE, ConfigKeys.BT_ADVERTISER_TAG.value, "Bluetooth Advertiser found identical settings");
            } else {
                Logger.log(LogLevel.VERBOSE, ConfigKeys.BT_ADVERTISER_TAG.value, "Bluetooth Advertiser found different settings");
                settings = newSettings;
                stopAllBeaconAdvertising();
                try {
                    Logger.log(LogLevel.INFO, ConfigKeys.BT_ADVERTISER_TAG.value, "Bluetooth Advertiser startAllBeaconAdvertising called");
                    // Advertising needs API 21 and an enabled adapter; if either is missing, or
                    // the settings are invalid, the map stays empty after the stop above.
                    if (BeaconUtils.isValidSettings(settings, context) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && bluetoothAdapter.isEnabled()) {
                        activeAdvertisements.clear();
                        for (ClientMessagingProtocol.BeaconAdvertisement adv : settings.getAdvertisementsList()) {
                            // If building any entry throws, the loop ends there; entries already
                            // created stay in the map with whatever schedule they were given.
                            Beacon beacon = BeaconUtils.createBeacon(adv, context);
                            BeaconTransmitter transmitter = BeaconUtils.createTransmitter(adv, context);
                            // A fresh key on every rebuild means Runnables still queued for
                            // replaced entries find no state and are dropped.
                            String identifier = UUID.randomUUID().toString();
                            activeAdvertisements.put(identifier, new AdvertisementState(
                                    transmitter,
                                    beacon,
                                    adv.getOnPeriod(),
                                    adv.getOffPeriod(),
                                    adv.getStartTime(),
                                    adv));
                            if (!adv.hasStartTime()) {
                                scheduleAdvertisement(adv, identifier);
                            } else {
                                // A synced entry gets its first ON at the next full-period
                                // boundary; without both periods it is stored but never started.
                                if (adv.hasOnPeriod() && adv.getOnPeriod() != 0 && adv.hasOffPeriod() && adv.getOffPeriod() != 0) {
                                    long timeToNext = BeaconUtils.timeToNextPeriod(adv.getStartTime(), adv.getOnPeriod() + adv.getOffPeriod(), context);
                                    postTrigger(timeToNext, identifier, true);
                                } else {
                                    Logger.log(LogLevel.WARN, ConfigKeys.BT_ADVERTISER_TAG.value, "Bluetooth Advertiser Not starting because a synced adv didn't have off and on");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.log(LogLevel.WARN, ConfigKeys.BT_ADVERTISER_TAG.value, "Bluetooth Advertiser failed to start all beacon advertising");
                }
            }
        } else if (msg.what == AdvertiserMessage.BT_TRIGGER_ON.code) {
            // msg.obj is the identifier String that postTrigger attached.
            AdvertisementState state = activeAdvertisements.get(msg.obj);
            // Missing state, an already running transmitter or a disabled adapter drops the
            // trigger and schedules nothing, which ends that entry's cycle.
            if (state != null && !state.isAdvertising() && bluetoothAdapter.isEnabled()) {
                Logger.log(LogLevel.INFO, ConfigKeys.BT_ADVERTISER_TAG.value, "Bluetooth Advertiser " + "Starting Advertisement for: " + state.beacon + " at: " + TimeUtils.getTrueTime(context));
                // The ephemeral identifier is recomputed at every ON so the advertised value
                // follows the current time window. If that fails, the error is logged and the
                // entry is still marked on and gets its OFF scheduled.
                if (state.advertisement.hasEid()) {
                    try {
                        Beacon rotatingBeacon = new Beacon.Builder()
                                .setId1(BeaconUtils.computeEid(state.advertisement.getEid(), context))
                                .setManufacturer(0x4c)
                                .setTxPower(BeaconUtils.getTxPower(state.advertisement)).build();
                        state.transmitter.startAdvertising(rotatingBeacon);
                    } catch (GeneralSecurityException e) {
                        Logger.log(LogLevel.ERROR, ConfigKeys.BT_ADVERTISER_TAG.value, e.toString());
                    }
                } else {
                    state.transmitter.startAdvertising(state.beacon);
                }
                state.advertising = true;
                long triggerTime = TimeUtils.getTrueTime(context);

                activeAdvertisements.put((String) msg.obj, state);
                // true means the on phase has just begun, so the OFF trigger is scheduled for when
                // it ends.
                scheduleTrigger(state, msg.obj.toString(), true);
            }
        } else if (msg.what == AdvertiserMessage.BT_TRIGGER_OFF.code) {
            AdvertisementState state = activeAdvertisements.get(msg.obj);
            // Only a running transmitter is stopped; the same drop rules as the ON branch apply.
            if (state != null && state.isAdvertising() && bluetoothAdapter.isEnabled()) {
                Logger.log(LogLevel.INFO, ConfigKeys.BT_ADVERTISER_TAG.value, "Bluetooth Advertiser Stopping Advertisement");

                state.transmitter.stopAdvertising();
                state.advertising = false;

                activeAdvertisements.put((String) msg.obj, state);
                // false means the off phase has just begun, so the next ON trigger is scheduled.
                scheduleTrigger(state, msg.obj.toString(), false);
            }

        } else if (msg.what == AdvertiserMessage.STOP_BT.code || msg.what == AdvertiserMessage.STOP_ALL.code) {
            // stop also clears the queued Runnables, so no trigger fires afterwards.
            stop();
        }

        return true;
    }


    /**
     * Each call posts one Runnable that, after wait milliseconds, enqueues an ON or OFF message
     * carrying identifier. Only removeCallbacksAndMessages(null) in stop removes these Runnables.
     */
    public final void postTrigger(long wait, final String identifier, final boolean on) {
        Logger.log(LogLevel.VERBOSE, ConfigKeys.BT_ADVERTISER_TAG.value, "Bluetooth Advertiser Settings handler for: " + wait + " ms");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendMessage(Message.obtain(handler, on ? AdvertiserMessage.BT_TRIGGER_ON.code : AdvertiserMessage
                            .BT_TRIGGER_OFF.code, identifier));
                }
            }
        }, wait);
    }

    // Schedules the opposite trigger once the current on or off phase has elapsed.
    public final void scheduleTrigger(final AdvertisementState state,
                                      final String identifier,
                                      final boolean on) {

        long waitTime;
        // Synced: ON ends at startTime + k*(on+off) + on; OFF ends at the next full-period
        // boundary. Example with on 2000, off 8000: after ON, the wait is measured modulo 10000
        // from startTime + 2000.
        if (state.advertisement.hasStartTime()) {
            // Full trace with start 0, on 2000, off 8000 and ON at 10000: wait = 10000 - (10000 -
            // 2000) % 10000 = 2000, so OFF comes at 12000; then wait = 10000 - 12000 % 10000 =
            // 8000, so the next ON comes at 20000.
            long usePeriod = state.onPeriod + state.offPeriod;
            long phaseStart = on ? state.startTime + state.onPeriod : state.startTime;
            waitTime = BeaconUtils.timeToNextPeriod(phaseStart, usePeriod, context);
        } else {
            // Unsynced advertisements stay on for onPeriod and off for offPeriod, counted from
            // each trigger.
            waitTime = on ? state.onPeriod : state.offPeriod;
        }
        postTrigger(waitTime, identifier, !on);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
