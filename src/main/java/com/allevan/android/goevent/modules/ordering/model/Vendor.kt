package com.allevan.android.goevent.modules.ordering.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A food or drink stand taking orders, with its items by id.
 */
class Vendor(
    val id: String,
    val name: String?,
    val description: String?,
    val imageUrl: String?,
    val items: Map<String, VendorItem>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(imageUrl)
        val vendorItems = items ?: mapOf()
        parcel.writeInt(vendorItems.size)
        vendorItems.forEach { (key, item) ->
            parcel.writeString(key)
            parcel.writeParcelable(item, flags)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Vendor> {
            override fun createFromParcel(parcel: Parcel): Vendor {
                val id = parcel.readString() ?: ""
                val name = parcel.readString()
                val description = parcel.readString()
                val imageUrl = parcel.readString()
                val items = LinkedHashMap<String, VendorItem>()
                repeat(parcel.readInt()) {
                    val key = parcel.readString() ?: ""
                    parcel.readParcelable<VendorItem>(VendorItem::class.java.classLoader)?.let {
                        items[key] = it
                    }
                }
                return Vendor(id, name, description, imageUrl, items)
            }

            override fun newArray(size: Int) = arrayOfNulls<Vendor>(size)
        }
    }
}
