package com.allevan.android.goevent.modules.ordering

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.allevan.android.goevent.modules.ordering.model.Order
import com.allevan.android.goevent.modules.ordering.model.TransactionResponse
import com.allevan.android.goevent.modules.ordering.model.Vendor
import net.pelvevik.androidcolocator.common.ApiUrls
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * The ordering backend: the vendors with their items, and the paid orders it records. Answers
 * come back on the main thread.
 */
class OrderingClient(private val context: Context) {
    private val httpClient = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun fetchVendors(callback: (HashMap<String, Vendor>?, String?) -> Unit) {
        val request = Request.Builder().url(ApiUrls.orderingBaseUrl + "vendors/").build()
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback(null, e.message ?: "error") }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.use { if (it.isSuccessful) it.body?.string() else null }
                val type = object : TypeToken<HashMap<String, Vendor>>() {}.type
                val vendors = try {
                    body?.let { Gson().fromJson<HashMap<String, Vendor>>(it, type) }
                } catch (e: RuntimeException) {
                    null
                }
                mainHandler.post {
                    if (vendors == null) callback(null, "error ${response.code}") else callback(vendors, null)
                }
            }
        })
    }

    /**
     * Sends the order with the payment token; a failed call, or a refusal without an error type,
     * gives null.
     */
    fun submitOrder(order: Order, token: String?, callback: (TransactionResponse?) -> Unit) {
        val json = Gson().toJson(mapOf("order" to order, "token" to token))
        val request = Request.Builder()
            .url(ApiUrls.orderingBaseUrl + "orders/")
            .post(json.toRequestBody("application/json".toMediaType()))
            .build()
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback(null) }
            }

            override fun onResponse(call: Call, response: Response) {
                val body = response.use { it.body?.string() }
                val transaction = try {
                    body?.let { Gson().fromJson(it, TransactionResponse::class.java) }
                        ?.takeIf { response.isSuccessful || it.errorType != null }
                } catch (e: RuntimeException) {
                    null
                }
                mainHandler.post { callback(transaction) }
            }
        })
    }
}
