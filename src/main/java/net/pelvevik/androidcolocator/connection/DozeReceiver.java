/*
 * Broadcast receiver that, from Android M, checks on each broadcast whether the device has left
 * Doze idle mode and, if so, posts a connect call to the controller's message handler. Exceptions
 * are logged as warnings rather than thrown out of onReceive.
 */
package net.pelvevik.androidcolocator.connection;

import static net.pelvevik.androidcolocator.k.ConfigKeys.CONN_TAG;
import static net.pelvevik.androidcolocator.k.LogLevel.INFO;
import static net.pelvevik.androidcolocator.k.LogLevel.WARN;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

public class DozeReceiver extends BroadcastReceiver {
    public final ServerConnector controller;

    public DozeReceiver(ServerConnector controller) {
        this.controller = controller;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // isDeviceIdleMode exists only from M, so on older versions nothing happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !controller.powerManager.isDeviceIdleMode()) {
                Logger.log(INFO, CONN_TAG.value, "Come out of Doze or got a maintenance window, trying to connect immediately");
                // Need to connect immediately
                Handler messageHandler = controller.messageHandler;
                // The handler is read once into a local, so the field can't change between the
                // check and the post; when it is null no connect is made.
                if (messageHandler != null) {
                    // connect runs later on the handler's thread, not inside onReceive.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            controller.connect();
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.log(WARN, CONN_TAG.value, "Failed to update from doze", e);
        }
    }
}
