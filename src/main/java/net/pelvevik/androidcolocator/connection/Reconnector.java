/*
 * Schedules retries for a ServerConnector with a growing delay, using a Handler for delays under
 * two seconds and an AlarmManager broadcast otherwise. The constructor registers ReconnectReceiver
 * for that broadcast, so the alarm path comes back into this object and posts connect on the
 * handler. reconnectStartTime marks the start of a run of retries; when a fired alarm finds it
 * more than a day old, all connection listeners are stopped and the message store is emptied, once
 * per run. reset cancels pending work and returns the delay, start time and cleared flag to their
 * starting values.
 */
package net.pelvevik.androidcolocator.connection;

import static net.pelvevik.androidcolocator.k.BroadcastAction.ACTION_RECONNECT;
import static net.pelvevik.androidcolocator.k.ConfigKeys.CACHE;
import static net.pelvevik.androidcolocator.k.ConfigKeys.CONN_TAG;
import static net.pelvevik.androidcolocator.k.ConfigKeys.RECONN_TAG;
import static net.pelvevik.androidcolocator.k.LogLevel.INFO;
import static net.pelvevik.androidcolocator.k.LogLevel.VERBOSE;
import static net.pelvevik.androidcolocator.k.LogLevel.WARN;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import net.pelvevik.androidcolocator.common.TimeConstants;
import net.pelvevik.androidcolocator.listener.ConnectionListener;
import net.pelvevik.androidcolocator.k.ConfigKeys;

public class Reconnector {

    public final ServerConnector controller;
    public final ReconnectReceiver receiver;
    public final Context context;
    /**
     * Created with no looper argument, so it binds to the looper of the thread running the
     * constructor, which must have one.
     */
    public final Handler handler;
    public final AlarmManager alarmManager;

    /**
     * Null until the first scheduleReconnect after construction or reset.
     */
    public Long reconnectStartTime;

    /**
     * Set once the one-day cleanup has run, so it runs only once until reset.
     */
    public boolean cleared = false;
    /**
     * Cleared only when a scheduled connect actually runs.
     */
    public boolean reconnectScheduled = false;

    /**
     * Milliseconds until the next attempt; starts at 1000 and grows by a factor of 1.2 after each
     * scheduling.
     */
    public int retryDelay = 1000;

    public Reconnector(ServerConnector controller, Context context) {
        this.controller = controller;
        this.context = context;
        handler = new Handler();
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        receiver = new ReconnectReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Tiramisu, registration must state whether other apps may send the broadcast;
            // here they may not.
            context.registerReceiver(receiver, new IntentFilter(ACTION_RECONNECT.action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(ACTION_RECONNECT.action));
        }
    }

    public void scheduleReconnect() {
        Logger.log(INFO, RECONN_TAG.value, "Reconnector delayed. Reconnect called");

        // Remember when the period without a connection started
        if (reconnectStartTime == null){
            // Only the first retry of a run sets it, so the one-day limit counts from the first
            // scheduled retry.
            reconnectStartTime = System.currentTimeMillis();
        }

        reconnectScheduled = true;

        // Short delays use the handler, longer ones an alarm
        boolean useHandler = false;
        // Delays of 1000, 1200, 1440 and 1728 ms use the handler, and the fifth, 2073 ms, uses an
        // alarm; the handler is also used only while its looper thread is alive.
        if (retryDelay < 2000) {
            if (handler == null || handler.getLooper() == null || !handler.getLooper().getThread().isAlive()) {
                Logger.log(VERBOSE, RECONN_TAG.value, "Thread is not alive");
            } else {
                useHandler = true;
            }
        }

        if (useHandler) {
            Logger.log(VERBOSE, RECONN_TAG.value, "Setting handler postDelayed for: " + retryDelay);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reconnectScheduled = false;
                    controller.connect();
                }
            }, retryDelay);
        } else {
            try {
                Logger.log(VERBOSE, RECONN_TAG.value, "Setting reconnect alarm for " + retryDelay);
                Intent intent = new Intent(ACTION_RECONNECT.action);
                int pendingIntentFlags = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntentFlags |=  PendingIntent.FLAG_IMMUTABLE;
                }
                // Request code 0 with the same action matches the same PendingIntent each time, so
                // the cancel below removes any earlier reconnect alarm before a new one is set.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                        intent, pendingIntentFlags);
                alarmManager.cancel(pendingIntent);
                // Elapsed realtime counts from boot including sleep, and the wakeup type wakes the
                // device when the alarm is due.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + retryDelay, pendingIntent);
            } catch (Exception e) {
                Logger.log(WARN, ConfigKeys.RECONN_TAG.value, "Failed to set reconnect alarm ");
            }
        }
        // The delay grows with every attempt, up to one hour
        retryDelay = (int)Math.min(retryDelay * 1.2f, TimeConstants.ONE_HOUR_MILLIS);
    }

    /**
     * Removes the pending alarm and every queued handler callback, but leaves retryDelay and the
     * start time as they are.
     */
    public void cancelReconnect() {
        Logger.log(INFO, ConfigKeys.RECONN_TAG.value, "Destroying Reconnector");
        if (alarmManager != null) {
            Intent intent = new Intent(ACTION_RECONNECT.action);
            int pendingIntentFlags = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntentFlags |=  PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    intent, pendingIntentFlags | PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
        if (handler != null) {
            // A null token removes every callback and message on this handler, not only reconnect
            // ones.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * After reset, the next scheduled retry starts a new run at 1000 ms with a new one-day window.
     */
    public void reset() {
        cancelReconnect();
        retryDelay = 1000;
        reconnectStartTime = null;
        cleared = false;
    }

    /**
     * As an inner class it reads and updates the enclosing Reconnector's fields.
     */
    public class ReconnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(VERBOSE, RECONN_TAG.value, "Received reconnect alarm");
            // The connect is queued on the handler thread, while the one-day check below runs
            // right away in onReceive.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reconnectScheduled = false;
                    controller.connect();
                }
            });

            // Clear the library if the time without being
            // connected reaches 24 hours
            Logger.log(VERBOSE, RECONN_TAG.value, "Delay " + retryDelay);

            if (reconnectStartTime == null){
                Logger.log(VERBOSE, RECONN_TAG.value, "This should not happen... But is recoverable");
                // A missing start is replaced with now, which starts the one-day window at this
                // alarm.
                reconnectStartTime = System.currentTimeMillis();
            }

            //Stop all requests from observers
            if (!cleared && (System.currentTimeMillis() - reconnectStartTime > TimeConstants.ONE_DAY_MILLIS)) {
                // The check runs only when an alarm fires, so retries made through the handler
                // never trigger the cleanup.
                for (ConnectionListener connectionListener : controller.connectionListeners) {
                    connectionListener.stop();
                }
                // Later alarms skip the cleanup until reset clears this flag.
                cleared = true;
                Logger.log(INFO, RECONN_TAG.value, "24 hours without connection. All the observers are stopped.");
                MessageCache messageCache = controller.messageCache;
                // Deletes every row of SingleMessageStore; tableEmpty is then set by hand to
                // match.
                messageCache.database.execSQL("DELETE FROM SingleMessageStore;");
                messageCache.tableEmpty = true;
                Logger.log(VERBOSE, CACHE.value, "Deleted all messages from database");
                Logger.log(INFO, CONN_TAG.value, "24 hours without connection. Database cleared.");
            }
        }
    }
}
