package net.pelvevik.androidcolocator.music

import android.content.Context

/**
 * Where the Apple Music app is had.
 */
class MusicManager {

    companion object {

        /** The Play Store page of the Apple Music app. */
        fun getStoreUrl(context: Context): String =
                "https://play.google.com/store/apps/details?id=com.apple.android.music"
    }
}
