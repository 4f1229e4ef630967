package com.allevan.android.goevent.modules.ordering.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One line of an order: a vendor item (by id) with its chosen variations (variation id to choice
 * ids), the quantity and the unit price including the choices.
 */
class OrderItem(
    private val id: String,
    private val name: String?,
    private val choices: HashMap<String, ArrayList<String>>,
    private val quantity: Int,
    private val price: Money
) : Parcelable {

    fun id() = id

    fun name() = name

    fun choices() = choices

    fun quantity() = quantity

    fun price() = price

    /**
     * The same vendor item with the same choices, whatever the quantity.
     */
    fun isSameLine(other: OrderItem) = id == other.id && choices == other.choices

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeSerializable(choices)
        parcel.writeInt(quantity)
        parcel.writeParcelable(price, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OrderItem> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel) = OrderItem(
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readSerializable() as? HashMap<String, ArrayList<String>> ?: HashMap(),
                parcel.readInt(),
                parcel.readParcelable(Money::class.java.classLoader) ?: Money(0.0)
            )

            override fun newArray(size: Int) = arrayOfNulls<OrderItem>(size)
        }
    }
}
