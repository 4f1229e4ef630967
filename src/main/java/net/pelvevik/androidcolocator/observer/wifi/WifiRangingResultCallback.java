package net.pelvevik.androidcolocator.observer.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.rtt.RangingResult;
import android.net.wifi.rtt.RangingResultCallback;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import java.util.List;
import java.util.Map;

import net.pelvevik.androidcolocator.connection.Logger;
import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;
import net.pelvevik.androidcolocator.k.MessageType;
import net.pelvevik.androidcolocator.k.TimeUtils;
import net.pelvevik.androidcolocator.messaging.ClientMessagingProtocol;

/**
 * Turns each successful ranging result into a WIFI_RTT message for the hub, with the scanned
 * access point it was measured against (looked up by BSSID).
 */
public class WifiRangingResultCallback extends RangingResultCallback {

    public final Map<String, ScanResult> accessPoints;
    public final Handler messageHandler;
    public final Context context;

    public WifiRangingResultCallback(Map<String, ScanResult> accessPoints, Handler messageHandler, Context context) {
        this.accessPoints = accessPoints;
        this.messageHandler = messageHandler;
        this.context = context;
    }

    @Override
    public void onRangingFailure(int code) {
        Logger.log(LogLevel.WARN, ConfigKeys.WIFI_TAG.value, "Wifi RTT ranging failed with code " + code);
    }

    @Override
    public void onRangingResults(List<RangingResult> results) {
        if (messageHandler == null) {
            return;
        }
        for (RangingResult result : results) {
            // Failed measurements carry no distance
            if (result.getStatus() != RangingResult.STATUS_SUCCESS || result.getMacAddress() == null) {
                continue;
            }
            ScanResult accessPoint = accessPoints.get(result.getMacAddress().toString());
            if (accessPoint == null) {
                continue;
            }
            // The ranging time is on the elapsedRealtime clock, so its age is taken off true time
            long timestamp = TimeUtils.getTrueTime(context) -
                    (SystemClock.elapsedRealtime() - result.getRangingTimestampMillis());

            ClientMessagingProtocol.WifiRTTMessage message = ClientMessagingProtocol.WifiRTTMessage.newBuilder()
                    .setAccessPoint(ClientMessagingProtocol.WifiMessage.newBuilder()
                            .setBssid(accessPoint.BSSID)
                            .setSsid(accessPoint.SSID)
                            .setRssi(accessPoint.level)
                            .setFrequency(accessPoint.frequency)
                            .setTimestamp(timestamp)
                            .setRttResponder(accessPoint.is80211mcResponder()))
                    .setDistanceMm(result.getDistanceMm())
                    .setDistanceStdDevMm(result.getDistanceStdDevMm())
                    .setRssi(result.getRssi())
                    .setTimestamp(timestamp)
                    .build();

            messageHandler.dispatchMessage(Message.obtain(messageHandler, MessageType.WIFI_RTT.code, message));
        }
    }
}
