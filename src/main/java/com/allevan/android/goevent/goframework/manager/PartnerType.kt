/*
 * Maps partner names to partner kinds and derives the partner-specific onboarding and recommender
 * configuration from the current partner. The current partner is looked up by the fixed name
 * direct, so it resolves to Direct, and every partner check below follows from that.
 */
package com.allevan.android.goevent.goframework.manager

import android.content.Context
import net.pelvevik.androidcolocator.config.AlternateOnboardingConfig
import net.pelvevik.androidcolocator.config.OnboardingConfig
import net.pelvevik.androidcolocator.recommender.DeezerRecommenderConfiguration
import net.pelvevik.androidcolocator.recommender.DefaultRecommenderConfiguration
import net.pelvevik.androidcolocator.recommender.RecommenderConfiguration

enum class PartnerType(val partnerName: String) {
    Direct("direct"),
    Spotify("spotify"),
    Deezer("deezer"),
    Livenation("livenation");

    companion object {
        private val partnersByName = values().associateBy(PartnerType::partnerName)
        private val partnerType: PartnerType
            /**
             * The elvis fallback only matters if no entry carries the name direct.
             */
            private get() = partnersByName.get("direct") ?: Direct
        @JvmStatic
        val onboardingConfig: OnboardingConfig
            get() {
                val partnerType = partnerType
                return when (partnerType) {
                    // Only Spotify gets the alternate onboarding, so Direct receives the plain
                    // config.
                    Spotify -> return AlternateOnboardingConfig()
                    else -> return OnboardingConfig()
                }
            }
        /**
         * True for any partner build; with partnerType always Direct this is false.
         */
        @JvmStatic
        fun isEnabled(): Boolean = partnerType != Direct
        @JvmStatic
        val isDeezer: Boolean
            get() = partnerType == Deezer
        @JvmStatic
        val isLne: Boolean
            get() = partnerType == Livenation
        @JvmStatic
        val isSpotify: Boolean
            get() = partnerType == Spotify

        @JvmStatic
        fun recommenderConfiguration(context: Context): RecommenderConfiguration {
            val partnerType = partnerType
            return when (partnerType) {
                // Deezer gets its own recommender, and every other partner, Direct included, uses
                // the default one.
                Deezer -> DeezerRecommenderConfiguration(context)
                else -> DefaultRecommenderConfiguration(context)
            }
        }
    }
}
