package com.allevan.android.goevent.goframework.ota

import android.content.Context
import android.util.Log
import net.pelvevik.androidcolocator.preferences.PreferenceStore

/**
 * One task of the content update, run by an OtaJob. The task runs when hasWork() says that its
 * check found work; the version it ran for is kept under its name once it is DONE.
 */
abstract class OtaTask(
    context: Context,
    protected val checkUrl: String,
    protected val fetchUrl: String,
    protected val key: String
) {
    protected val mContext: Context = context.applicationContext
    protected val preferences = PreferenceStore("goevent", mContext)

    /** The version of the task's work; raising it makes the runs for an earlier one outdated. */
    open val version: Int get() = 1

    /** The name that the task's finished version is kept under. */
    open val taskName: String get() = key

    abstract fun doWork(): OtaJob.Result

    /** Whether the task has work: it never finished for its current version. */
    open fun hasWork(): Boolean =
            preferences.getInt(taskName, GOUpdateService.NO_DATABASE_VERSION) != version

    /** The result of a task that the job was stopped before. */
    open fun onCancel(): OtaJob.Result = OtaJob.Result.ERROR

    /** Runs the task when it has work; null when it had none. */
    fun run(): OtaJob.Result? {
        return try {
            if (!hasWork()) {
                return null
            }
            val result = doWork()
            if (result == OtaJob.Result.DONE) {
                preferences.edit().putInt(taskName, version).apply()
            }
            result
        } catch (e: Exception) {
            Log.w(javaClass.simpleName, "content update task failed", e)
            OtaJob.Result.ERROR
        }
    }
}
