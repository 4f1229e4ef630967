/*
 * Scheduled step of the RTT cycle: once run, it clears the worker's rttPending flag and sends
 * WIFI_RTT_TRIGGER, whose handling in WifiWorker starts the next ranging round.
 */
package net.pelvevik.androidcolocator.wifi;

import android.os.Handler;
import android.os.Message;

import net.pelvevik.androidcolocator.k.AdvertiserMessage;

public class RttCycleTask implements Runnable {

    public final WifiWorker observer;

    @Override
    public void run() {
        WifiWorker.setRttPending(observer, false);
        Handler m = observer.handler;
        // Nothing is sent once destroy() has set the handler to null.
        if (m != null) {
            m.sendMessage(Message.obtain(m, AdvertiserMessage.WIFI_RTT_TRIGGER.code));
        }
    }

    public RttCycleTask(WifiWorker observer) {
        this.observer = observer;
    }
}
