package com.allevan.android.goevent.goframework.manager

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import net.pelvevik.androidcolocator.p8.a
import java.util.Random

class AdManager private constructor(context: Context) : CacheFlushable {
    private var context: Context = context
    private val bannerAds: MutableList<a> = ArrayList()
    private val interstitialAds: MutableList<a> = ArrayList()
    private val random: Random = Random()

    // Picks one of the usable ads at random, weighted by each ad's f() value
    private fun pickWeightedAd(adList: List<a>): a? {
        val activeList: MutableList<a> = ArrayList()
        var totalWeight = 0
        for (ad in adList) {
            if (ad.d(context) != null && ad.f() != 0) {
                activeList.add(ad)
                totalWeight += ad.f()
            }
        }
        // A single candidate is returned without drawing, skipping the random number.
        if (activeList.size == 1) {
            return activeList[0]
        } else if (activeList.size > 1) {
            // totalWeight is positive here only if weights are positive; nextInt throws on zero or
            // a negative total.
            val roll = random.nextInt(totalWeight)
            var currentWeight = 0
            for (ad in activeList) {
                if (roll >= currentWeight && roll < currentWeight + ad.f()) {
                    return ad
                }
                currentWeight += ad.f()
            }
        }
        return null
    }

    private fun loadAds(context: Context) {
        // Keeps the application context so the singleton does not hold an Activity.
        this.context = context.applicationContext

        // Lists are cleared first so a flush replaces the ads instead of appending duplicates.
        bannerAds.clear()
        interstitialAds.clear()

        val prefs = ConfigManager2.obtain(this.context)

        val gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create()
        var ads: MutableList<a>? = null
        // A null or empty config string makes Gson return null, leaving both lists empty.
        val adsString = prefs.getString("ad_config")
        val type = object : TypeToken<ArrayList<a>>() {}.type
        ads = gson.fromJson(adsString, type)
        if (ads != null) {
            for (ad in ads) {
                // Types other than Banner and Interstitial are dropped.
                if (ad.b().getValue() == a.c.Banner.getValue()) {
                    bannerAds.add(ad)
                } else if (ad.b().getValue() == a.c.Interstitial.getValue()) {
                    interstitialAds.add(ad)
                }
            }
        }
    }

    /**
     * Only banner ads are eligible here; places not listed below yield no candidates and therefore
     * null.
     */
    fun pickAdForPlace(place: a.a_2): a? {
        val adList: MutableList<a> = ArrayList()
        for (ad in bannerAds) {
            when (place) {
                a.a_2.Events -> if (ad.k) adList.add(ad)
                a.a_2.Venues -> if (ad.m) adList.add(ad)
                a.a_2.Artists -> if (ad.l) adList.add(ad)
                a.a_2.Discover -> if (ad.j) adList.add(ad)
                a.a_2.Schedule -> if (ad.n) adList.add(ad)
                else -> {}
            }
        }
        return pickWeightedAd(adList)
    }

    fun pickInterstitialAd(): a? {
        return pickWeightedAd(interstitialAds)
    }

    override fun flush(context: Context) {
        loadAds(context)
    }

    companion object AdManagerCompanion {

        private var instance: AdManager? = null

        fun obtain(context: Context): AdManager {
            if (instance == null) {
                instance = AdManager(context)
            }
            return instance!!
        }
    }

    init {
        loadAds(context)
    }
}
