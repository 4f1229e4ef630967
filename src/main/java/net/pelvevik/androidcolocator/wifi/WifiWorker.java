/*
 * Runs Wi-Fi scanning and RTT ranging on its own looper thread and forwards recent scan results to
 * the server connector's message handler. run() must start first: it creates the handler that
 * carries settings, trigger and stop messages into handleMessage and that holds the cycle tasks. A
 * settings message sets the enable flags and intervals and starts both cycles. Each round posts a
 * task that clears its pending flag after the interval and sends a trigger back, which starts the
 * next round. Broadcasts for new scan results and Wi-Fi or RTT state changes feed
 * processScanResults or restart and clear the cycles.
 */
package net.pelvevik.androidcolocator.wifi;

import static net.pelvevik.androidcolocator.k.ConfigKeys.WIFI_TAG;
import static net.pelvevik.androidcolocator.k.LogLevel.ERROR;
import static net.pelvevik.androidcolocator.k.LogLevel.INFO;
import static net.pelvevik.androidcolocator.k.LogLevel.VERBOSE;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.rtt.RangingRequest;
import android.net.wifi.rtt.WifiRttManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.pelvevik.androidcolocator.k.AdvertiserMessage;
import net.pelvevik.androidcolocator.k.MessageType;
import net.pelvevik.androidcolocator.k.TimeUtils;
import net.pelvevik.androidcolocator.connection.Logger;
import net.pelvevik.androidcolocator.connection.ServerConnector;
import net.pelvevik.androidcolocator.listener.ConnectionListener;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;
import net.pelvevik.androidcolocator.observer.wifi.WifiRangingResultCallback;

/**
 * run() builds its Handler with this object as the callback, so every message sent to handler ends
 * in handleMessage; posted cycle tasks run directly instead.
 */
public class WifiWorker extends BroadcastReceiver implements ConnectionListener, Runnable {

    public final Context context;

    /**
     * Null until run() creates it on the worker thread, and null again after destroy(); startScan
     * and startRttScan use it without a check, so run() must have started before they are called.
     */
    public Handler handler;
    public final ServerConnector hub;

    public final WifiManager wifiManager;
    public WifiRttManager rttManager;

    public boolean enabled;
    public boolean rttEnabled;
    /**
     * Both intervals are in milliseconds and are added to SystemClock.uptimeMillis() when the next
     * cycle task is posted; a settings message replaces them.
     */
    public long scanInterval = 30000;
    public long rttInterval = 5000;

    /**
     * Each flag is set when a cycle starts and is cleared by its cycle task after the
     * interval, or for RTT also when the RTT cycle is cleared. This limits starts to one per
     * interval.
     */
    public boolean scanPending = false;
    public boolean rttPending = false;

    /**
     * Tokens passed to postAtTime so that removeCallbacksAndMessages can drop only the pending
     * scan or the pending RTT cycle task, leaving other work on the handler alone.
     */
    private final Object scanToken = new Object();
    private final Object rttToken = new Object();

    /**
     * Ranging results reach their callback on this single thread, not on the handler's thread.
     */
    public Executor executor = Executors.newSingleThreadExecutor();

    public WifiWorker(Context context, ServerConnector hub) {
        this.hub = hub;
        this.context = context;
        //Initialise fields
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The RTT manager is fetched only on Android 9 or later when the device reports the Wi-Fi
        // RTT feature; otherwise it stays null and startRttScan and the settings branch skip
        // ranging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_RTT)) {
            rttManager = (WifiRttManager)
                    context.getApplicationContext().getSystemService(Context.WIFI_RTT_RANGING_SERVICE);
        }

        // The same receiver is registered for three actions, and the one unregisterReceiver call
        // in destroy() removes all of them; the RTT state action is registered even when
        // rttManager is null.
        context.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        context.registerReceiver(this, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        context.registerReceiver(
                this, new IntentFilter(WifiRttManager.ACTION_WIFI_RTT_STATE_CHANGED));
        Logger.log(VERBOSE, WIFI_TAG.value, "Wifi Observer Initialized");
    }

    public final void processScanResults(List<ScanResult> results) {

        Logger.log(VERBOSE, WIFI_TAG.value, "Processing scan results");
        // Nothing is sent for a null or empty list, or while settings have Wi-Fi reporting
        // disabled.
        if (results == null || results.isEmpty() || !enabled) {
            return;
        }

        for (ScanResult result : results) {
            Logger.log(VERBOSE, WIFI_TAG.value, "Sending scan result");
            ClientMessagingProtocol.WifiMessage message = null;

            // Check if wifi messages are older than 10 seconds
            boolean messageAllowed = true;
            if (Build.VERSION.SDK_INT >= 17) {
                // ScanResult.timestamp is in microseconds since boot, so dividing by 1000 puts it
                // on the elapsedRealtime clock. Example: at elapsedRealtime 100000 with a
                // timestamp of 85000000 the age is 15000 ms and the result is dropped; a timestamp
                // of 95000000 gives 5000 ms and it is sent.
                long elapsedMilliSeconds = SystemClock.elapsedRealtime() - (result.timestamp / 1000);
                if (elapsedMilliSeconds >= 10000L) {
                    messageAllowed = false;
                }
            }

            if (messageAllowed) {
                ClientMessagingProtocol.WifiMessage.Builder builder = ClientMessagingProtocol.WifiMessage.newBuilder()
                        .setBssid(result.BSSID)
                        .setSsid(result.SSID)
                        .setRssi(result.level)
                        .setFrequency(result.frequency)
                        .setTimestamp(TimeUtils.getTrueTime(context))
                        .setCenterFreq0(result.centerFreq0)
                        .setCenterFreq1(result.centerFreq1)
                        .setChannelWidth(Logger.toChannelWidth(result.channelWidth));

                // The 802.11mc responder flag is set only on Android 6 or later; on older builds
                // the field is left unset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    builder.setRttResponder(result.is80211mcResponder());
                }

                message = builder.build();
            }
            // A message is sent only for a result that is not too old

            android.os.Message m = android.os.Message.obtain(
                    hub.messageHandler,
                    MessageType.WIFI.code,
                    message);

            Handler msgHandler = hub.messageHandler;
            // dispatchMessage handles the message at once on the calling thread instead of queuing
            // it; a stale result leaves message null and nothing is dispatched.
            if (msgHandler != null && message != null) {
                msgHandler.dispatchMessage(m);
            }
        }
    }

    @Override
    public void stop() {
        Logger.log(INFO, WIFI_TAG.value, "Wifi Observer Stop Called");
        // Both cycles stop, but enabled and rttEnabled are left as they are, so a later trigger or
        // Wi-Fi state broadcast can restart them; the stop-message branch in handleMessage also
        // clears the flags.
        clearScanMessages();
        clearRttMessages();
    }

    public final void clearScanMessages() {
        Logger.log(VERBOSE, WIFI_TAG.value, "Clearing cycle messages");
        if (handler != null) {
            try {
                // Removes queued trigger messages and the cycle task posted with scanToken.
                // scanPending is left as it is, so if it was true the next startScan skips
                // wifiManager.startScan and only posts a new cycle task, which clears the flag one
                // interval later.
                handler.removeMessages(AdvertiserMessage.WIFI_TRIGGER.code);
                handler.removeCallbacksAndMessages(scanToken);
            } catch (Exception e) {
                Logger.log(VERBOSE, WIFI_TAG.value, "Failed to clear cycle messages");
            }
        }
    }

    public final void clearRttMessages() {
        Logger.log(VERBOSE, WIFI_TAG.value, "Clearing RTT cycle messages");
        if (handler != null) {
            try {
                handler.removeMessages(AdvertiserMessage.WIFI_RTT_TRIGGER.code);
                handler.removeCallbacksAndMessages(rttToken);
                // The RttCycleTask that would have cleared this flag was just removed; without
                // this reset startRttScan would keep returning early.
                rttPending = false;
            } catch (Exception e) {
                Logger.log(VERBOSE, WIFI_TAG.value, "Failed to clear RTT cycle messages");
            }
        }
    }

    public void destroy() {
        Logger.log(INFO, WIFI_TAG.value, "Wifi Observer Destroy Called");
        stop();
        context.unregisterReceiver(this);
        hub.connectionListeners.remove(this);

        if (handler != null) {
            if (handler.getLooper() != null) {
                // Quitting the looper lets Looper.loop() in run() return and ends the worker
                // thread; the queue is then emptied and handler set to null, so a cycle task that
                // still runs sends nothing.
                handler.getLooper().quit();
            }
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        rttManager = null;
    }

    public final void startRttScan() {
        // At most one ranging round per rttInterval: rttPending stays true until RttCycleTask or
        // clearRttMessages resets it.
        if (rttPending) return;

        if (rttEnabled && rttManager != null && wifiManager != null) {
            Logger.log(INFO, WIFI_TAG.value, "Starting RTT scan");
            rttPending = true;
            // Ranging uses the latest results of the regular scans instead of scanning on its own;
            // the copy is then reduced to 802.11mc responders.
            List<ScanResult> rttResults = new ArrayList<>(wifiManager.getScanResults());

            Map<String, ScanResult> uniqueResults = new HashMap<>();
            for (ScanResult result : rttResults) {
                if (result.is80211mcResponder()) {
                    // Keyed by BSSID, so when an access point appears twice the later entry
                    // replaces the earlier one; the same map is handed to the ranging callback.
                    uniqueResults.put(result.BSSID, result);
                }
            }
            rttResults = new ArrayList<>(uniqueResults.values());

            // With no responders the request is skipped, but the next cycle is still posted, so
            // ranging is tried again after rttInterval.
            if (rttManager != null && !rttResults.isEmpty()) {
                RangingRequest.Builder rangingRequestBuilder = new RangingRequest.Builder();
                rangingRequestBuilder.addAccessPoints(rttResults);
                RangingRequest request = rangingRequestBuilder.build();

                // Without fine location permission, ranging is skipped and nothing is logged;
                // the cycle still continues.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    rttManager.startRanging(request, executor, new WifiRangingResultCallback(uniqueResults, hub.messageHandler, context));
                }
            }
            // Posted whenever rttEnabled holds and both managers exist, even if no request was
            // made; the cycle ends only when rttEnabled is false at the next trigger or
            // clearRttMessages removes this task.
            handler.postAtTime(new RttCycleTask(this), rttToken, SystemClock.uptimeMillis() + rttInterval);
        }
    }

    public final void startScan() {
        // A new scan is requested only when none is pending; if startScan throws, scanPending
        // stays true until the cycle task resets it.
        if (!scanPending && enabled && wifiManager != null) {
            try {
                Logger.log(VERBOSE, WIFI_TAG.value, "Starting scan");
                scanPending = true;
                wifiManager.startScan();
            } catch (Exception e) {
                Logger.log(ERROR, WIFI_TAG.value, "Wifi Start Scan failed");
            }
        }

        // The next cycle task is posted on every call while enabled, even when the scan was
        // skipped because one was pending.
        if (enabled) {
            handler.postAtTime(new ScanCycleTask(this), scanToken, SystemClock.uptimeMillis() + scanInterval);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == AdvertiserMessage.OFFLINE_MESSAGE.code) {
            Logger.log(VERBOSE, WIFI_TAG.value, "Wifi going offline");
        } else if (msg.what == AdvertiserMessage.ONLINE_MESSAGE.code) {
            Logger.log(VERBOSE, WIFI_TAG.value, "Wifi going online");
        } else if (msg.what == AdvertiserMessage.WIFI_SETTINGS_MESSAGE.code) {
            ClientMessagingProtocol.AndroidWifiSettings wifiSettings = (ClientMessagingProtocol.AndroidWifiSettings) msg.obj;
            Logger.log(VERBOSE, WIFI_TAG.value, "Updating settings");

            // Old cycles are cleared first so the new intervals apply from now rather than after a
            // task posted with the old interval fires.
            clearScanMessages();
            clearRttMessages();

            // A missing flag counts as false, and a missing interval also turns its feature off:
            // without an interval, scanInterval goes back to 30000 ms and enabled becomes false.
            enabled = wifiSettings.hasEnabled() ? wifiSettings.getEnabled() : false;
            rttEnabled = wifiSettings.hasRttEnabled() ? wifiSettings.getRttEnabled() : false;

            if (!wifiSettings.hasInterval()) {
                scanInterval = 30000L;
                enabled = false;
            } else {
                scanInterval = wifiSettings.getInterval();
            }

            if (!wifiSettings.hasRttInterval()) {
                rttInterval = 5000L;
                rttEnabled = false;
            } else {
                rttInterval = wifiSettings.getRttInterval();
            }

            // Scanning starts only if Wi-Fi is on; ranging starts only on Android 9 or later while
            // RTT is currently available.
            if (wifiManager != null && wifiManager.isWifiEnabled() && enabled) {
                startScan();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    && rttManager != null && rttManager.isAvailable() && rttEnabled) {
                startRttScan();
            }

            Logger.log(VERBOSE, WIFI_TAG.value, "WifiSettings received");
        } else if (msg.what == AdvertiserMessage.WIFI_TRIGGER.code) {
            startScan();
        } else if (msg.what == AdvertiserMessage.WIFI_RTT_TRIGGER.code) {
            startRttScan();
        } else if (msg.what == AdvertiserMessage.STOP_WIFI.code || msg.what == AdvertiserMessage.STOP_ALL.code) {
            stop();
            enabled = false;
            rttEnabled = false;
        }

        // Returning true marks every message as handled, unknown codes included, so the Handler's
        // own handleMessage is never reached.
        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Receivers registered without a handler run on the main thread, so these calls run
            // there, not on the worker thread. Any exception, such as a null action in the switch
            // or a null rttManager in the RTT branch, is caught and logged with the same message.
            switch (intent.getAction()) {
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    processScanResults(wifiManager.getScanResults());
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    Logger.log(VERBOSE, WIFI_TAG.value, "Wifi state changed");
                    // When Wi-Fi turns on, the scan cycle restarts, since startScan checks enabled
                    // itself; when it turns off, only the scan cycle is cleared.
                    if (wifiManager.isWifiEnabled()) {
                        startScan();
                    } else {
                        clearScanMessages();
                    }
                    break;
                case WifiRttManager.ACTION_WIFI_RTT_STATE_CHANGED:
                    Logger.log(VERBOSE, WIFI_TAG.value, "Wifi RTT state changed");
                    if (rttManager.isAvailable()) {
                        startRttScan();
                    } else {
                        clearRttMessages();
                    }
                    break;
            }
        } catch (Exception e) {
            Logger.log(ERROR, WIFI_TAG.value, "Failed to get scan results");
        }
    }

    @Override
    public void run() {
        Logger.log(INFO, WIFI_TAG.value, "Wifi Thread Run");
        // prepare must come before the Handler is created so it binds to this thread's looper; the
        // listener is added before loop() because loop() blocks until destroy() quits the looper.
        Looper.prepare();
        handler = new Handler(this);
        hub.connectionListeners.add(this);
        Looper.loop();
    }

    /**
     * Static setters used by the cycle tasks; each returns the value it stored.
     */
    public static boolean setScanPending(WifiWorker worker, boolean scanPending) {
        worker.scanPending = scanPending;
        return scanPending;
    }

    public static boolean setRttPending(WifiWorker worker, boolean rttPending) {
        worker.rttPending = rttPending;
        return rttPending;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
