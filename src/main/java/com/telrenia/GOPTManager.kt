/*
 * Keeps one shared instance that reads brand, app, variant, template and overlay settings from
 * ConfigManager and passes them, with a cache, device id provider, media loader and deeplink
 * handler, to PTCore.init. Setup runs once when the instance is created and again on every local
 * project-changed broadcast, so the cache provider is rebuilt for whichever
 * MultiProjectManager.gomanagerProject is then active. Deeplink mappings come from a
 * comma-separated list of codes under one config key, and each code names another key that holds
 * the mapping text. Callers must go through getOrCreate because the constructor is private.
 */
package com.telrenia

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.allevan.android.goevent.goframework.manager.CacheFlushable
import com.allevan.android.goevent.goframework.manager.ConfigManager
import com.allevan.android.goevent.modules.multiproject.MultiProjectManager
import com.telrenia.module.eventpass.pass.EventPassFragmentFactory
import com.telrenia.module.eventpass.scanner.ScannerFragmentFactory
import com.telrenia.module.fancammodule.support.PTCustomHybridMediaLoader
import com.telrenia.module.fancammodule.support.PTOverlayProvider
import com.telrenia.module.fancammodule.types.PTOverlay
import com.telrenia.module.ptbadges.PTBadgesFactory
import com.telrenia.module.ptcheckin.CheckinFragmentFactory
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.cache.SharedPrefsCacheFactory
import com.telrenia.module.ptcore.deeplinking.PTConfigFragmentFactory
import com.telrenia.module.ptcore.deeplinking.PTDeeplinkHandler
import com.telrenia.module.ptcore.deeplinking.PTDeeplinkMapping
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.scantowin.ScanToWinFragmentFactory

import net.pelvevik.androidcolocator.cache.CacheConfig
import net.pelvevik.androidcolocator.common.ApiUrls
import net.pelvevik.androidcolocator.fancam.FancamFragmentFactory
import net.pelvevik.androidcolocator.survey.SurveyFragmentFactory

import java.util.HashMap

class GOPTManager private constructor(context: Context) : CacheFlushable {

    /**
     * The application context is kept instead of the passed one, so the long-lived singleton and
     * its receiver do not hold on to an Activity.
     */
    private val appContext: Context = context.applicationContext
    
    // Config keys prefix for Patron config keys
    private val stringKeyPrefix = 813

    /**
     * Re-runs the whole SDK setup on a project change, so PTCore gets the new project's cache and
     * config values.
     */
    private val projectChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            initSdk()
        }
    }

    init {
        LocalBroadcastManager.
            getInstance(appContext).
            registerReceiver(projectChangedReceiver, IntentFilter("com.allevan.android.goevent.gcframework.action.ACTION_PROJECT_CHANGED"))
        
        // First setup runs here, and every later one comes only from the receiver.
        initSdk()
    }

    // Deeplink mappings keyed by the short codes listed in the config
    private fun loadDeeplinkMappings(): MutableMap<String, PTDeeplinkMapping> {
        val config = ConfigManager.getInstance(appContext)

        val map = HashMap<String, PTDeeplinkMapping>()
        // With the prefix 813 the base is 813000, so the code list is read from key 813099, and a
        // listed code "5" reads key 813005.
        val keyBase = this.stringKeyPrefix * 1000

        try {
            // Any failure while reading or splitting the list is swallowed by the outer catch,
            // which returns the map empty or partly filled.
            val hosts = config.getString(keyBase + 99).split(',')

            hosts.forEach {
                try {
                    // Codes are not trimmed, so " 5" taken from "4, 5" fails toInt, is logged and
                    // skipped, and the other codes are still read.
                    val mapping = config.getString(keyBase + it.toInt())
                    // Empty mappings are skipped
                    if (mapping.isNotBlank()) {
                        // The raw code string is the map key, so a repeated code only replaces its
                        // entry with one read from the same key.
                        map[it] = PTDeeplinkMapping(mapping)
                    }

                } catch (e: NumberFormatException) {
                    e.message?.let { it1 -> Log.println(Log.DEBUG, this.javaClass.simpleName, it1) }
                }
            }
        } catch (_: Throwable) {}

        return map
    }

    // SDK initialization
    private fun initSdk() {
        // A new cache factory and provider are built on each call, tied to the project that is
        // current at that moment.
        val cacheFactory = SharedPrefsCacheFactory(appContext)
        val cacheProvider = cacheFactory.getCacheProvider(MultiProjectManager.gomanagerProject)

        val configManager = ConfigManager.getInstance(appContext)
        val brandId = configManager.getString(813002)
        val appId = configManager.getString(813001)
        val appVariant = configManager.getString(813003).let { if (it.isNullOrBlank()) "undefined" else it }

        val eventpassTemplateId = configManager.getString(813801)
        val checkinTemplateId = configManager.getString(813804)
        val scanToWinTemplateId = configManager.getString(813805)
        val surveyTemplateId = configManager.getString(813806)
        val fancamTemplateId = configManager.getString(813807)

        val initCallback = InitCallback()

        // Get the list of overlay images from the config and map them to PTOverlay
        val fancamOverlays: List<PTOverlay> = try {
                    ConfigManager.getInstance(appContext).
                        getString(813106).
                            split(',').
                                map { url -> PTOverlay(PTImage.FromUrl(url.trim())) }
                    }
            catch (e: Exception) {
                emptyList<PTOverlay>()
            }

        // Scan-to-win, check-in and fancam get a template fetcher only when their template id is
        // non-null, while event pass, scanner and survey always have createTemplateFetcher called
        // for them.
        val fragmentFactories = listOf<PTConfigFragmentFactory>(
            EventPassFragmentFactory(createTemplateFetcher(eventpassTemplateId)),
            ScannerFragmentFactory(createTemplateFetcher(eventpassTemplateId)),
            PTBadgesFactory(),
            ScanToWinFragmentFactory(scanToWinTemplateId?.let { createTemplateFetcher(it) }),
            CheckinFragmentFactory(true, checkinTemplateId?.let { createTemplateFetcher(it)}),
            SurveyFragmentFactory(createTemplateFetcher(surveyTemplateId)),
            FancamFragmentFactory(PTOverlayProvider(fancamOverlays),
                fancamTemplateId?.let { createTemplateFetcher(it) })
            )

        // Only the exact string "true" selects the staging host, and any other value, including
        // null, selects production.
        val useStaging = configManager.getString(800500) == "true"
        val apiBase = ApiUrls.host(
            if (useStaging) "https://api.events-staging.service.example/api/"
            else "https://api.events.service.example/api/")

        PTCore.init(
            applicationContext = appContext,
            brandId = brandId,
            appId = appId,
            engineUrl = apiBase,
            variant = appVariant,

            cacheConfig = CacheConfig(cacheProvider),
            deviceIdProvider = PTGODeviceIdProvider.from(appContext),
            mediaLoader = PTCustomHybridMediaLoader(appContext),
            deeplinkHandler = PTDeeplinkHandler(fragmentFactories, loadDeeplinkMappings()),

            cacheFactory = cacheFactory,

            initCallback = initCallback
        )
    }

    companion object {

        private var instance: GOPTManager? = null

        /**
         * Once an instance exists, later calls ignore their context argument and return that first
         * instance.
         */
        fun getOrCreate(context: Context): GOPTManager {
            if (instance == null) {
                instance = GOPTManager(context)
            }
            return instance as GOPTManager
        }
    }

    override fun flush(context: Context) {
        // Intentionally left blank
    }
}
