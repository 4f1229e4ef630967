package com.allevan.android.goevent.modules.ordering.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One choice of an item variation, with the extra price it adds (none when null).
 */
class Choice(val id: String, val name: String?, val price: Money?) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeParcelable(price, flags)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Choice> {
            override fun createFromParcel(parcel: Parcel) = Choice(
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readParcelable(Money::class.java.classLoader)
            )

            override fun newArray(size: Int) = arrayOfNulls<Choice>(size)
        }
    }
}
