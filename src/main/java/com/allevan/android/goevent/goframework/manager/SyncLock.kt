package com.allevan.android.goevent.goframework.manager

import android.content.Context
import net.pelvevik.androidcolocator.common.ConsentProviderFactory
import java.util.concurrent.locks.ReentrantLock

/**
 * The app's one lock around the stored favorites: while another thread holds it, a favorites
 * edit waits for it before writing.
 */
class SyncLock private constructor() {
    private val lock = ReentrantLock()

    fun isHeld(): Boolean = lock.isLocked

    fun lock() = lock.lock()

    fun unlock() = lock.unlock()

    companion object : ConsentProviderFactory<SyncLock, Context>({ SyncLock() })
}
