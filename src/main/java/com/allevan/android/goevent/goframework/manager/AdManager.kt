/*
 * Holds banner and interstitial ads parsed from the JSON stored under the ad_config key, and hands
 * out one ad per request by weighted random choice. The single instance from obtain loads the ads
 * when it is built, and flush reloads them. Banner requests first filter ads by their place flags,
 * then use the same weighted pick as interstitial requests.
 */
package com.allevan.android.goevent.goframework.manager

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import net.pelvevik.androidcolocator.ads.Ad
import java.util.Random

class AdManager private constructor(context: Context) : CacheFlushable {
    private var context: Context = context
    private val bannerAds: MutableList<Ad> = ArrayList()
    private val interstitialAds: MutableList<Ad> = ArrayList()
    private val random: Random = Random()

    // Picks one of the usable ads at random, weighted by each ad's weight
    private fun pickWeightedAd(adList: List<Ad>): Ad? {
        val activeList: MutableList<Ad> = ArrayList()
        var totalWeight = 0
        for (ad in adList) {
            // Ads without an image or with a weight of zero are skipped and add nothing to the
            // total weight.
            if (ad.getImage(context) != null && ad.weight != 0) {
                activeList.add(ad)
                totalWeight += ad.weight
            }
        }
        if (activeList.size == 1) {
            return activeList[0]
        } else if (activeList.size > 1) {
            // Example: weights 1 and 3 give a total of 4, so a roll of 0 selects the first ad and
            // rolls 1 to 3 select the second.
            val roll = random.nextInt(totalWeight)
            var currentWeight = 0
            for (ad in activeList) {
                if (roll >= currentWeight && roll < currentWeight + ad.weight) {
                    return ad
                }
                currentWeight += ad.weight
            }
        }
        return null
    }

    private fun loadAds(context: Context) {
        this.context = context.applicationContext

        // Both lists are cleared first, so a reload never keeps ads from the previous config.
        bannerAds.clear()
        interstitialAds.clear()

        val prefs = ConfigManager2.getInstance(this.context)

        val gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .create()
        var ads: MutableList<Ad>? = null
        val adsString = prefs.getString("ad_config")
        val type = object : TypeToken<ArrayList<Ad>>() {}.type
        // A missing config string makes Gson return null, which leaves both lists empty so every
        // pick returns null.
        ads = gson.fromJson(adsString, type)
        if (ads != null) {
            for (ad in ads) {
                // Ads whose type is neither banner nor interstitial are dropped.
                if (ad.type.getValue() == Ad.Type.Banner.getValue()) {
                    bannerAds.add(ad)
                } else if (ad.type.getValue() == Ad.Type.Interstitial.getValue()) {
                    interstitialAds.add(ad)
                }
            }
        }
    }

    fun pickAdForPlace(place: Ad.Place): Ad? {
        val adList: MutableList<Ad> = ArrayList()
        for (ad in bannerAds) {
            when (place) {
                Ad.Place.Events -> if (ad.showOnEvents) adList.add(ad)
                Ad.Place.Venues -> if (ad.showOnVenues) adList.add(ad)
                Ad.Place.Artists -> if (ad.showOnArtists) adList.add(ad)
                Ad.Place.Discover -> if (ad.showOnDiscover) adList.add(ad)
                Ad.Place.Schedule -> if (ad.showOnSchedule) adList.add(ad)
                else -> {}
            }
        }
        return pickWeightedAd(adList)
    }

    fun pickInterstitialAd(): Ad? {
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

    /**
     * This runs after the property initializers above, so the lists already exist when loadAds
     * fills them.
     */
    init {
        loadAds(context)
    }
}
