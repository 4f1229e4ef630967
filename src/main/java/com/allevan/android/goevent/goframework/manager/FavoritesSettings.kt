package com.allevan.android.goevent.goframework.manager

import android.content.Context
import net.pelvevik.androidcolocator.common.ConsentProviderFactory

/**
 * What the app knows of the user's favourites: whether there are any, and when they last changed.
 */
class FavoritesSettings private constructor(private val context: Context) {

    fun hasFavorites(): Boolean {
        val manager = GOFavoriteManager.getInstance(context)
        return listOf(manager.getPerformances(), manager.getShows(), manager.getArtists(), manager.getEvents()).any { it.isNotEmpty() }
    }

    fun getLastChangedTime(): Long = SessionManager.getInstance(context).favoritesTime

    companion object : ConsentProviderFactory<FavoritesSettings, Context>({ FavoritesSettings(it.applicationContext) })
}
