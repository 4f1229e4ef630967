package com.allevan.android.goevent.modules.store

import android.content.Context
import com.google.gson.Gson
import org.meldevan.Store

/**
 * Holds the app's store; persist() saves its state, which the next start restores.
 */
class StoreManager private constructor(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    val store: Store<RootState> = Store(RootReducer, restore())

    private fun restore(): RootState =
        preferences.getString(STATE_KEY, null)?.let { Gson().fromJson(it, RootState::class.java) } ?: RootState()

    fun persist() {
        preferences.edit().putString(STATE_KEY, Gson().toJson(store.state)).apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "goevent_store"
        private const val STATE_KEY = "root_state"

        @Volatile
        private var instance: StoreManager? = null

        fun from(context: Context): StoreManager =
            instance ?: synchronized(this) {
                instance ?: StoreManager(context.applicationContext).also { instance = it }
            }
    }
}
