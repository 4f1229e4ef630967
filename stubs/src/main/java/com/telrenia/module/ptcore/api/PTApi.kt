// Stand-in for the events-platform SDK's PTApi (the SDK is not served): reads the platform's JSON documents
// (tags, pass, modules, surveys, badges) from baseUrl and posts to it; a test may override get().
package com.telrenia.module.ptcore.api

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.telrenia.module.ptcore.PTCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL

open class PTApi(private val baseUrl: String) {

    open suspend fun get(path: String): String = withContext(Dispatchers.IO) {
        URL(baseUrl.trimEnd('/') + "/" + path).readText()
    }

    /** The user's tags; refresh is kept for the SDK's cache, which this stand-in has not. */
    suspend fun getTags(refresh: Boolean): List<String> =
        Gson().fromJson(get("tags"), Array<String>::class.java).toList()

    /** The code that the event pass shows. */
    suspend fun getPassCode(): String = Gson().fromJson(get("pass"), JsonObject::class.java).get("code").asString

    /** The pass code: the one in memory, else the platform's, which is then kept. */
    suspend fun qrCode(): String =
        PTCore.core.qrProvider?.getQrCode() ?: getPassCode().also { PTCore.core.qrProvider?.setQrCode(it) }

    suspend fun getUserStatus(deviceId: String?): String =
        Gson().fromJson(get("user"), JsonObject::class.java).get("status")?.asString ?: ""

    /** Posts a JSON body; an error status throws. */
    open suspend fun post(path: String, body: String): String = withContext(Dispatchers.IO) {
        val connection = URL(baseUrl.trimEnd('/') + "/" + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        connection.inputStream.use { it.readBytes().decodeToString() }
    }

    /** The event of the set-up; null when none was given. */
    fun getPlatformEventId(): String? = PTCore.core.getEventId()

    suspend fun getModule(type: String, moduleId: String): String = get("modules/$type/$moduleId")
}
