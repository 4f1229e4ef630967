/*
 * Clears a MessageCache's batch lock and its backup-scheduled flag when the timer fires, so
 * nextBatch can hand out rows again after a lock that was never released.
 */
package net.pelvevik.androidcolocator.connection;

import java.util.TimerTask;

import net.pelvevik.androidcolocator.k.ConfigKeys;
import net.pelvevik.androidcolocator.k.LogLevel;

public class BatchUnlockTask extends TimerTask {
    public final MessageCache cache;

    public BatchUnlockTask(MessageCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        cache.backupScheduled = false;
        cache.batchLocked = false;
        Logger.log(LogLevel.VERBOSE, ConfigKeys.CACHE.value, "BackUp timer unlocked next batch");
    }
}
