package com.allevan.android.goevent.modules.recommender

import android.os.Parcel
import android.os.Parcelable

/**
 * The recommender's answer, best first, as the service hands it to the screens.
 */
class MusicRecommendations(
        val recommendations: List<MusicRecommendation>
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<MusicRecommendations> {
        override fun createFromParcel(parcel: Parcel): MusicRecommendations {
            val size = parcel.readInt()
            return MusicRecommendations((0 until size).map { MusicRecommendation.createFromParcel(parcel) })
        }

        override fun newArray(size: Int): Array<MusicRecommendations?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(recommendations.size)
        recommendations.forEach { it.writeToParcel(parcel, flags) }
    }
}
