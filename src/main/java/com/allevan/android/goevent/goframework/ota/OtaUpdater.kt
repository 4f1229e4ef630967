package com.allevan.android.goevent.goframework.ota

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.allevan.android.goevent.gcframework.BitmapMemoryCache
import com.allevan.android.goevent.gcframework.util.GCSyncService
import com.allevan.android.goevent.root.GoeventApplication
import net.pelvevik.androidcolocator.common.StorageUtils
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * The update of the project's resources (design images and images): when the version at checkUrl
 * is newer than the installed one, fetches fetchUrl (its "%d" filled with that version), unpacks
 * it and moves it into the resource path, then the app reloads and hears it.
 */
open class OtaUpdater(context: Context, checkUrl: String, fetchUrl: String, key: String)
    : OtaTask(context, checkUrl, fetchUrl, key) {

    private var remoteVersion = GOUpdateService.NO_DATABASE_VERSION

    override val version: Int get() = remoteVersion

    /** The kind of content in the OTA broadcast: 0 data and config, 1 resources. */
    protected open val otaType: Int get() = 1

    open fun getResourcePath(): String = StorageUtils.getBaseDir(mContext)

    open fun getTempImagePath(): String = StorageUtils.getTempImagesDirPath(mContext)

    /** The folder that the fetched file is unpacked in. */
    protected open fun getTempPath(): String = getTempImagePath()

    /** The version of the installed resources; until one is fetched, the bundled ones. */
    protected open fun getInstalledVersion(): Int =
            preferences.getInt(taskName, GOUpdateService.ASSET_DATABASE_VERSION)

    /** Asks checkUrl for the version; there is work when it is newer than the installed one. */
    override fun hasWork(): Boolean {
        remoteVersion = fetchVersion()
        val hasWork = remoteVersion != GOUpdateService.NO_DATABASE_VERSION && remoteVersion > getInstalledVersion()
        if (!hasWork) {
            onFetchSkipped()
        }
        return hasWork
    }

    /** Called when the check finds nothing newer (or no answer), so nothing is fetched. */
    open fun onFetchSkipped() {
    }

    override fun doWork(): OtaJob.Result {
        val temp = File(getTempPath())
        StorageUtils.deleteRecursively(temp)
        val unpacked = File(temp, "unpacked")
        try {
            val zip = File(temp, "update.zip")
            if (!download(String.format(Locale.US, fetchUrl, version), zip) || !unpack(zip, unpacked)) {
                return OtaJob.Result.ERROR
            }
            if (!install(unpacked)) {
                return OtaJob.Result.ERROR
            }
        } finally {
            StorageUtils.deleteRecursively(temp)
        }
        Handler(Looper.getMainLooper()).post {
            onInstalled()
            (mContext as? GoeventApplication)?.resetApplication()
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(Intent(ACTION_OTA).putExtra(EXTRA_OTA_TYPE, otaType))
        }
        return OtaJob.Result.DONE
    }

    /** Moves the unpacked files into place; runs on the update's thread. */
    protected open fun install(unpacked: File): Boolean {
        return StorageUtils.moveDirectory(unpacked, File(getResourcePath()))
    }

    /** Switches the app to the installed files, on the main thread, before the app reloads. */
    protected open fun onInstalled() {
        BitmapMemoryCache.getInstance().clear()
    }

    /** The app's client, without its cache: the version and the files are always asked again. */
    private fun client() = GCSyncService.getHttpClient(mContext).newBuilder().cache(null).build()

    private fun fetchVersion(): Int {
        return try {
            client().newCall(Request.Builder().url(checkUrl).build()).execute().use {
                if (it.isSuccessful) it.body?.string()?.trim()?.toIntOrNull() ?: GOUpdateService.NO_DATABASE_VERSION
                else GOUpdateService.NO_DATABASE_VERSION
            }
        } catch (e: IOException) {
            GOUpdateService.NO_DATABASE_VERSION
        } catch (e: IllegalArgumentException) {
            GOUpdateService.NO_DATABASE_VERSION
        }
    }

    private fun download(url: String, file: File): Boolean {
        file.parentFile?.mkdirs()
        client().newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body
            if (!response.isSuccessful || body == null) {
                return false
            }
            FileOutputStream(file).use { out -> body.byteStream().copyTo(out) }
        }
        return true
    }

    /** Unpacks the zip into the folder; a file with no entry, or an entry that would leave it, fails the whole. */
    private fun unpack(zip: File, dir: File): Boolean {
        val base = dir.canonicalFile
        ZipInputStream(zip.inputStream().buffered()).use { input ->
            var entry: ZipEntry? = input.nextEntry ?: return false
            while (entry != null) {
                val target = File(base, entry.name).canonicalFile
                if (!target.path.startsWith(base.path + File.separator)) {
                    return false
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    FileOutputStream(target).use { out -> input.copyTo(out) }
                }
                entry = input.nextEntry
            }
        }
        return true
    }

    companion object {
        const val ACTION_OTA = "com.allevan.android.goevent.gcframework.action.OTA"
        const val EXTRA_OTA_TYPE = "com.allevan.android.goevent.gcframework.extra.OTA_TYPE"
        const val EXTRA_OTA_FINISHED = "com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED"
    }
}
