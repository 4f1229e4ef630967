package com.allevan.android.goevent.modules.ordering.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A variation of a vendor item (size, sauce...). A required one needs a choice before the item can
 * be added; multiple allows more than one choice.
 */
class ItemVariation(
    val id: String,
    val name: String?,
    val required: Boolean,
    val multiple: Boolean,
    val choices: List<Choice>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(if (required) 1 else 0)
        parcel.writeInt(if (multiple) 1 else 0)
        parcel.writeTypedList(choices)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ItemVariation> {
            override fun createFromParcel(parcel: Parcel) = ItemVariation(
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readInt() == 1,
                parcel.readInt() == 1,
                parcel.createTypedArrayList(Choice.CREATOR) ?: listOf()
            )

            override fun newArray(size: Int) = arrayOfNulls<ItemVariation>(size)
        }
    }
}
