/*
 * Runnable that ContactManager schedules with postDelayed to switch scanning on or off. When it
 * runs, it sends a CONTACT_SCANNER_ON or CONTACT_SCANNER_OFF message to the manager's handler, and
 * handleMessage does the switching.
 */
package net.pelvevik.androidcolocator.contact;

import android.os.Handler;
import android.os.Message;

import net.pelvevik.androidcolocator.k.AdvertiserMessage;

/**
 * Timer class used to postDelayed Bluetooth scanning calls
 */
public class ScanTimer implements Runnable {

    public final ContactManager manager;
    public final boolean enable;
    /**
     * Sent as the message object. The scanner branches of ContactManager.handleMessage never read
     * it.
     */
    public final String details;

    public ScanTimer(ContactManager manager, boolean enable, String details) {
        this.manager = manager;
        this.enable = enable;
        this.details = details;
    }

    @Override
    public void run() {
        Handler handler = manager.handler;
        if (handler != null) {
            // Going through the handler applies handleMessage's Bluetooth-enabled and
            // settingsReceived checks before scanning is switched.
            handler.sendMessage(Message.obtain(handler,
                    enable ? AdvertiserMessage.CONTACT_SCANNER_ON.code : AdvertiserMessage.CONTACT_SCANNER_OFF.code, details));
        }
    }
}
