/*
 * Runnable that ContactManager schedules with postDelayed to switch advertising on or off. When it
 * runs, it sends an ON or OFF message, holding details, to the manager's handler, and
 * handleMessage does the switching.
 */
package net.pelvevik.androidcolocator.contact;

import android.os.Handler;
import android.os.Message;

import net.pelvevik.androidcolocator.k.AdvertiserMessage;

/**
 * Timer class used to postDelayed Bluetooth advertising calls
 */
public class AdvertiseTimer implements Runnable {

    public final ContactManager manager;
    public final boolean enable;
    /**
     * Sent as the message object. The advertiser ON and OFF branches of
     * ContactManager.handleMessage never read it.
     */
    public final String details;

    public AdvertiseTimer(ContactManager manager, boolean enable, String details) {
        this.manager = manager;
        this.enable = enable;
        this.details = details;
    }

    @Override
    public void run() {
        Handler handler = manager.handler;
        if (handler != null) {
            // The timer sends a message instead of calling start or stop itself. That way the
            // switch passes through handleMessage's Bluetooth-enabled and settingsReceived checks.
            handler.sendMessage(Message.obtain(handler,
                    enable ? AdvertiserMessage.CONTACT_ADVERTISER_ON.code :
                            AdvertiserMessage.CONTACT_ADVERTISER_OFF.code, details));
        }
    }
}
