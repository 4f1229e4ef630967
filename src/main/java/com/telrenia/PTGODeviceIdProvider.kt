/*
 * Gives PTCore a device id by reading the stored user id from the "goevent" preference store, and
 * returns an empty string when none is saved.
 */
package com.telrenia

import android.content.Context

import com.telrenia.module.ptcore.api.id.PTDeviceIdProvider

import net.pelvevik.androidcolocator.common.ConsentProviderFactory
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.preferences.PreferenceStore

class PTGODeviceIdProvider(private val context: Context): PTDeviceIdProvider {
    override suspend fun getDeviceId(): String {
        val preferenceStore = PreferenceStore("goevent", context)
        val key = PreferenceKeys.gcUserIdKey()

        return preferenceStore.getString(key,"")
    }

    /**
     * The companion factory is what lets GOPTManager get an instance through from(appContext).
     */
    companion object : ConsentProviderFactory<PTGODeviceIdProvider, Context>(::PTGODeviceIdProvider)
}
