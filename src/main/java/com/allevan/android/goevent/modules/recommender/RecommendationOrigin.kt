package com.allevan.android.goevent.modules.recommender

import android.os.Parcel
import android.os.Parcelable

/**
 * What a recommendation was made from, as the recommender names it (Gson).
 */
data class RecommendationOrigin(
        val name: String?
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<RecommendationOrigin> {
        override fun createFromParcel(parcel: Parcel): RecommendationOrigin {
            return RecommendationOrigin(parcel.readString())
        }

        override fun newArray(size: Int): Array<RecommendationOrigin?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }
}
