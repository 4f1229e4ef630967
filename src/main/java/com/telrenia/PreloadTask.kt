/*
 * Runs as an OTA task that warms caches by building preloads and running them one at a time. It
 * takes preloads from a fixed feature list and then from the deep link mappings. Preload work
 * blocks the calling thread. A preference flag records a finished run. hasWork clears that flag
 * whenever the base task reports new work, and doWork writes it back once the run loop ends, so a
 * missing flag makes the task run again.
 */
package com.telrenia

import android.annotation.SuppressLint
import android.content.Context
import com.allevan.android.goevent.goframework.ota.OtaJob
import com.allevan.android.goevent.goframework.ota.OtaTask
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.logging.verbose
import com.telrenia.module.ptcore.logging.warn
import com.telrenia.module.ptcore.preload.PTPreload
import kotlinx.coroutines.runBlocking
import net.pelvevik.androidcolocator.preferences.PreferenceStore

class PreloadTask(
    private val context: Context,
    checkUrl: String,
    fetchUrl: String,
    key: String
) : OtaTask(
    context,
    checkUrl,
    fetchUrl,
    key) {
    /**
     * Each entry is either "feature" or "feature/path"; the getter splits the string again on
     * every access, so doWork reads it once.
     */
    private val features: List<String> get() = "artists,shows,artists/F:100001,discover,html/101,html/1657,venues/R:100005,html/1663,maps,html/1658,network,venues/F:100002|E:100003,html/1664,html/1660,html/1659,infos,html/1661,html/1662".split(",")
    /**
     * Both getters are evaluated again on each access rather than cached.
     */
    private val factory: PTGOFactory get() = PTGOFactory.from(context)
    private val preloadPrefs get() = PreferenceStore("goevent", context)

    @SuppressLint("ApplySharedPref")
    override fun doWork(): OtaJob.Result {
        val featureStrings = features
        val deepLinks = PTCore.core.deeplinkHandler().mappingsLinksList()
        val preloads = mutableListOf<PTPreload>()
        featureStrings.forEach {
            // The split stops at the first "/", so "venues/F:100002|E:100003" gives ("venues",
            // "F:100002|E:100003") and "maps" gives ("maps", null).
            val (feature, path) = Regex("/").split(it, 2).let { p ->
                if(p.size > 1) {
                    p[0] to p[1]
                } else p[0] to null
            }
            // Unsupported features and null preloads are skipped without any log.
            if(factory.isSupported(feature)) {
                val preload = factory.createPreloadFromStrings(feature, path)
                if(preload != null) {
                    verbose("Preloading feature $it")
                    preloads.add(preload)
                }
            }
        }

        // Deep link preloads are appended after the feature preloads, so they run last.
        deepLinks.forEach { deepLink ->
            val preload = factory.createPreloadFromUrl(deepLink)
            if(preload != null) {
                verbose("Preloading deeplink $deepLink")
                preloads.add(preload)
            }
        }

        return try {
            verbose("Running ${preloads.size} preload tasks")
            for(preload in preloads){
                // Each preload has its own catch, so one failure is logged and the rest still run.
                try {
                    runBlocking {
                        preload.run()
                    }
                }
                catch (e: Throwable) {
                    warn(e, "Preload failure")
                }
            }
            // The flag is set even if every preload failed, because those failures are caught
            // inside the loop.
            preloadPrefs.putBoolean("PT_PRELOAD_SUCCESSFUL", true)
            verbose("Preload complete")
            OtaJob.Result.DONE
        }
        catch (e: Throwable) {
            warn(e, "Error while running preload")
            OtaJob.Result.ERROR
        }
    }

    // A fresh base result clears the stored success flag; without that flag the preload runs again
    @SuppressLint("ApplySharedPref")
    override fun hasWork(): Boolean = super.hasWork().also { hasWork ->
        if(hasWork) {
            // The commit writes the change at once. When the base reports work, the ||
            // short-circuits, and the missing flag keeps later calls returning true until doWork
            // stores it again.
            preloadPrefs.edit()
                .remove("PT_PRELOAD_SUCCESSFUL")
                .commit()
        }
    } || !preloadPrefs.contains("PT_PRELOAD_SUCCESSFUL")

    override val version: Int get() = 2
    override val taskName: String get() = "GOPTPreloadTask"

    /**
     * A cancelled run is reported as DONE, not ERROR.
     */
    override fun onCancel() = OtaJob.Result.DONE
}
