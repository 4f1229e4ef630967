/*
 * Returns NTP-corrected time from the TrueTime library and keeps it fresh. getTrueTime is the
 * entry point. Before TrueTime is initialised, it calls syncTrueTime in blocking mode, which
 * retries until it succeeds. After that, once lastSyncMillis is more than 15 minutes old, it
 * re-syncs on the calling thread with at most three attempts. lastSyncMillis is static state
 * shared by every caller.
 */
package net.pelvevik.androidcolocator.k;

import static net.pelvevik.androidcolocator.k.ConfigKeys.TIMER;
import static net.pelvevik.androidcolocator.k.LogLevel.ERROR;
import static net.pelvevik.androidcolocator.k.LogLevel.INFO;

import android.content.Context;

import com.instacart.library.truetime.TrueTime;

import java.io.IOException;

import net.pelvevik.androidcolocator.common.TimeConstants;
import net.pelvevik.androidcolocator.connection.Logger;

public class TimeUtils {
    /**
     * Time of the last sync request in TrueTime milliseconds. Its starting value of 0 means the
     * first call after initialisation by another path triggers a resync.
     */
    public static long lastSyncMillis = 0;

    public static long getTrueTime(Context context) {
        if (TrueTime.isInitialized()) {
            long currentTime = TrueTime.now().getTime();
            long resyncIntervalMillis = 15 * TimeConstants.ONE_MINUTE_MILLIS;
            // lastSyncMillis is advanced before syncing, so a failed resync still waits another 15
            // minutes. The value returned is the one read before the resync.
            if (lastSyncMillis + resyncIntervalMillis < currentTime) {
                lastSyncMillis = currentTime;
                syncTrueTime(context, false);
            }
            return currentTime;
        } else {
            Logger.log(INFO, TIMER.toString(), "TrueTimeA not initialized, running blocking init");
            syncTrueTime(context, true);
            long time = TrueTime.now().getTime();
            Logger.log(INFO, TIMER.toString(), "TrueTimeA first init completed at " + time);
            lastSyncMillis = time;
            return time;
        }
    }

    public static void syncTrueTime(Context applicationContext, boolean block) {
        boolean initialised = false;
        long backOffMillis = 10;
        int retries = 0;
        // With block true this loops until initialisation succeeds or the thread is interrupted;
        // otherwise it gives up after three attempts. The back-off grows by a factor of 1.2 per
        // failure, truncated to long and capped at 30 s: 10, 12, 14, 16 ms.
        while (!initialised && (block || retries < 3)) {
            retries++;
            try {
                TrueTime.build().withNtpHost("time.google.com").withSharedPreferencesCache(applicationContext).initialize();
                initialised = true;
            } catch (IOException e) {
                try {
                    Thread.sleep(backOffMillis);
                } catch (InterruptedException ie) {
                    Logger.log(ERROR, TIMER.toString(), "TrueTimeA thread sleep failed", ie);
                    // Restores the interrupt flag and stops retrying.
                    Thread.currentThread().interrupt();
                    return;
                }
                Logger.log(INFO, TIMER.toString(), "TrueTimeA init failed, retrying with back off: " + backOffMillis);
                backOffMillis = (long) Math.min(30 * 1000.0, 1.2 * backOffMillis);
            }
        }
    }
}
