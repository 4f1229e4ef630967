package com.allevan.android.goevent.goframework.manager

import android.content.Context

enum class PartnerType(val partnerName: String) {
    Direct("direct"),
    Spotify("spotify"),
    Deezer("deezer"),
    Livenation("livenation");

    companion object {
        private val partnersByName = values().associateBy(PartnerType::partnerName)
        private val partnerType: PartnerType
            /**
             * Looks up the fixed name "direct", so this always resolves to Direct and every
             * partner check below is false.
             */
            private get() = partnersByName.get("direct") ?: Direct
        @JvmStatic
        val onboardingConfig: net.pelvevik.androidcolocator.y8.b
            get() {
                // With partnerType always Direct, the Spotify branch is never taken here.
                val partnerType = partnerType
                return when (partnerType) {
                    Spotify -> return net.pelvevik.androidcolocator.y8.c()
                    else -> return net.pelvevik.androidcolocator.y8.b()
                }
            }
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
        fun recommenderConfiguration(context: Context): net.pelvevik.androidcolocator.ba.c {
            val partnerType = partnerType
            // Deezer gets its own recommender configuration; all other partners share the default.
            return when (partnerType) {
                Deezer -> net.pelvevik.androidcolocator.ba.a(context)
                else -> net.pelvevik.androidcolocator.ba.b(context)
            }
        }
    }
}
