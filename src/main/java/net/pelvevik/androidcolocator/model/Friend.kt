/*
 * Holds one friend record read by Gson and also kept through Java serialization. position is
 * marked transient, so Gson and default Java serialization both skip it. The private
 * writeObject/readObject pair appends it as two doubles after the default fields and restores it
 * when they are present. equals compares all seven fields, including position.
 */
package net.pelvevik.androidcolocator.model

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Date

class Friend : Serializable {

    @SerializedName("upid")
    var upid: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("picture")
    var picture: String? = null

    @SerializedName("favorites")
    var favorites: List<Favorite>? = null

    @Transient
    var position: LatLng? = null

    @SerializedName("lastLocationUpdateDate")
    var lastLocationUpdateDate: Date? = null

    @SerializedName("markerId")
    var markerId: String? = null

    @Throws(IOException::class)
    private fun readObject(input: ObjectInputStream) {
        // Must come first so the stream is read in the same order writeObject wrote it.
        input.defaultReadObject()
        // If no doubles were written, reading past the object's data throws an IOException, and
        // position stays null.
        try {
            position = input.run {
                LatLng(readDouble(), readDouble())
            }
        } catch (ex: IOException) {
            //No position available
        }
    }

    @Throws(IOException::class)
    private fun writeObject(output: ObjectOutputStream) {
        // Latitude is written before longitude. This matches the left-to-right argument evaluation
        // in readObject's LatLng(readDouble(), readDouble()).
        output.defaultWriteObject()
        position?.let {
            with(output) {
                writeDouble(it.latitude)
                writeDouble(it.longitude)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Friend) return false

        if (upid != other.upid) return false
        if (name != other.name) return false
        if (picture != other.picture) return false
        if (favorites != other.favorites) return false
        if (position != other.position) return false
        if (lastLocationUpdateDate != other.lastLocationUpdateDate) return false
        return markerId == other.markerId
    }

    /**
     * Requires upid and name to be non-null, because !! throws NullPointerException otherwise. The
     * other fields use the nullable hashCode, which gives 0 for null.
     */
    override fun hashCode(): Int {
        var result: Int = upid!!.hashCode()
        result = 31 * result + name!!.hashCode()
        result = 31 * result + picture.hashCode()
        result = 31 * result + favorites.hashCode()
        result = 31 * result + position.hashCode()
        result = 31 * result + lastLocationUpdateDate.hashCode()
        result = 31 * result + markerId.hashCode()

        return result
    }

    override fun toString(): String =
        "Friend(upid=$upid, name=$name, picture=$picture, favorites=$favorites, position=$position" +
            ", lastLocationUpdateDate=$lastLocationUpdateDate, markerId=$markerId)"
}
