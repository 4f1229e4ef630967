package com.allevan.android.goevent.goframework.ota

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.allevan.android.goevent.goframework.manager.ConfigManager2
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.manager.ProjectStateManager
import com.allevan.android.goevent.modules.multiproject.MultiProjectManager
import net.pelvevik.androidcolocator.common.AppHelper
import net.pelvevik.androidcolocator.common.StorageUtils
import net.pelvevik.androidcolocator.database.DatabaseManager
import org.json.JSONObject
import java.io.File

/**
 * The update of the schedule databases: fetchUrl is a zip of schedule_<language>.sqlite files,
 * one per language, that become the databases of the new version, and of the project's config.json
 * when it has one; the app then opens them and reloads its texts, config and tags.
 */
open class OtaDatabaseUpdater(context: Context, checkUrl: String, fetchUrl: String, key: String)
    : OtaUpdater(context, checkUrl, fetchUrl, key) {

    override val otaType: Int get() = 0

    open fun getTempSchedulePath(): String = StorageUtils.getTempSchedulePathDir(mContext)

    override fun getTempPath(): String = getTempSchedulePath()

    /** The name of the project that the databases are for. */
    open fun getProjectName(): String = MultiProjectManager.gomanagerProject

    override fun getInstalledVersion(): Int = ProjectStateManager.getInstance(mContext).getDatabaseVersion()

    /** Reads what the project keeps from the new database; its texts are read by the app's reload. */
    open fun loadEditorialTexts(sqLiteDatabase: SQLiteDatabase?) {
    }

    override fun install(unpacked: File): Boolean {
        val languageCount = GOLocaleManager.obtain(mContext).getLanguageCount()
        for (languageIndex in 0 until languageCount) {
            if (!File(unpacked, "schedule_$languageIndex.sqlite").isFile) {
                return false
            }
        }
        val config = File(unpacked, "config.json")
        if (config.isFile) {
            // a config that is no JSON object fails here, before anything is installed
            JSONObject(config.readText())
        }
        for (languageIndex in 0 until languageCount) {
            val target = mContext.getDatabasePath(AppHelper.getDatabaseName(MultiProjectManager.currentProjectId, languageIndex, version))
            if (!StorageUtils.replaceFile(File(unpacked, "schedule_$languageIndex.sqlite"), target)) {
                return false
            }
            SQLiteDatabase.openDatabase(target.path, null, SQLiteDatabase.OPEN_READWRITE).use { it.version = version }
        }
        return !config.isFile || StorageUtils.replaceFile(config, ConfigManager2.downloadedConfig(mContext))
    }

    override fun onInstalled() {
        val databaseManager = DatabaseManager.getInstance(mContext)
        val installedVersion = getInstalledVersion()
        if (installedVersion != GOUpdateService.NO_DATABASE_VERSION) {
            databaseManager.markDeprecated(installedVersion)
        }
        ProjectStateManager.getInstance(mContext).setDatabaseVersion(version)
        databaseManager.reset()
        val config = ConfigManager2.downloadedConfig(mContext)
        if (config.isFile) {
            ConfigManager2.getInstance(mContext).load(JSONObject(config.readText()))
        }
        loadEditorialTexts(databaseManager.database)
    }
}
