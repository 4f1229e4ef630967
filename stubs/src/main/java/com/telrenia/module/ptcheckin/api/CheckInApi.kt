// Stand-in for the events-platform SDK's check-in API and template loader (the SDK is not served).
package com.telrenia.module.ptcheckin.api

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telrenia.module.ptcheckin.models.PTCheckIn
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.api.templates.IPTTemplateLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher

class CheckInApi(private val context: Context, private val api: PTApi) {

    /** Reads the module from the platform; with applyStyle, parts it lacks come from the style template. */
    suspend fun load(moduleId: String, applyStyle: Boolean, style: PTCheckIn?): PTCheckIn {
        val checkIn = PTCheckIn.from(Gson().fromJson(api.getModule("checkin", moduleId), JsonObject::class.java))
        return if (applyStyle && style != null) checkIn.withStyle(style) else checkIn
    }
}

class CheckInTemplateLoader(private val fetcher: IJsonConfigFetcher) : IPTTemplateLoader<PTCheckIn> {
    override suspend fun load(): PTCheckIn = PTCheckIn.from(Gson().fromJson(fetcher.fetch(), JsonObject::class.java))
}
