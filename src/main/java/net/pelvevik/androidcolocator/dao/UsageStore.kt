package net.pelvevik.androidcolocator.dao

import io.reactivex.Flowable
import net.pelvevik.androidcolocator.model.UsageRequest

/**
 * Stores the third-party data usages until they are reported; UsageStoreImpl holds the SQL.
 */
abstract class UsageStore {

    abstract fun getUsages(): Flowable<List<UsageRequest>>

    abstract fun deleteUsage(usage: UsageRequest): Int

    abstract fun deleteUsages(): Int

    protected abstract fun insertUsage(usage: UsageRequest): Long

    protected abstract fun countUsages(): Int

    protected abstract fun deleteOldestUsages(count: Int): Int

    /**
     * Inserts the usage, then drops the oldest rows beyond limit. UsageStoreImpl runs it in one
     * transaction.
     */
    open fun insert(limit: Int, usage: UsageRequest): Long {
        val id = insertUsage(usage)
        val overflow = countUsages() - limit
        if (overflow > 0) {
            deleteOldestUsages(overflow)
        }
        return id
    }
}
