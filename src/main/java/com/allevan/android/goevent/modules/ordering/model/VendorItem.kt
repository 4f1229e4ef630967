package com.allevan.android.goevent.modules.ordering.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An item a vendor sells, with its base price and its variations by id.
 */
class VendorItem(
    val id: String,
    val name: String?,
    val description: String?,
    val imageUrl: String?,
    val price: Money?,
    val variations: Map<String, ItemVariation>
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(imageUrl)
        parcel.writeParcelable(price, flags)
        parcel.writeInt(variations.size)
        variations.forEach { (key, variation) ->
            parcel.writeString(key)
            parcel.writeParcelable(variation, flags)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VendorItem> {
            override fun createFromParcel(parcel: Parcel): VendorItem {
                val id = parcel.readString() ?: ""
                val name = parcel.readString()
                val description = parcel.readString()
                val imageUrl = parcel.readString()
                val price = parcel.readParcelable<Money>(Money::class.java.classLoader)
                val variations = LinkedHashMap<String, ItemVariation>()
                repeat(parcel.readInt()) {
                    val key = parcel.readString() ?: ""
                    parcel.readParcelable<ItemVariation>(ItemVariation::class.java.classLoader)?.let {
                        variations[key] = it
                    }
                }
                return VendorItem(id, name, description, imageUrl, price, variations)
            }

            override fun newArray(size: Int) = arrayOfNulls<VendorItem>(size)
        }
    }
}
