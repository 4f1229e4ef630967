/*
 * Timer task that, when it fires, marks the controller's backup timer inactive, disconnects the
 * controller and logs it.
 */
package net.pelvevik.androidcolocator.connection;

import static net.pelvevik.androidcolocator.k.ConfigKeys.CONN_TAG;
import static net.pelvevik.androidcolocator.k.LogLevel.INFO;

import java.util.TimerTask;

public class DestroyTimerTask extends TimerTask {

    public final ServerConnector controller;

    public DestroyTimerTask(ServerConnector controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Cleared before disconnect, so the controller no longer counts this timer as active once
        // it has fired.
        controller.backupTimerActive = false;
        controller.disconnect();
        Logger.log(INFO,  CONN_TAG.value, "BackUp timer for destroying library started");
    }
}
