package net.pelvevik.androidcolocator.listener;

import android.os.Handler;

/**
 * An observer of the connector: settings and state messages reach its handleMessage through its
 * handler, and stop() ends all of its work.
 */
public interface ConnectionListener extends Handler.Callback {

    Handler getHandler();

    void stop();
}
