package com.allevan.android.goevent.modules.ordering.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import net.pelvevik.androidcolocator.common.PreferenceKeys
import net.pelvevik.androidcolocator.preferences.PreferenceStore
import java.util.UUID

/**
 * The basket of one vendor, and once paid, an order of the history. Stored as JSON (Gson) in the
 * "goevent" preferences.
 */
class Order(
    private val id: String,
    val vendorId: String?,
    private val items: ArrayList<OrderItem>,
    private var tip: Float,
    var orderNumber: String?,
    var status: String?,
    var timestamp: Long?
) : Parcelable {

    constructor(vendorId: String?) : this(UUID.randomUUID().toString(), vendorId, ArrayList(), 0f, null, null, null)

    enum class Status(val value: String) {
        ACTIVE("active"),
        COMPLETED("completed")
    }

    fun orderId() = id

    fun items() = items

    fun itemCount() = items.sumOf { it.quantity() }

    /**
     * Price times quantity summed over the items (the tip line included once added), or null
     * without items.
     */
    fun total(): Money? = items.map { it.price() * it.quantity() }.sum()

    fun setTip(tip: Float) {
        this.tip = tip
    }

    fun copy() = Order(id, vendorId, ArrayList(items), tip, orderNumber, status, timestamp)

    fun applyTransaction(response: TransactionResponse?) {
        response ?: return
        orderNumber = response.orderNumber
        status = response.status
        timestamp = response.timestamp
    }

    /**
     * Keeps this order as the current basket.
     */
    fun save(context: Context) {
        PreferenceStore("goevent", context).putString(PreferenceKeys.orderingCurrentBasketKey(), Gson().toJson(this))
    }

    /**
     * Adds this order to the order history, in place of an older copy of it.
     */
    fun persist(context: Context) {
        val preferences = PreferenceStore("goevent", context)
        val type = object : TypeToken<List<Order>>() {}.type
        val history = Gson().fromJson<List<Order>>(preferences.getString(PreferenceKeys.orderingHistoryKey(), null), type)
            ?.filter { it.id != id }?.toMutableList() ?: mutableListOf()
        history.add(this)
        preferences.putString(PreferenceKeys.orderingHistoryKey(), Gson().toJson(history))
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(vendorId)
        parcel.writeTypedList(items)
        parcel.writeFloat(tip)
        parcel.writeString(orderNumber)
        parcel.writeString(status)
        parcel.writeValue(timestamp)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Order> {
            override fun createFromParcel(parcel: Parcel) = Order(
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.createTypedArrayList(OrderItem.CREATOR) ?: ArrayList(),
                parcel.readFloat(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Long::class.java.classLoader) as Long?
            )

            override fun newArray(size: Int) = arrayOfNulls<Order>(size)
        }
    }
}
