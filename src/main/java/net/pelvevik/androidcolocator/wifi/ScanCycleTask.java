/*
 * Scheduled step of the scan cycle: once run, it clears the worker's scanPending flag and sends
 * WIFI_TRIGGER, whose handling in WifiWorker calls startScan for the next round.
 */
package net.pelvevik.androidcolocator.wifi;

import android.os.Handler;
import android.os.Message;

import net.pelvevik.androidcolocator.k.AdvertiserMessage;

public class ScanCycleTask implements Runnable {

    public final WifiWorker observer;

    @Override
    public void run() {
        WifiWorker.setScanPending(observer, false);
        Handler h = observer.handler;
        // Nothing is sent once destroy() has set the handler to null.
        if (h != null) {
            h.sendMessage(Message.obtain(h, AdvertiserMessage.WIFI_TRIGGER.code));
        }
    }

    public ScanCycleTask(WifiWorker observer) {
        this.observer = observer;
    }
}
