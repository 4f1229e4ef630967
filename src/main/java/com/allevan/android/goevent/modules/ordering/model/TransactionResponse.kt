package com.allevan.android.goevent.modules.ordering.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The ordering backend's answer to a paid order: its number and status, or the error type when it
 * was refused.
 */
class TransactionResponse(
    val orderNumber: String?,
    val status: String?,
    val timestamp: Long?,
    val errorType: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderNumber)
        parcel.writeString(status)
        parcel.writeValue(timestamp)
        parcel.writeString(errorType)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TransactionResponse> {
            override fun createFromParcel(parcel: Parcel) = TransactionResponse(
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Long::class.java.classLoader) as Long?,
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<TransactionResponse>(size)
        }
    }
}
